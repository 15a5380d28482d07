/*
 * Converts a dp value to whole pixels by scaling with the display density and rounding, returning
 * -1 without a context.
 */
package app.media;

import android.content.Context;

public class DensityUtils {


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dpValue) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
        return -1;
    }
}
