package picker.config;

import com.torrolin.tattoomyphoto.R;

/** Bitmaps the media picker decodes: the remove badge of the selection preview and the video badge. */
public final class PickerDrawables {
    public static final int selectionBadge = R.drawable.picker_selection_badge;
    public static final int videoBadge = R.drawable.picker_video_badge;

    private PickerDrawables() {
    }
}
