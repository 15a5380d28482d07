package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;

import app.media2.MediaStoreUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    @Before
    public void registerMediaStore() {
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
    }

    /** As TattooActivity saves an edited picture. */
    private static Uri save(String name, String folder) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF22AA44);
        return MediaStoreUtils.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, name, folder).uri;
    }

    private static GalleryActivity open() {
        // MainActivity's "my creations" starts it with no extras.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View thumbnail(GalleryActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail_image);
    }

    @Test
    public void listsSavedPicturesTapSharesLongPressDeletes() throws Exception {
        List<Uri> saved = Arrays.asList(save("Image_1.png", GalleryActivity.FOLDER),
                save("Image_2.png", GalleryActivity.FOLDER), save("Image_3.png", GalleryActivity.FOLDER));
        save("Other.png", "Elsewhere");

        GalleryActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_empty).getVisibility());

        thumbnail(activity, 0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Uri tapped = share.getData();
        assertTrue(saved.contains(tapped));

        thumbnail(activity, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertFalse(MediaStoreUtils.queryImageUris(activity, GalleryActivity.FOLDER, null, null).contains(tapped));
    }

    @Test
    public void emptyFolderShowsTheEmptyState() {
        GalleryActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty).getVisibility());
    }
}
