/*
 * Gathers the string resource ids of the picker's texts as int constants, so other code can refer
 * to them through one class. The ids cover error and permission messages, the start and end of a
 * limit message, media labels, titles, button prefix and suffix, and the two sort choices.
 */
package picker.config;

import com.torrolin.tattoomyphoto.R;

/** Texts of the media picker. */
public final class PickerStrings {
    public static final int mediaLoadError = R.string.picker_media_load_error;
    public static final int permissionDenied = R.string.picker_permission_denied;
    public static final int limitMessageStart = R.string.picker_limit_message_start;
    public static final int imagesLabel = R.string.picker_images_label;
    public static final int limitMessageEnd = R.string.picker_limit_message_end;
    public static final int videosLabel = R.string.picker_videos_label;
    public static final int googleButtonPrefix = R.string.picker_photos_button_prefix;
    public static final int photosLabel = R.string.picker_photos_label;
    public static final int googleButtonSuffix = R.string.picker_photos_button_suffix;
    public static final int titlePrefix = R.string.picker_title_prefix;
    public static final int imagesTitle = R.string.picker_images_title;
    public static final int videosTitle = R.string.picker_videos_title;
    public static final int sortByDate = R.string.picker_sort_by_date;
    public static final int sortByName = R.string.picker_sort_by_name;

    /**
     * Private and empty because the class only holds constants and cannot be instantiated from
     * outside.
     */
    private PickerStrings() {
    }
}
