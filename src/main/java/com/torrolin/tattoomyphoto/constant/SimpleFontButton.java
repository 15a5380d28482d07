/*
 * Every button inflated from a layout loads the typeface from the app's assets in its constructor,
 * so each instance reads the font file again.
 */
package com.torrolin.tattoomyphoto.constant;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button in the app's font. */
public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "AARDC__.TTF"));
    }
}
