/*
 * Callback interface that hands over a finished Bitmap and inherits the DEFAULT_HSV constant.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BitmapCallback extends DefaultValues {
    void onBitmapReady(Bitmap bmp);
}
