package model;

import android.net.Uri;

import java.util.Date;

/** One image or video row of a folder: its content Uri, name, date and duration in ms. */
public class MediaEntry {
    private final long id;
    private final Uri uri;
    private final String displayName;
    private final Date date;
    private final int duration;
    private final String mimeType;

    public MediaEntry(long id, Uri uri, String displayName, Date date, int duration, String mimeType) {
        this.id = id;
        this.uri = uri;
        this.displayName = displayName;
        this.date = date;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }
}
