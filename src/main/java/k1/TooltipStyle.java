/*
 * Value holder for the tooltip overlay's styling. All thirteen fields are final, are set once in
 * the constructor and are only read back through getters. Nothing here checks or converts the
 * values; interpreting the drawable names, the font path and the sizes is left to the code that
 * applies the style.
 */
package k1;

import android.view.animation.Animation;

/**
 * The look of the tooltip overlay: overlay colour, text sizes (dp) and colours, the font asset,
 * the text animation, the drawable names of the tooltip and its buttons with a fallback button
 * colour, and the divider between the text and the buttons.
 */
public class TooltipStyle {
    private final int overlayColor;
    private final int tintColor;
    private final int textSize;
    private final String fontPath;
    /**
     * Stored and returned as the same object, so every user of this style shares one Animation
     * instance and its state.
     */
    private final Animation textAnimation;
    private final int textColor;
    private final String buttonDrawable;
    private final int buttonColor;
    private final int labelTextColor;
    private final String tooltipDrawable;
    private final float labelTextSize;
    private final int dividerColor;
    private final float dividerHeight;

    /**
     * Arguments are positional, and several of the same type sit next to each other (colour ints,
     * drawable name Strings, float sizes). A swapped pair still compiles, so callers must follow
     * this order exactly.
     */
    public TooltipStyle(int overlayColor, int tintColor, int textSize, String fontPath, Animation textAnimation,
                        int textColor, String buttonDrawable, int buttonColor, int labelTextColor,
                        String tooltipDrawable, float labelTextSize, int dividerColor, float dividerHeight) {
        this.overlayColor = overlayColor;
        this.tintColor = tintColor;
        this.textSize = textSize;
        this.fontPath = fontPath;
        this.textAnimation = textAnimation;
        this.textColor = textColor;
        this.buttonDrawable = buttonDrawable;
        this.buttonColor = buttonColor;
        this.labelTextColor = labelTextColor;
        this.tooltipDrawable = tooltipDrawable;
        this.labelTextSize = labelTextSize;
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFontPath() {
        return fontPath;
    }

    public Animation getTextAnimation() {
        return textAnimation;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getButtonDrawable() {
        return buttonDrawable;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public String getTooltipDrawable() {
        return tooltipDrawable;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public float getDividerHeight() {
        return dividerHeight;
    }
}
