/*
 * Holds one folder for the album list. id, name, path, thumbnail and mime type are fixed at
 * construction, while count and date can be changed through setters after the album is created.
 */
package model;

import android.net.Uri;

import java.util.Date;

/** One media folder: its bucket id, name, path, cover Uri, item count and newest date. */
public class Album {
    private final int id;
    private final String name;
    private final String path;
    private final Uri thumbnail;
    private int count;
    /**
     * The Date is kept and returned by reference, not copied, so changing that Date object
     * elsewhere changes this album's date too.
     */
    private Date date;
    private final String mimeType;

    public Album(int id, String name, String path, Uri thumbnail, int count, Date date, String mimeType) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.thumbnail = thumbnail;
        this.count = count;
        this.date = date;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
