/*
 * Two static helpers with no shared state: one converts density-independent pixels to whole
 * pixels, the other builds a multi-line report of the device's build properties, each value
 * preceded by a label read from string resources.
 */
package app.media2;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtils {

    public static int dpToPx(Context context, float dp) {
        // getSystem() is static, so the density comes from the system resources whatever context
        // is passed; the cast truncates, e.g. 10 dp at density 2.75 gives 27.5 and returns 27.
        return (int) (dp * context.getResources().getSystem().getDisplayMetrics().density);
    }

    public static String getDeviceInfo(Context context) {
        // Each label is joined to its value with no separator, except SDK and RELEASE, which get a
        // space; every line but the last ends with a newline.
        String strDeviceInfo = context.getResources().getString(StringResources.BRAND)
                + Build.BRAND + "\n" + context.getResources().getString(StringResources.DEVICE)
                + Build.DEVICE + "\n" + context.getResources().getString(StringResources.DISPLAY)
                + Build.DISPLAY + "\n" + context.getResources().getString(StringResources.HARDWARE)
                + Build.HARDWARE + "\n" + context.getResources().getString(StringResources.HOST)
                + Build.HOST + "\n" + context.getResources().getString(StringResources.ID)
                + Build.ID + "\n" + context.getResources().getString(StringResources.MANUFACTURER)
                + Build.MANUFACTURER + "\n" + context.getResources().getString(StringResources.MODEL)
                + Build.MODEL + "\n" + context.getResources().getString(StringResources.PRODUCT)
                + Build.PRODUCT + "\n" + context.getResources().getString(StringResources.TAGS)
                + Build.TAGS + "\n" + context.getResources().getString(StringResources.TYPE)
                + Build.TYPE + "\n" + context.getResources().getString(StringResources.USER)
                + Build.USER + "\n" + context.getResources().getString(StringResources.CPU_ABI)
                + Build.CPU_ABI + "\n" + context.getResources().getString(StringResources.SDK)
                + " " + Build.VERSION.SDK + "\n" + context.getResources().getString(StringResources.RELEASE)
                + " " + Build.VERSION.RELEASE;

        return strDeviceInfo;
    }
}
