/*
 * Callbacks the layout sends its back and Google clicks to, plus folder and content-view access,
 * and a nested listener for reporting picked, cleared or over-limit media.
 */
package app.mediapicker;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public interface MediaPickerPresenter {

    /**
     * Callback for MediaPicker to report the selection.
     */
    interface SelectionListener {
        void onMediaSelected(Uri uriItem, boolean selected);

        void onMediaListSelected(ArrayList<Uri> selectedUriList);

        void onSelectionCleared();

        void onCloseRequested();

        void onSelectionLimitReached(int index);
    }

    void onBackClicked();

    void onGoogleClicked();

    void showFolders();

    View getContentView();
}
