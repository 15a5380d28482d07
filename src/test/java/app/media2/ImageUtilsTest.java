package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.UriCallback;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void cancelledCameraGivesNoUri() {
        final boolean[] called = {false};
        ImageUtils.handleCaptureResult(RuntimeEnvironment.getApplication(), 906, Activity.RESULT_CANCELED, new UriCallback() {
            @Override
            public void onUri(Uri uri) {
                called[0] = true;
            }
        });
        assertFalse(called[0]);
    }

    @Test
    public void deviceInfoHasOneLabelledLinePerField() {
        String info = DeviceInfoUtils.getDeviceInfo(RuntimeEnvironment.getApplication());
        String[] lines = info.split("\n");
        assertEquals(15, lines.length);
        assertEquals("Brand: " + Build.BRAND, lines[0]);
        assertEquals("SDK: " + Build.VERSION.SDK, lines[13]);
        assertEquals("Release: " + Build.VERSION.RELEASE, lines[14]);
    }
}
