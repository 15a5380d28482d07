package picker.common;

import android.view.View;

import picker.model.MediaItem;

/**
 * A panel that a caller supplies through a Provider to show picker items in its own view (the
 * done button, or a list in place of the built-in one). It reports taps through the Callbacks it
 * was created with.
 */
public abstract class FileEnums {

    public abstract void addItem(MediaItem item);

    public abstract View getView();

    public interface Provider {
        FileEnums createPanel(PickerListener.Callbacks callbacks);
    }

    /** What a list's loading animation runs on: the whole item, or only its thumbnail. */
    public enum FileType {
        ITEM,
        THUMBNAIL
    }
}
