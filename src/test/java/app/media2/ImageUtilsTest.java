package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.callback.UriCallback;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    @Before
    public void forgetFileProviderRoots() throws Exception {
        host.FileProviderRoots.forget();
    }


    @Test
    public void cameraWritesToTempJpgThroughFileProviderAndResultGivesItsUri() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageUtils.captureImageFromCamera(activity);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(906, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.torrolin.tattoomyphoto.provider/cache/temp.jpg", output.toString());

        final Uri[] got = new Uri[1];
        ImageUtils.handleCaptureResult(activity, 906, Activity.RESULT_OK, new UriCallback() {
            @Override
            public void onUri(Uri uri) {
                got[0] = uri;
            }
        });
        File temp = new File(activity.getExternalCacheDir(), "temp.jpg");
        assertEquals(Uri.fromFile(temp), got[0]);
    }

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
