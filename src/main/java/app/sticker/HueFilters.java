package app.sticker;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Hue filters for the sticker art. The hue seek bar's progress is the hue turn in degrees.
 */
public class HueFilters {

    /**
     * Turns every colour's hue by the given degrees and keeps its luminance (Rec. 709 weights);
     * greys stay grey.
     */
    public static ColorFilter createHueFilter(int degrees) {
        double angle = Math.toRadians(degrees % 360);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
