// Stand-in for the native catalogue-asset reader (JniUtils.decryptResourceJNI), whose library is not
// in the sources: it hands on the bytes of the named asset unchanged and decodes nothing.
package com.torrolin.tattoomyphoto.main;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JniUtils {

    /** The asset's bytes as stored, or null when the asset cannot be read. */
    public static byte[] decryptResourceJNI(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
