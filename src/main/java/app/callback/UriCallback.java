/*
 * Callback interface that receives a Uri result and inherits the DEFAULT_HSV constant.
 */
package app.callback;

import android.net.Uri;

public interface UriCallback extends DefaultValues {
    void onUri(Uri text);
}
