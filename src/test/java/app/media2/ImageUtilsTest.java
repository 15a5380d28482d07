package app.media2;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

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
