package j1;

import com.torrolin.tattoomyphoto.R;

/**
 * Layout of the tooltip overlay.
 */
public final class Layouts {
    public static final int tooltipView = R.layout.tooltip_view;

    private Layouts() {
    }
}
