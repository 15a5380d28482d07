/*
 * Tests MediaLoader against a MediaStore provider registered under the "media" authority, with
 * three images in two folders inserted before each test. Albums are compared as name, count,
 * date-added seconds and thumbnail uri strings, and bucket listings as uri lists, across name and
 * date orders, an extension filter and the separate video collection.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import app.mediapicker.PhotoPicker;
import model.Album;
import model.MediaEntry;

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
public class MediaLoaderTest {
    private Context context;
    private Uri z1, z2, a1;

    @Before
    public void setUp() {
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        context = RuntimeEnvironment.getApplication();
        z1 = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Zoo", "z1.png", "image/png", 100, null);
        // Z2 is capitalised and the newest Zoo image, so name order z1 before Z2 holds only if
        // names compare without case, while date order puts it first.
        z2 = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Zoo", "Z2.jpg", "image/jpeg", 300, null);
        a1 = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/apple", "a1.png", "image/png", 200, null);
    }

    /**
     * Pass a duration only for videos; null leaves the column out for images.
     */
    private Uri insert(Uri collection, String folder, String name, String mime, long dateAdded, Integer duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        if (duration != null) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * The date is divided by 1000 because Album keeps milliseconds while rows were inserted with
     * DATE_ADDED in seconds, so 300 reads back as 300.
     */
    private static List<String> describe(List<Album> albums) {
        List<String> out = new ArrayList<>();
        for (Album album : albums) {
            out.add(album.getName() + ":" + album.getCount() + ":" + album.getDate().getTime() / 1000 + ":" + album.getThumbnail());
        }
        return out;
    }

    private static List<Uri> uris(List<MediaEntry> entries) {
        List<Uri> out = new ArrayList<>();
        for (MediaEntry entry : entries) {
            out.add(entry.getUri());
        }
        return out;
    }

    /**
     * Album date is the folder's newest item, 300 for Zoo in both orders, while the thumbnail is
     * the first item in the chosen order: z1 by name, z2 by date; apple sorts before Zoo by name
     * only when case is ignored.
     */
    @Test
    public void loadImagesGroupsFoldersInBothOrders() {
        assertEquals(Arrays.asList("apple:1:200:" + a1, "Zoo:2:300:" + z1),
                describe(MediaLoader.loadImages(context, null, PhotoPicker.MediaType.IMAGE, false, MediaLoader.SortOrder.NAME_ASC)));
        assertEquals(Arrays.asList("Zoo:2:300:" + z2, "apple:1:200:" + a1),
                describe(MediaLoader.loadImages(context, null, PhotoPicker.MediaType.IMAGE, false, MediaLoader.SortOrder.DATE_DESC)));
    }

    @Test
    public void loadImagesInBucketSortsAndFiltersOneFolder() {
        // Zoo is first in date order, 300 over 200, so get(0) gives its bucket id.
        int zoo = MediaLoader.loadImages(context, null, PhotoPicker.MediaType.IMAGE, false, MediaLoader.SortOrder.DATE_DESC).get(0).getId();

        assertEquals(Arrays.asList(z1, z2), uris(MediaLoader.loadImagesInBucket(context, zoo, null, false, MediaLoader.SortOrder.NAME_ASC)));
        assertEquals(Arrays.asList(z2, z1), uris(MediaLoader.loadImagesInBucket(context, zoo, null, false, MediaLoader.SortOrder.DATE_DESC)));
        // The png filter keeps z1.png and drops Z2.jpg.
        assertEquals(Arrays.asList(z1), uris(MediaLoader.loadImagesInBucket(context, zoo, new String[]{"png"}, false, MediaLoader.SortOrder.DATE_DESC)));
    }

    @Test
    public void videosAreListedApartWithTheirDuration() {
        // Goes into the video collection with a duration of 1500, so loadVideos lists only this
        // one item and none of the three images.
        Uri clip = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Trips", "clip.mp4", "video/mp4", 400, 1500);

        List<Album> albums = MediaLoader.loadVideos(context, null, PhotoPicker.MediaType.VIDEO, false, MediaLoader.SortOrder.DATE_DESC);
        assertEquals(Arrays.asList("Trips:1:400:" + clip), describe(albums));
        List<MediaEntry> entries = MediaLoader.loadVideosInBucket(context, albums.get(0).getId(), null, false, MediaLoader.SortOrder.DATE_DESC);
        assertEquals(Arrays.asList(clip), uris(entries));
        // The duration read back equals the DURATION value inserted.
        assertEquals(1500, entries.get(0).getDuration());
    }
}
