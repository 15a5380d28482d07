package app.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts and colour lists shared by the editing screens: the typeface of the screens' own
 * labels, and the palette that the text editor and the sticker colour picker offer.
 */
public class FontLoader {

    /** Asset path of the typeface that loadFont returns. */
    public static final String DEFAULT_FONT = "defaultfont.ttf";

    /** Colours offered in the palettes, each in a form that Color.parseColor reads. */
    public static final String[] PaletteColors = {
            "#ffffff", "#000000", "#ff0000", "#fdab52", "#ffeb3b", "#8bc34a", "#4caf50",
            "#00bcd4", "#2196f3", "#4149b6", "#7641b6", "#e91e63", "#795548", "#9e9e9e"
    };

    private static Typeface typeface;

    /** Loads the default font from the assets once and returns the same Typeface afterwards. */
    public static Typeface loadFont(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
        }
        return typeface;
    }
}
