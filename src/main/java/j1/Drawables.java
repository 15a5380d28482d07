package j1;

import com.torrolin.tattoomyphoto.R;

/**
 * Image of the pointer that sweeps across drag targets.
 */
public final class Drawables {
    public static final int arrow = R.drawable.tooltip_arrow;

    private Drawables() {
    }
}
