package ui;

import com.torrolin.tattoomyphoto.R;

/** Colours of the mesh editor. */
public class ColorRes {
    public static final int cursorColor = R.color.eraser_cursor;
}
