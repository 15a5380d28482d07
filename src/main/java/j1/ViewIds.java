/*
 * Gives the tooltip layout's views short constant names taken from R.id: the title and body texts,
 * the tooltip container and its arrow, the skip, next and done buttons with their labels, and the
 * divider. leftLabel is the skip label and rightLabel is the next label. The private constructor
 * keeps the class from being instantiated.
 */
package j1;

import com.torrolin.tattoomyphoto.R;

/**
 * Views of the tooltip layout.
 */
public final class ViewIds {
    public static final int title = R.id.tooltip_title;
    public static final int body = R.id.tooltip_body;
    public static final int tooltip = R.id.tooltip_layout;
    public static final int arrow = R.id.tooltip_arrow;
    public static final int skipButton = R.id.tooltip_skip;
    public static final int nextButton = R.id.tooltip_next;
    public static final int doneButton = R.id.tooltip_done;
    public static final int leftLabel = R.id.tooltip_skip_label;
    public static final int doneLabel = R.id.tooltip_done_label;
    public static final int rightLabel = R.id.tooltip_next_label;
    public static final int divider = R.id.tooltip_divider;

    private ViewIds() {
    }
}
