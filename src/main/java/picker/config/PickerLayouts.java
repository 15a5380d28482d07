/*
 * Holds the picker's layout resource ids as int constants; the private constructor stops anyone
 * making an instance.
 */
package picker.config;

import com.torrolin.tattoomyphoto.R;

/** Layouts of the media picker. */
public final class PickerLayouts {
    public static final int activityMainPicker = R.layout.picker_activity_main;
    public static final int messageDialog = R.layout.picker_message_dialog;
    public static final int mediaPicker = R.layout.picker_media;

    private PickerLayouts() {
    }
}
