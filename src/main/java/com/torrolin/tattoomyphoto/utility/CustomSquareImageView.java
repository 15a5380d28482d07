/*
 * Square image tile whose height is measured against the parent's width constraint.
 */
package com.torrolin.tattoomyphoto.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image tile as tall as it is wide.
 */
public class CustomSquareImageView extends ImageView {

    public CustomSquareImageView(Context context) {
        super(context);
    }

    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice discards the height spec the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
