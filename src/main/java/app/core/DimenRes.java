package app.core;

import com.torrolin.tattoomyphoto.R;

/** Sizes of the sticker view; margin and point_radius are the mesh editor's own sizes. */
public class DimenRes {
    public static final int margin = R.dimen.mesh_margin;
    public static final int min_width = R.dimen.sticker_min_width;
    public static final int point_radius = R.dimen.anchor_radius;
    public static final int button_margin = R.dimen.sticker_button_margin;
    public static final int border_stroke = R.dimen.sticker_border_stroke;
    public static final int button_size = R.dimen.sticker_button_size;
    public static final int default_width = R.dimen.mesh_container_width;
    public static final int default_height = R.dimen.mesh_container_width;
}
