/*
 * Re-exports three animation ids from R as plain constants.
 */
package app.core;

import com.torrolin.tattoomyphoto.R;

/** Animations of the sticker view. */
public class AnimRes {
    public static final int fade_in = R.anim.fade_in;
    public static final int zoom_out = R.anim.zoom_out;
    public static final int fade_out = R.anim.fade_out;
}
