package j1;

import com.torrolin.tattoomyphoto.R;

/**
 * Width of the sweeping pointer.
 */
public final class Dimens {
    public static final int arrowWidth = R.dimen.tooltip_arrow_width;

    private Dimens() {
    }
}
