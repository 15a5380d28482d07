/*
 * Holds the state of one list entry: an int id fixed at construction, plus a Uri, title, subtitle,
 * date, position and the selected and disabled flags. These start null, zero or false until set.
 * MediaPickerListeners reads them when it binds a row and changes selected on taps.
 */
package picker.model;

import android.net.Uri;

import java.util.Date;

/** One entry of a picker list panel (a folder, an image, a sort tab or a preview). */
public class MediaItem {
    private final int id;
    private Uri uri;
    private String title;
    private String subtitle;
    private int position;
    private Date date;
    /**
     * Flipped by taps and by the panel's select methods; when the row is bound it picks the check
     * icon, frame colour and zoom.
     */
    private boolean selected;
    /**
     * A disabled item ignores taps and is drawn at 40% opacity, with the disabled tint over its
     * thumbnail when one is set.
     */
    private boolean disabled;

    public MediaItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
