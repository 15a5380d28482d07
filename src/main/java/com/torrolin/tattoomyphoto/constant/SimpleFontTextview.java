/*
 * Every text view inflated from a layout reads the same font asset in its constructor; only the
 * constructor used for layout inflation exists.
 */
package com.torrolin.tattoomyphoto.constant;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app's font. */
public class SimpleFontTextview extends TextView {
    public SimpleFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "AARDC__.TTF"));
    }
}
