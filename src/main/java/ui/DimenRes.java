/*
 * Holds R.dimen resource ids, not pixel sizes; callers must resolve each through Resources before
 * using it as a size.
 */
package ui;

import com.torrolin.tattoomyphoto.R;

/** Sizes of the mesh editor. */
public class DimenRes {
    public static final int anchorRadius = R.dimen.anchor_radius;
    public static final int meshMargin = R.dimen.mesh_margin;
    public static final int blurRadius = R.dimen.eraser_blur_radius;
    public static final int cursorStrokeWidth = R.dimen.eraser_cursor_stroke;
}
