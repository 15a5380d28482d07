/*
 * Re-exports drawable ids from R as plain int constants: four handle icons (scale, duplicate,
 * rotate, delete) and one background.
 */
package app.core;

import com.torrolin.tattoomyphoto.R;

/** Handle icons and the selected-sticker background. */
public class DrawableRes {
    public static final int ic_sticker_scale = R.drawable.ic_sticker_scale;
    public static final int ic_sticker_duplicate = R.drawable.ic_sticker_duplicate;
    public static final int ic_sticker_rotate = R.drawable.ic_sticker_rotate;
    public static final int ic_sticker_delete = R.drawable.ic_sticker_delete;
    public static final int sticker_bg = R.drawable.sticker_bg;
}
