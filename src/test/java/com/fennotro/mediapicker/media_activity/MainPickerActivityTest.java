/*
 * Robolectric tests that start the media picker activity the way a caller would and drive it
 * through its folder and image lists. Each test registers a MediaStore provider, inserts images
 * with folders and add times, grants storage permissions through the application shadow, and
 * builds the launch Intent from a PickerConfig that has been passed through a Parcel. Folders and
 * images load off the main thread, so waitFor alternates sleeping with idling the main looper
 * until a condition on the lists holds. Lists are found as the last child of a panel, and choices
 * are read from the finishing activity's result Intent.
 */
package com.fennotro.mediapicker.media_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.torrolin.tattoomyphoto.R;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import app.mediapicker.PhotoPicker;
import picker.config.PickerConfig;
import picker.config.PickerIds;

// A phone 1440 px wide: grid thumbnails are larger than MediaStore's mini thumbnails, so Glide
// reads the image files themselves (the stand-in store has no thumbnails table).
@Config(qualifiers = "w480dp-h800dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class MainPickerActivityTest {

    private Application app;
    /**
     * URIs in insertion order from addTwoFolders: index 0 is a, 1 is b, 2 is c.
     */
    private final List<Uri> images = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Routes the "media" authority to MediaStoreProvider, so MediaStore URIs used here resolve
        // to it in every test.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
    }

    /** An image file in the stand-in MediaStore, in folder DCIM/folder, added at the given second. */
    private Uri addImage(String folder, String name, long addedSeconds) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds; the newest-first orders asserted below follow these values.
        values.put(MediaStore.MediaColumns.DATE_ADDED, addedSeconds);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The cast requires the provider to hand back a file stream. A 4×4 PNG gives each row a
        // real file to decode.
        try (FileOutputStream out = (FileOutputStream) app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Camera holds a (oldest) and c; Trips holds the newest image b. */
    private void addTwoFolders() throws Exception {
        images.add(addImage("Camera", "a.png", 100));
        images.add(addImage("Trips", "b.png", 300));
        images.add(addImage("Camera", "c.png", 200));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    /** MainActivity's gallery config, each call under the PickerConfig.Builder setter it stands for. */
    private PickerConfig.Builder galleryConfig() {
        // Extensions in both cases, passed to setFileExtensions.
        String[] mimeTypes = {"png", "PNG", "jpg", "jpeg", "JPG", "JPEG"};
        return PickerConfig.builder().setMediaType(PhotoPicker.MediaType.IMAGE).setShowFolderBackButton(true).setFileExtensions(
                mimeTypes).setGooglePhotosButton(true, true, app.getColor(R.color.colorMainDark), "drawable_curve").setHeaderIcons("ic_back",
                "ic_done", 40, 40, 10).setMediaGrid(3, new picker.AspectRatio(1f,
                1f)).setFolderGrid(3, new picker.AspectRatio(1f, 1f)).setDisabledTint(
                3).setTitleMaxLines(3).setPlaceholderColor(
                2).setHeaderColor(
                app.getColor(R.color.colorMainLight)).setDialogTextColor(Color.WHITE).setBackgroundResource(
                R.drawable.black_gradient).setHeaderFont("AARDC__.TTF").setTextFont(
                "STRYDE-REGULAR_0.OTF").setStrokeWidth(2).setAlwaysShowCheckbox(false).setLoadingImage("loading1",
                -1, -1).setErrorImage("img_error").setDialogTextColor(Color.BLACK).setTitleTextSize(12).setTitlePadding(
                1).setScaleType(ImageView.ScaleType.CENTER_CROP).setSelectionMode(picker.PickerBuilder.SelectionMode.SINGLE,
                false);
    }

    /** Launches the picker as a caller would: PickerConfig.launch, the Intent parceled as the system does. */
    private ActivityController<MainPickerActivity> launch(PickerConfig config) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 1911 is the caller's request code; the assertion below checks that the launch targets
        // MainPickerActivity.
        config.launch(caller, 1911);
        Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MainPickerActivity.class.getName(), sent.getComponent().getClassName());
        // Writing the Intent to a Parcel and reading it back means the config in its extras must
        // survive parceling, as it would between processes.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets extras holding the app's own Parcelable classes be unparceled with the test's class
        // loader.
        received.setExtrasClassLoader(getClass().getClassLoader());
        return Robolectric.buildActivity(MainPickerActivity.class, received).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1500 rounds of 10 ms, about 15 s. Sleeping lets background loaders
        // progress, and idling delivers what they posted to the main thread.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static RecyclerView list(Activity activity, int panelId) {
        ViewGroup panel = activity.findViewById(panelId);
        // Returns null while the panel has no children, so a condition can poll before the list is
        // added.
        return panel.getChildCount() == 0 ? null : (RecyclerView) panel.getChildAt(panel.getChildCount() - 1);
    }

    private static View item(RecyclerView list, int index) {
        // Idles first so pending layout binds the holders; a position that is still not laid out
        // gives a null holder and a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String title(RecyclerView list, int index) {
        ViewGroup item = (ViewGroup) item(list, index);
        // Returns the text of the item's first TextView child, or null when it has none.
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView) {
                return ((TextView) item.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, int panelId, int count) {
        RecyclerView list = list(activity, panelId);
        // Requiring a holder at the last position means the list is laid out to its end, not just
        // filled with data.
        return activity.findViewById(panelId).getVisibility() == View.VISIBLE && list != null
                && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null;
    }

    /** Taps the sort tab with the given text in the menu's panel. */
    private static void sortBy(Activity activity, String tab) {
        // The menu button puts the sort tabs into selectedPanel.
        activity.findViewById(PickerIds.menuButton).performClick();
        RecyclerView tabs = list(activity, PickerIds.selectedPanel);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            // Tab titles are compared after trimming, so surrounding spaces do not stop a match;
            // an AssertionError follows if no tab matches.
            if (title(tabs, i).trim().equals(tab)) {
                item(tabs, i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static ArrayList<Uri> picked(Activity activity) {
        // Checks the picker finished with RESULT_OK before reading the URI list from the
        // "imageUriList" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("imageUriList");
    }

    @Test
    public void galleryConfigListsFoldersWithCountsAndTapReturnsSecondImage() throws Exception {
        addTwoFolders();
        grantStorage();
        MainPickerActivity activity = launch(galleryConfig().build()).get();

        // Folders newest first by default, with their counts.
        waitFor(() -> shows(activity, PickerIds.bottomPanel, 2));
        RecyclerView folders = list(activity, PickerIds.bottomPanel);
        // Trips comes first because b, at 300 s, is newer than anything in Camera.
        assertEquals("Trips (1)", title(folders, 0));
        assertEquals("Camera (2)", title(folders, 1));
        // titleText is the label the no-images test expects to see; it stays hidden when there are
        // images.
        assertEquals(View.GONE, activity.findViewById(PickerIds.titleText).getVisibility());

        // Camera's images newest first: c, a.
        item(folders, 1).performClick();
        waitFor(() -> shows(activity, PickerIds.carousel, 2));
        assertEquals("Camera (2)", ((TextView) activity.findViewById(PickerIds.headerText)).getText().toString());
        // Index 1 in Camera's newest-first order is a, added at 100 s, which is images.get(0).
        item(list(activity, PickerIds.carousel), 1).performClick();

        ArrayList<Uri> picked = picked(activity);
        assertEquals(1, picked.size());
        assertEquals(images.get(0), picked.get(0));
    }

    @Test
    public void nameOrderIsKeptAndBackLeavesGridThenPicker() throws Exception {
        addTwoFolders();
        grantStorage();
        MainPickerActivity first = launch(galleryConfig().build()).get();
        waitFor(() -> shows(first, PickerIds.bottomPanel, 2));
        sortBy(first, "Name");
        // Waits for the re-sort to land, so Camera now precedes Trips alphabetically.
        waitFor(() -> shows(first, PickerIds.bottomPanel, 2) && "Camera (2)".equals(title(list(first, PickerIds.bottomPanel), 0)));
        item(list(first, PickerIds.bottomPanel), 0).performClick();
        waitFor(() -> shows(first, PickerIds.carousel, 2));
        // Sorts again while the image grid is showing.
        sortBy(first, "Name");
        shadowOf(Looper.getMainLooper()).idle();

        // The first back press returns from the grid to the folders; the second finishes the
        // picker with RESULT_CANCELED.
        first.onBackPressed();
        assertEquals(View.VISIBLE, first.findViewById(PickerIds.bottomPanel).getVisibility());
        assertEquals(View.GONE, first.findViewById(PickerIds.carousel).getVisibility());
        assertTrue(!first.isFinishing());
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());

        // A new picker starts in the stored name order: Camera first, then a, c.
        MainPickerActivity second = launch(galleryConfig().build()).get();
        waitFor(() -> shows(second, PickerIds.bottomPanel, 2));
        assertEquals("Camera (2)", title(list(second, PickerIds.bottomPanel), 0));
        item(list(second, PickerIds.bottomPanel), 0).performClick();
        waitFor(() -> shows(second, PickerIds.carousel, 2));
        item(list(second, PickerIds.carousel), 1).performClick();
        // In name order Camera holds a then c, so index 1 is c, which is images.get(2).
        assertEquals(images.get(2), picked(second).get(0));
    }

    @Test
    public void withoutStoragePermissionItAsksFirstAndBuildsOnlyWhenGranted() throws Exception {
        addTwoFolders();
        MainPickerActivity activity = launch(galleryConfig().build()).get();
        // With no permission granted, the picker asks with request code 1901 and builds nothing in
        // its container.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1901, request.requestCode);
        assertEquals(0, ((ViewGroup) activity.findViewById(PickerIds.pickerContainer)).getChildCount());

        // -1 is PackageManager.PERMISSION_DENIED for each entry; a denial dialog appears and the
        // container stays empty.
        activity.onRequestPermissionsResult(1901, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(app.getString(R.string.picker_permission_denied), message(ShadowDialog.getLatestDialog()));
        assertEquals(0, ((ViewGroup) activity.findViewById(PickerIds.pickerContainer)).getChildCount());

        // Grants in the shadow before delivering 0, PERMISSION_GRANTED, so any permission check
        // the activity makes agrees with the result.
        grantStorage();
        activity.onRequestPermissionsResult(1901, request.requestedPermissions, new int[]{0, 0});
        waitFor(() -> shows(activity, PickerIds.bottomPanel, 2));
    }

    /** Multiple mode with a limit of one, Camera's two images shown. */
    private MainPickerActivity openCameraWithLimitOne() throws Exception {
        addTwoFolders();
        grantStorage();
        PickerConfig.Builder builder = galleryConfig().setSelectionMode(picker.PickerBuilder.SelectionMode.MULTIPLE, false);
        // No Builder setter carries the limit; it is the config's selectionLimit field.
        Field limit = PickerConfig.Builder.class.getDeclaredField("selectionLimit");
        limit.setAccessible(true);
        limit.set(builder, 1);
        MainPickerActivity activity = launch(builder.build()).get();
        waitFor(() -> shows(activity, PickerIds.bottomPanel, 2));
        // Index 1 is Camera in the default newest-first order.
        item(list(activity, PickerIds.bottomPanel), 1).performClick();
        waitFor(() -> shows(activity, PickerIds.carousel, 2));
        return activity;
    }

    @Test
    public void multiplePickOverTheLimitShowsTheLimitMessage() throws Exception {
        MainPickerActivity activity = openCameraWithLimitOne();
        // The first tap picks c within the limit, so no dialog is showing.
        item(list(activity, PickerIds.carousel), 0).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first == null || !first.isShowing());
        // A second pick over the limit of one shows the limit message and leaves the picker open.
        item(list(activity, PickerIds.carousel), 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("No more images can be selected.", message(dialog));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void overTheLimitPickIsReportedUnselected() throws Exception {
        MainPickerActivity activity = openCameraWithLimitOne();
        List<Object> flags = new ArrayList<>();
        // The proxy implements SelectionListener, records the second argument of each
        // onMediaSelected call, and returns null from every method.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.mediapicker.MediaPickerPresenter.SelectionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMediaSelected")) {
                        flags.add(args[1]);
                    }
                    return null;
                });
        // Swaps the presenter's session listener for the proxy by reflection, through
        // PhotoPicker's listenerRef field.
        Object session = field(field(activity, "presenter"), "session");
        Field ref = PhotoPicker.class.getDeclaredField("listenerRef");
        ref.setAccessible(true);
        ref.set(session, new WeakReference<>(listener));

        item(list(activity, PickerIds.carousel), 0).performClick();
        item(list(activity, PickerIds.carousel), 1).performClick();
        // c is picked; a is picked over the limit, then taken back out.
        assertEquals(List.of(true, true, false), flags);
        assertNotNull(listener); // the session holds it weakly, so it is kept reachable to here
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's runtime class, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void noImagesShowsTheEmptyMessage() throws Exception {
        // No images are added, so the picker finds nothing to list.
        grantStorage();
        MainPickerActivity activity = launch(galleryConfig().build()).get();
        waitFor(() -> activity.findViewById(PickerIds.titleText).getVisibility() == View.VISIBLE);
        // The folder list still exists but has no items, and the progress bar is hidden.
        assertEquals(0, list(activity, PickerIds.bottomPanel).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(PickerIds.progressBar).getVisibility());
    }

    private static String message(Dialog dialog) {
        // Reads the dialog's message from its dialogMessage TextView.
        return ((TextView) dialog.findViewById(PickerIds.dialogMessage)).getText().toString();
    }
}
