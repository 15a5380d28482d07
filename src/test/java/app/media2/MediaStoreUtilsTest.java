/*
 * Tests MediaStoreUtils against a MediaStore provider under the "media" authority: saving a bitmap
 * and reading it back, listing a folder's image uris by extension and order, and deleting one or
 * several items. Results reach the test through TextCallback, whose calls are recorded in reports
 * as strings for the assertions to compare.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import app.callback.TextCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    private static final String FOLDER = "Creations";

    private Activity activity;
    private final List<String> reports = new ArrayList<>();
    /**
     * onMessage is recorded as "message:" plus its text and onDeleted as "started".
     */
    private final TextCallback callback = new TextCallback() {
        @Override
        public void onMessage(String name) {
            reports.add("message:" + name);
        }

        @Override
        public void onDeleted() {
            reports.add("started");
        }
    };

    @Before
    public void setUp() {
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Uri insert(String relativePath, String name, String mime, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void savedPngReadsBackIsListedAndDeleted() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        // The name's extension picks the format: png works here, while gif throws in the last
        // test.
        MediaStoreUtils.SaveResult result = MediaStoreUtils.saveBitmap(activity, bitmap, "Image_1.png", FOLDER);

        assertEquals("Saved Successfully", result.message);
        assertNotNull(result.uri);
        // saveBitmap recycles the bitmap it is given, so a caller must not draw it afterwards.
        assertTrue(bitmap.isRecycled());
        Bitmap back;
        try (InputStream in = activity.getContentResolver().openInputStream(result.uri)) {
            back = BitmapFactory.decodeStream(in);
        }
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        // PNG is lossless, so the red pixel reads back exactly.
        assertEquals(Color.RED, back.getPixel(2, 1));

        // The saved image is the only row in the provider, so the png listing holds just its uri.
        List<Uri> listed = MediaStoreUtils.queryImageUris(RuntimeEnvironment.getApplication(), FOLDER, new String[]{"png"}, MediaStoreUtils.SortOrder.DATE_DESC);
        assertEquals(Arrays.asList(result.uri), listed);

        MediaStoreUtils.deleteSingleMedia(activity, result.uri, callback);

        // One onDeleted call and no message; the following query then finds the folder empty.
        assertEquals(Arrays.asList("started"), reports);
        assertTrue(MediaStoreUtils.queryImageUris(activity, FOLDER, null, MediaStoreUtils.SortOrder.DATE_DESC).isEmpty());
    }

    @Test
    public void queryImageUrisKeepsFolderAndMimeAndSortsByName() {
        // b and A sit under different parents yet both end in FOLDER; c.jpg fails the png filter,
        // d.png sits in Other and e.png has an empty mime type, so only a and b are expected with
        // the filter.
        Uri b = insert("Pictures/" + FOLDER, "b.png", "image/png", 100);
        Uri a = insert("DCIM/" + FOLDER, "A.png", "image/png", 50);
        insert("Pictures/" + FOLDER, "c.jpg", "image/jpeg", 300);
        insert("Pictures/Other", "d.png", "image/png", 400);
        insert("Pictures/" + FOLDER, "e.png", "", 500);

        // A comes before b, so names are sorted without regard to case.
        assertEquals(Arrays.asList(a, b), MediaStoreUtils.queryImageUris(activity, FOLDER, new String[]{"png"}, MediaStoreUtils.SortOrder.NAME_ASC));
        // Without the extension filter, three of the five rows are listed.
        assertEquals(3, MediaStoreUtils.queryImageUris(activity, FOLDER, null, MediaStoreUtils.SortOrder.DATE_DESC).size());
    }

    @Test
    public void deleteMediaReportsTheShortfall() {
        // gone is deleted before deleteMedia runs, so only one of the two uris can still be
        // removed.
        Uri kept = insert("Pictures/" + FOLDER, "a.png", "image/png", 1);
        Uri gone = insert("Pictures/" + FOLDER, "b.png", "image/png", 2);
        // A null callback is accepted, and this deletion adds nothing to reports.
        MediaStoreUtils.deleteSingleMedia(activity, gone, null);

        MediaStoreUtils.deleteMedia(activity, Arrays.asList(kept, gone), callback);

        // The shortfall is the uris asked for less those deleted, 2 minus 1; onDeleted is not
        // called when any fail.
        assertEquals(Arrays.asList("message:Unable to delete 1 media."), reports);
    }

    /**
     * An extension saveBitmap cannot map to a format makes it throw a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void saveBitmapRejectsAnUnknownExtension() throws Exception {
        MediaStoreUtils.saveBitmap(activity, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "Image_1.gif", FOLDER);
    }
}
