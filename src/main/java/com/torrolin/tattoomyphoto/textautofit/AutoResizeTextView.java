/*
 * Fits text by trying sizes from the starting size downward in 1-pixel steps. At each size it lays
 * the text out at the content width and stops at the first size whose height fits the content
 * height, then applies that size in pixels. It runs on every size change and every text change.
 * The ceiling is read once, so text can grow back when the box gets bigger.
 */
package com.torrolin.tattoomyphoto.textautofit;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given, until the text fits its box.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The loop stops once the size reaches this value, and the result is applied without checking
     * that it fits, so long text can still overflow.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stays the ceiling for later resizes, because setTextSize in resizeText never changes
        // this field.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout the width is 0, so the resize returns early until onSizeChanged runs.
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Skips the resize before layout, or when padding leaves no room for content.
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // A copy, so trial sizes do not change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= availableHeight) {
                break;
            }
            // With 20px text in a box that is too small, this tries 20, 19 and so on down to the
            // first size that fits.
            size -= 1f;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
