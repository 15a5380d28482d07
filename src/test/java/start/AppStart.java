/*
 * Boots the app's launcher activity under Robolectric with native graphics and writes a picture of
 * its first screen to disk for a person to look at.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app's start command (see README): Robolectric plays the host. It grants the permissions as a
 * user would, registers the MediaStore stand-in, launches the manifest's LAUNCHER activity with the
 * app's Application, and saves a PNG of the screen as target/app-start.png. No behaviour is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the activity finds them already held when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal("media",
                Robolectric.setupContentProvider(media.MediaStoreProvider.class));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Finds the LAUNCHER activity in this package only; if the manifest declares none, info is
        // null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // The decor view has its size once setup() has laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Relative to the working directory; the target directory must already exist, or the
        // stream throws FileNotFoundException.
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("App started: " + info.activityInfo.name + ", screen saved to " + out.getAbsolutePath());
    }
}
