/*
 * Re-exports string resource ids from R as plain int constants: two for sharing, a progress
 * message and a chooser title, and fifteen device labels.
 */
package app.media2;

import com.torrolin.tattoomyphoto.R;

/** The string resources that ImageUtils and DeviceInfoUtils show. */
public class StringResources {
    public static final int SHARE_PROGRESS = R.string.share_progress;
    public static final int SHARE_CHOOSER_TITLE = R.string.share_chooser_title;

    /**
     * Each label name matches a field of android.os.Build or, for SDK and RELEASE,
     * android.os.Build.VERSION; the constants are string resource ids, not the device values
     * themselves.
     */
    public static final int BRAND = R.string.device_brand;
    public static final int DEVICE = R.string.device_device;
    public static final int DISPLAY = R.string.device_display;
    public static final int HARDWARE = R.string.device_hardware;
    public static final int HOST = R.string.device_host;
    public static final int ID = R.string.device_id;
    public static final int MANUFACTURER = R.string.device_manufacturer;
    public static final int MODEL = R.string.device_model;
    public static final int PRODUCT = R.string.device_product;
    public static final int TAGS = R.string.device_tags;
    public static final int TYPE = R.string.device_type;
    public static final int USER = R.string.device_user;
    public static final int CPU_ABI = R.string.device_cpu_abi;
    public static final int SDK = R.string.device_sdk;
    public static final int RELEASE = R.string.device_release;
}
