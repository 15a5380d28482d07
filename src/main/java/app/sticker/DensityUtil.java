package app.sticker;

import android.content.Context;

import app.media.DensityUtils;

/**
 * Pixel sizes and mesh anchor look-up for the mesh editor.
 */
public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * For each anchor point (x, y pairs in anchorGrid) returns the index of the nearest vertex's x
     * in meshArray and, next to it, the index of its y. The result has anchorGrid's length.
     */
    public static int[] findAnchorIndices(float[] meshArray, float[] anchorGrid) {
        int[] indices = new int[anchorGrid.length];
        for (int k = 0; k + 1 < anchorGrid.length; k += 2) {
            int best = 0;
            float bestDistance = Float.MAX_VALUE;
            for (int i = 0; i + 1 < meshArray.length; i += 2) {
                float dx = meshArray[i] - anchorGrid[k];
                float dy = meshArray[i + 1] - anchorGrid[k + 1];
                float distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            indices[k] = best;
            indices[k + 1] = best + 1;
        }
        return indices;
    }
}
