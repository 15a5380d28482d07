package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooActivityTest {

    private static final int PHOTO = Color.rgb(40, 90, 160);
    private TattooActivity activity;

    @Before
    public void open() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TattooMyPhotoPref", 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as MainActivity starts the editor after the crop
        Intent intent = new Intent(app, TattooActivity.class);
        intent.setData(Uri.fromFile(file));
        intent.putExtra("imageCropPoints", "0.0000,0.0000,0.5000,1.0000");
        activity = Robolectric.buildActivity(TattooActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) activity.findViewById(R.id.background_img)).getDrawable() != null);
        settle();
    }

    @After
    public void clear() {
        TattooActivity.sharedBitmap = null;
    }

    private static void settle() {
        // also passes the 1500 ms guard that the editor's buttons share
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private FrameLayout stickers() {
        return activity.findViewById(R.id.txt_stkr_rel);
    }

    @Test
    public void opensTheCroppedPhotoWithTheWatermark() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.background_img)).getDrawable()).getBitmap();
        // the left half (300x400) scaled to the work area
        assertEquals(300f / 400f, (float) shown.getWidth() / shown.getHeight(), 0.01f);
        assertEquals(PHOTO, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_rel).getVisibility());

        click(R.id.watermark_rel);
        Intent premium = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.getSerializableExtra("rewardVideoDialogType"));
    }
}
