/*
 * Holds static data shared by the editing screens and one lazily loaded typeface. The palette and
 * the catalogue arrays are public static fields; the catalogue arrays are not final, so any code
 * may replace or edit them and every reader sees the change. Each catalogue array lists asset
 * paths of the form catalogue/<category>/<category>_<n>.png with n running from 1 to 9, so
 * position i holds file number i + 1. loadFont caches its typeface in a static field, so the font
 * is read from assets at most once per process unless that read fails.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts and colour lists shared by the editing screens: the typeface of the screens' own
 * labels, and the palette that the text editor and the sticker colour picker offer.
 */
public class FontLoader {

    /** Asset path of the typeface that loadFont returns. */
    private static final String DEFAULT_FONT = "defaultfont.ttf";

    /** Colours offered in the palettes, each in a form that Color.parseColor reads. */
    public static final String[] PaletteColors = {
            "#ffffff", "#000000", "#ff0000", "#fdab52", "#ffeb3b", "#8bc34a", "#4caf50",
            "#00bcd4", "#2196f3", "#4149b6", "#7641b6", "#e91e63", "#795548", "#9e9e9e"
    };

    /** Catalogue asset names per category (tattoo and piercing pages), read through JniUtils. */
    public static String[] abstractTattoos = {"catalogue/abstract/abstract_1.png", "catalogue/abstract/abstract_2.png", "catalogue/abstract/abstract_3.png", "catalogue/abstract/abstract_4.png", "catalogue/abstract/abstract_5.png", "catalogue/abstract/abstract_6.png", "catalogue/abstract/abstract_7.png", "catalogue/abstract/abstract_8.png", "catalogue/abstract/abstract_9.png"};
    /**
     * Sixteen tattoo categories run from abstractTattoos above through metallicTattoos, each with
     * nine entries. Worked example: angelTattoos[0] is catalogue/angel/angel_1.png and
     * angelTattoos[8] is catalogue/angel/angel_9.png, the last valid index; index 9 throws
     * ArrayIndexOutOfBoundsException. Asset paths are matched exactly, case included.
     */
    public static String[] angelTattoos = {"catalogue/angel/angel_1.png", "catalogue/angel/angel_2.png", "catalogue/angel/angel_3.png", "catalogue/angel/angel_4.png", "catalogue/angel/angel_5.png", "catalogue/angel/angel_6.png", "catalogue/angel/angel_7.png", "catalogue/angel/angel_8.png", "catalogue/angel/angel_9.png"};
    public static String[] butterflyTattoos = {"catalogue/butterfly/butterfly_1.png", "catalogue/butterfly/butterfly_2.png", "catalogue/butterfly/butterfly_3.png", "catalogue/butterfly/butterfly_4.png", "catalogue/butterfly/butterfly_5.png", "catalogue/butterfly/butterfly_6.png", "catalogue/butterfly/butterfly_7.png", "catalogue/butterfly/butterfly_8.png", "catalogue/butterfly/butterfly_9.png"};
    public static String[] colourTattoos = {"catalogue/colour/colour_1.png", "catalogue/colour/colour_2.png", "catalogue/colour/colour_3.png", "catalogue/colour/colour_4.png", "catalogue/colour/colour_5.png", "catalogue/colour/colour_6.png", "catalogue/colour/colour_7.png", "catalogue/colour/colour_8.png", "catalogue/colour/colour_9.png"};
    public static String[] crossTattoos = {"catalogue/cross/cross_1.png", "catalogue/cross/cross_2.png", "catalogue/cross/cross_3.png", "catalogue/cross/cross_4.png", "catalogue/cross/cross_5.png", "catalogue/cross/cross_6.png", "catalogue/cross/cross_7.png", "catalogue/cross/cross_8.png", "catalogue/cross/cross_9.png"};
    public static String[] designingTattoos = {"catalogue/designing/designing_1.png", "catalogue/designing/designing_2.png", "catalogue/designing/designing_3.png", "catalogue/designing/designing_4.png", "catalogue/designing/designing_5.png", "catalogue/designing/designing_6.png", "catalogue/designing/designing_7.png", "catalogue/designing/designing_8.png", "catalogue/designing/designing_9.png"};
    public static String[] dragonTattoos = {"catalogue/dragon/dragon_1.png", "catalogue/dragon/dragon_2.png", "catalogue/dragon/dragon_3.png", "catalogue/dragon/dragon_4.png", "catalogue/dragon/dragon_5.png", "catalogue/dragon/dragon_6.png", "catalogue/dragon/dragon_7.png", "catalogue/dragon/dragon_8.png", "catalogue/dragon/dragon_9.png"};
    public static String[] fireTattoos = {"catalogue/fire/fire_1.png", "catalogue/fire/fire_2.png", "catalogue/fire/fire_3.png", "catalogue/fire/fire_4.png", "catalogue/fire/fire_5.png", "catalogue/fire/fire_6.png", "catalogue/fire/fire_7.png", "catalogue/fire/fire_8.png", "catalogue/fire/fire_9.png"};
    public static String[] muscleTattoos = {"catalogue/muscle/muscle_1.png", "catalogue/muscle/muscle_2.png", "catalogue/muscle/muscle_3.png", "catalogue/muscle/muscle_4.png", "catalogue/muscle/muscle_5.png", "catalogue/muscle/muscle_6.png", "catalogue/muscle/muscle_7.png", "catalogue/muscle/muscle_8.png", "catalogue/muscle/muscle_9.png"};
    public static String[] neckTattoos = {"catalogue/neck/neck_1.png", "catalogue/neck/neck_2.png", "catalogue/neck/neck_3.png", "catalogue/neck/neck_4.png", "catalogue/neck/neck_5.png", "catalogue/neck/neck_6.png", "catalogue/neck/neck_7.png", "catalogue/neck/neck_8.png", "catalogue/neck/neck_9.png"};
    public static String[] skullTattoos = {"catalogue/skull/skull_1.png", "catalogue/skull/skull_2.png", "catalogue/skull/skull_3.png", "catalogue/skull/skull_4.png", "catalogue/skull/skull_5.png", "catalogue/skull/skull_6.png", "catalogue/skull/skull_7.png", "catalogue/skull/skull_8.png", "catalogue/skull/skull_9.png"};
    public static String[] wingsTattoos = {"catalogue/wings/wings_1.png", "catalogue/wings/wings_2.png", "catalogue/wings/wings_3.png", "catalogue/wings/wings_4.png", "catalogue/wings/wings_5.png", "catalogue/wings/wings_6.png", "catalogue/wings/wings_7.png", "catalogue/wings/wings_8.png", "catalogue/wings/wings_9.png"};
    public static String[] flowerTattoos = {"catalogue/flower/flower_1.png", "catalogue/flower/flower_2.png", "catalogue/flower/flower_3.png", "catalogue/flower/flower_4.png", "catalogue/flower/flower_5.png", "catalogue/flower/flower_6.png", "catalogue/flower/flower_7.png", "catalogue/flower/flower_8.png", "catalogue/flower/flower_9.png"};
    public static String[] heartTattoos = {"catalogue/heart/heart_1.png", "catalogue/heart/heart_2.png", "catalogue/heart/heart_3.png", "catalogue/heart/heart_4.png", "catalogue/heart/heart_5.png", "catalogue/heart/heart_6.png", "catalogue/heart/heart_7.png", "catalogue/heart/heart_8.png", "catalogue/heart/heart_9.png"};
    public static String[] glitterTattoos = {"catalogue/glitter/glitter_1.png", "catalogue/glitter/glitter_2.png", "catalogue/glitter/glitter_3.png", "catalogue/glitter/glitter_4.png", "catalogue/glitter/glitter_5.png", "catalogue/glitter/glitter_6.png", "catalogue/glitter/glitter_7.png", "catalogue/glitter/glitter_8.png", "catalogue/glitter/glitter_9.png"};
    public static String[] metallicTattoos = {"catalogue/metallic/metallic_1.png", "catalogue/metallic/metallic_2.png", "catalogue/metallic/metallic_3.png", "catalogue/metallic/metallic_4.png", "catalogue/metallic/metallic_5.png", "catalogue/metallic/metallic_6.png", "catalogue/metallic/metallic_7.png", "catalogue/metallic/metallic_8.png", "catalogue/metallic/metallic_9.png"};
    /**
     * Ten piercing categories begin here and end with tonguePiercings, laid out like the tattoo
     * arrays: folder and file prefix both equal the category word, so ballPiercings[4] is
     * catalogue/ball/ball_5.png.
     */
    public static String[] ballPiercings = {"catalogue/ball/ball_1.png", "catalogue/ball/ball_2.png", "catalogue/ball/ball_3.png", "catalogue/ball/ball_4.png", "catalogue/ball/ball_5.png", "catalogue/ball/ball_6.png", "catalogue/ball/ball_7.png", "catalogue/ball/ball_8.png", "catalogue/ball/ball_9.png"};
    public static String[] barbellPiercings = {"catalogue/barbell/barbell_1.png", "catalogue/barbell/barbell_2.png", "catalogue/barbell/barbell_3.png", "catalogue/barbell/barbell_4.png", "catalogue/barbell/barbell_5.png", "catalogue/barbell/barbell_6.png", "catalogue/barbell/barbell_7.png", "catalogue/barbell/barbell_8.png", "catalogue/barbell/barbell_9.png"};
    public static String[] circularPiercings = {"catalogue/circular/circular_1.png", "catalogue/circular/circular_2.png", "catalogue/circular/circular_3.png", "catalogue/circular/circular_4.png", "catalogue/circular/circular_5.png", "catalogue/circular/circular_6.png", "catalogue/circular/circular_7.png", "catalogue/circular/circular_8.png", "catalogue/circular/circular_9.png"};
    public static String[] earPiercings = {"catalogue/ear/ear_1.png", "catalogue/ear/ear_2.png", "catalogue/ear/ear_3.png", "catalogue/ear/ear_4.png", "catalogue/ear/ear_5.png", "catalogue/ear/ear_6.png", "catalogue/ear/ear_7.png", "catalogue/ear/ear_8.png", "catalogue/ear/ear_9.png"};
    public static String[] fleshPiercings = {"catalogue/flesh/flesh_1.png", "catalogue/flesh/flesh_2.png", "catalogue/flesh/flesh_3.png", "catalogue/flesh/flesh_4.png", "catalogue/flesh/flesh_5.png", "catalogue/flesh/flesh_6.png", "catalogue/flesh/flesh_7.png", "catalogue/flesh/flesh_8.png", "catalogue/flesh/flesh_9.png"};
    public static String[] labretPiercings = {"catalogue/labret/labret_1.png", "catalogue/labret/labret_2.png", "catalogue/labret/labret_3.png", "catalogue/labret/labret_4.png", "catalogue/labret/labret_5.png", "catalogue/labret/labret_6.png", "catalogue/labret/labret_7.png", "catalogue/labret/labret_8.png", "catalogue/labret/labret_9.png"};
    public static String[] navelPiercings = {"catalogue/navel/navel_1.png", "catalogue/navel/navel_2.png", "catalogue/navel/navel_3.png", "catalogue/navel/navel_4.png", "catalogue/navel/navel_5.png", "catalogue/navel/navel_6.png", "catalogue/navel/navel_7.png", "catalogue/navel/navel_8.png", "catalogue/navel/navel_9.png"};
    public static String[] nosePiercings = {"catalogue/nose/nose_1.png", "catalogue/nose/nose_2.png", "catalogue/nose/nose_3.png", "catalogue/nose/nose_4.png", "catalogue/nose/nose_5.png", "catalogue/nose/nose_6.png", "catalogue/nose/nose_7.png", "catalogue/nose/nose_8.png", "catalogue/nose/nose_9.png"};
    public static String[] scaffoldPiercings = {"catalogue/scaffold/scaffold_1.png", "catalogue/scaffold/scaffold_2.png", "catalogue/scaffold/scaffold_3.png", "catalogue/scaffold/scaffold_4.png", "catalogue/scaffold/scaffold_5.png", "catalogue/scaffold/scaffold_6.png", "catalogue/scaffold/scaffold_7.png", "catalogue/scaffold/scaffold_8.png", "catalogue/scaffold/scaffold_9.png"};
    public static String[] tonguePiercings = {"catalogue/tongue/tongue_1.png", "catalogue/tongue/tongue_2.png", "catalogue/tongue/tongue_3.png", "catalogue/tongue/tongue_4.png", "catalogue/tongue/tongue_5.png", "catalogue/tongue/tongue_6.png", "catalogue/tongue/tongue_7.png", "catalogue/tongue/tongue_8.png", "catalogue/tongue/tongue_9.png"};

    /**
     * Null until loadFont first succeeds; being static, the one Typeface is shared by every caller
     * for as long as the class stays loaded.
     */
    private static Typeface typeface;

    /** Loads the default font from the assets once and returns the same Typeface afterwards. */
    public static Typeface loadFont(Context context) {
        // The check and the assignment are not synchronized, so two threads calling at once can
        // each load the font before either stores it; one of the two objects is then kept.
        if (typeface == null) {
            // Typeface.createFromAsset throws a RuntimeException when the asset cannot be opened;
            // it reaches the caller and the field stays null, so the next call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
        }
        // Later calls ignore their context argument and return this cached object.
        return typeface;
    }
}
