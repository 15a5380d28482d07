/*
 * Tests two helpers: DeviceInfoUtils.getDeviceInfo, whose text is checked line by line against
 * Build fields, and ImageUtils.shareMedia, whose URI grants to a resolved receiving app are
 * collected by an Activity subclass.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torrolin.tattoomyphoto.main.TattooActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void deviceInfoHasOneLabelledLinePerField() {
        String info = DeviceInfoUtils.getDeviceInfo(RuntimeEnvironment.getApplication());
        String[] lines = info.split("\n");
        // Splitting on newlines gives one entry per field, so adding or dropping a field changes
        // the count of 15.
        assertEquals(15, lines.length);
        assertEquals("Brand: " + Build.BRAND, lines[0]);
        assertEquals("SDK: " + Build.VERSION.SDK, lines[13]);
        assertEquals("Release: " + Build.VERSION.RELEASE, lines[14]);
    }

    /** Keeps the access modes that shareMedia grants to the receiving apps. */
    public static class GrantsActivity extends Activity {
        int granted;

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            granted |= modeFlags;
        }
    }

    @Test
    public void shareGrantsTheReceiversReadAccessOnly() throws Exception {
        host.FileProviderRoots.forget();
        File png = new File(Environment.getExternalStorageDirectory(), "Pictures/a.png");
        png.getParentFile().mkdirs();
        // Creates a real, empty file under Pictures on external storage for shareMedia to share.
        png.createNewFile();
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "other.app";
        GrantsActivity activity = Robolectric.buildActivity(GrantsActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), receiver);

        ImageUtils.shareMedia(activity, Uri.fromFile(png), "", "", true, MediaStoreUtils.MediaType.IMAGE);
        // The test waits until an activity start has been recorded before it reads the grants,
        // since shareMedia's work may finish later.
        TattooActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // granted ORs every mode passed, so equality shows that read access was granted and no
        // write flag ever was.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, activity.granted);
    }
}
