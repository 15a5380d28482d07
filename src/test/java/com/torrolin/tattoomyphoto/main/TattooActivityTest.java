/*
 * Robolectric tests for TattooActivity, the editor. Setup writes a 600x400 PNG filled with one
 * colour to the cache and disables the tutorial in TattooActivity.PREFS. It then starts the editor
 * with the file's URI and crop points for the photo's left half, and waits for the background
 * image. settle advances the main looper 1600 ms, past the 1500 ms guard the editor's buttons
 * share; waitFor alternates looper idles with real sleeps until a condition holds. The tests drive
 * catalogue and own-photo stickers, premium locks with reward and subscription results, colour,
 * layers, text, saving and sharing, edit mode and dialogs. Teardown clears the static
 * TattooActivity.sharedBitmap and the store account.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreAccount;
import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.textautofit.TextEditActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.font.FontLoader;
import app.sticker.StickerView;
import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooActivityTest {

    /**
     * Every pixel of the photo has this colour, so any background or picked pixel read back must
     * equal it, and a different value shows something was drawn over it.
     */
    private static final int PHOTO = Color.rgb(40, 90, 160);
    private TattooActivity activity;
    private ActivityController<TattooActivity> controller;
    /**
     * Kept so aPickedAndCroppedPhotoBecomesAColouredSticker can return the same file as the user's
     * pick.
     */
    private Uri photoUri;

    @Before
    public void open() throws Exception {
        StoreAccount.reset();
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the flag synchronously, so it is stored before the activity is built and
        // the editor starts without the tutorial.
        app.getSharedPreferences(TattooActivity.PREFS, 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as MainActivity starts the editor after the crop
        Intent intent = new Intent(app, TattooActivity.class);
        photoUri = Uri.fromFile(file);
        intent.setData(photoUri);
        // With the photo 600x400, these fractions give the left half, 300x400, which the first
        // test checks by aspect ratio.
        intent.putExtra("imageCropPoints", "0.0000,0.0000,0.5000,1.0000");
        controller = Robolectric.buildActivity(TattooActivity.class, intent).setup();
        activity = controller.get();
        // The background drawable can be set after setup() returns, so the test polls for it.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.background_img)).getDrawable() != null);
        settle();
    }

    @After
    public void clear() {
        // sharedBitmap is static and outlives the activity, so clearing it keeps one test's text
        // bitmap from reaching the next.
        TattooActivity.sharedBitmap = null;
        StoreAccount.reset();
    }

    static void settle() {
        // also passes the 1500 ms guard that the editor's buttons share
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /**
     * Up to 1500 rounds, each advancing 20 ms of looper time and sleeping 10 ms of real time. That
     * is about 30 s of looper time and at least 15 s of wall time before the final assertTrue
     * fails the test.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Each sticker is a child of this FrameLayout, and child order is drawing order: index 0 is
     * drawn first, underneath.
     */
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

        // Tapping the watermark opens PremiumActivity for a result, tagged with the WATERMARK
        // reward type.
        click(R.id.watermark_rel);
        Intent premium = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.getSerializableExtra("rewardVideoDialogType"));
    }

    /**
     * The tattoo tab is clicked on each call, because adding a sticker hides lay_sticker (checked
     * in the next test) and the grid has to be opened again.
     */
    private RecyclerView firstTattooGrid() {
        click(R.id.lay_Tattoo);
        return activity.styleAdapter.getFragment(0).getView().findViewById(R.id.recyclerView_tattoo);
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so the
     * grid is scrolled and settled before the holder is looked up.
     */
    private void tapItem(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        settle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * A down and an up at the same point, 10 ms apart, which views read as a tap.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aFreeItemBecomesAStickerAndALockedOneOpensPremium() {
        RecyclerView grid = firstTattooGrid();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_sticker).getVisibility());
        // one tab per tattoo category over the pager
        assertEquals(16, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tattoo_tabs)).getChildAt(0)).getChildCount());
        tapItem(grid, 0);
        assertEquals(1, stickers().getChildCount());
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        // Grid position 0 gives abstract_1.png; position 6 gives abstract_7.png in the reward
        // test, so in this category the asset number is the position plus one.
        assertEquals("catalogue/abstract/abstract_1.png", sticker.getComponentInfo().getResId());
        // The new sticker starts selected, with its border shown.
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_sticker).getVisibility());

        // Position 6 is locked: the sticker count stays 1 and PremiumActivity opens with the
        // STICKER type instead.
        tapItem(firstTattooGrid(), 6);
        assertEquals(1, stickers().getChildCount());
        Intent premium = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.STICKER, premium.getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    public void theStickerTakesAPaletteColourAnOpacityAndAPickedPixel() {
        tapItem(firstTattooGrid(), 0);
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        click(R.id.lay_color);
        View palette = activity.findViewById(R.id.picker1);
        // Each swatch is width / PaletteColors.length wide, so x = 2.5 swatches lands in the
        // middle of swatch index 2; y = 5 stays near the top edge.
        touch(palette, palette.getWidth() * 2.5f / FontLoader.PaletteColors.length, 5);
        assertEquals(Color.parseColor(FontLoader.PaletteColors[2]), sticker.getColor());
        // A palette colour sets the sticker's colour type to "white".
        assertEquals("white", sticker.getColorType());
        click(R.id.lay_opacty);
        ((SeekBar) activity.findViewById(R.id.alpha_seekBar)).setProgress(120);
        assertEquals(120, sticker.getAlphaProg());

        click(R.id.btn_piclColorS);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickColorImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the very intent the editor started. Its result intent is then
        // handed back to the editor, as the system would do.
        PickColorImageActivity picker = Robolectric.buildActivity(PickColorImageActivity.class, pick.intent).setup().get();
        settle();
        // Any pixel of the photo has the PHOTO colour, so picking at (2, 2) must give the sticker
        // exactly that colour.
        touch(picker.findViewById(R.id.img_base), 2, 2);
        picker.findViewById(R.id.img_done).performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        assertEquals(PHOTO, sticker.getColor());
    }

    @Test
    public void draggingALayerRowRestacksTheStickers() {
        tapItem(firstTattooGrid(), 0);
        tapItem(firstTattooGrid(), 1);
        // Kept so the order can be compared after the drag, by identity, not by index.
        View first = stickers().getChildAt(0), second = stickers().getChildAt(1);
        click(R.id.btn_layControls);
        DragListView list = activity.findViewById(R.id.layer_list);
        RecyclerView rows = list.getRecyclerView();
        assertEquals(2, rows.getAdapter().getItemCount());

        // the top row is the topmost sticker; drag it by its handle below the other row
        View handle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_drag);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // dispatchTouchEvent on the list takes coordinates local to the list, so the handle's
        // window position is offset by the list's own, plus half the handle's size to aim at its
        // centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        float rowHeight = rows.getChildAt(0).getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 0.15 row heights each reach 1.5 rows down, with a settle after each so the
        // drag code can follow the finger. The up event is sent at the same 1.5 rows.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * step, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 0.15f, 0));
            settle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + rowHeight * 1.5f, 0));
        settle();

        // Dropping the top row below the other swaps the stickers' child order, so the first
        // sticker is now drawn on top.
        assertEquals(second, stickers().getChildAt(0));
        assertEquals(first, stickers().getChildAt(1));
    }

    @Test
    public void textFromTheTextEditorBecomesASticker() throws Exception {
        click(R.id.lay_textTattoo);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The text editor is started with request code 908 and view "tattoo".
        assertEquals(908, edit.requestCode);
        assertEquals("tattoo", edit.intent.getStringExtra("view"));
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.auto_fit_edit_text)).setText("Ink");
        settle();
        editor.findViewById(R.id.btn_ok).performClick();
        // The editor may finish after the click returns, so the test waits for it before reading
        // its result.
        waitFor(editor::isFinishing);

        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        settle();
        assertEquals(1, stickers().getChildCount());
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        // A text sticker has an empty resource id, and its bitmap matches the one the editor
        // published in TattooActivity.sharedBitmap.
        assertEquals("", sticker.getComponentInfo().getResId());
        assertEquals(TattooActivity.sharedBitmap, sticker.getComponentInfo().getBitmap());
        // The default style has a transparent background: only the letters are opaque.
        Bitmap text = TattooActivity.sharedBitmap;
        // Counts pixels along the bitmap's middle row with alpha above 200. The test needs at
        // least one such pixel, and fewer than half the width.
        int opaque = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            if (Color.alpha(text.getPixel(x, text.getHeight() / 2)) > 200) opaque++;
        }
        assertTrue("letters show", opaque > 0);
        assertTrue("background between letters is clear", opaque < text.getWidth() / 2);
    }

    @Test
    public void savingStoresTheWatermarkedPictureAndOpensTheShareScreen() throws Exception {
        tapItem(firstTattooGrid(), 0);
        View picture = activity.findViewById(R.id.main_rel);
        click(R.id.btn_done);
        // Saving finishes after the click returns, so the test waits until some activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("TattooActivity", share.getStringExtra("from"));
        Bitmap saved;
        // The shared URI is read back through the content resolver, so this checks the stored file
        // itself.
        try (InputStream in = activity.getContentResolver().openInputStream(share.getData())) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved picture has the size of main_rel, the view holding the photo and its stickers.
        int w = picture.getWidth(), h = picture.getHeight();
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        // (2, 2) is a corner where only the photo shows. The centre must differ because the
        // sticker covers it.
        assertEquals(PHOTO, saved.getPixel(2, 2));
        assertNotEquals("the sticker is in the picture", PHOTO, saved.getPixel(w / 2, h / 2));
        // The pixel 3 px inside the watermark margin from the bottom-right corner must differ from
        // the photo, so the watermark is drawn into the saved file.
        int margin = Math.round(activity.getResources().getDimension(R.dimen.pir_watermark_margin));
        assertNotEquals("the watermark is in the picture", PHOTO, saved.getPixel(w - margin - 3, h - margin - 3));

        // A later save that fails reports the error and shares nothing.
        ShadowContentResolver.registerProviderInternal("media", null);
        click(R.id.btn_done);
        // The failure is reported through a dialog whose header reads the error string. No share
        // screen is started.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.header_text) != null);
        assertEquals(activity.getString(R.string.error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_text)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theWatermarkStopsFlippingOnceTheEditorIsDestroyed() {
        View image = activity.findViewById(R.id.watermark_image);
        // Destroys the editor, then lets two seconds of looper time pass before the watermark's
        // alpha is read.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        float alpha = image.getAlpha();
        // Thirty 100 ms steps, three seconds in all. With zero tolerance, any animation still
        // running on the watermark would fail the check.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(alpha, image.getAlpha(), 0f);
        }
    }

    @Test
    public void backAsksBeforeLeavingAndNoLeaves() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back shows a dialog headed with the unsave string. Its no button finishes the activity.
        assertEquals(activity.getString(R.string.unsave), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTutorialErrorOffersAnEmailReport() {
        // Reporting a tutorial step failure opens a dialog. Its yes button starts an email whose
        // text names the failed step's action.
        activity.onTutorialError(new TutorialStep("SELECT_TATTOO", TutorialTrigger.CLICK, false, true, "pick"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Target Action: SELECT_TATTOO"));
    }

    @Test
    public void aPickedAndCroppedPhotoBecomesAColouredSticker() throws Exception {
        click(R.id.lay_yourTattoo);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The own-tattoo button starts a picker with request code 1911. The result carries the
        // chosen URIs in the "imageUriList" list extra.
        assertEquals(1911, pick.requestCode);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(photoUri);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("imageUriList", picked));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The picked photo goes to CropActivity tagged "tattoo", and the crop result is fed back
        // to the editor.
        assertEquals("tattoo", crop.intent.getStringExtra("from"));
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The sticker is added after the result is handled, so the test waits for it.
        waitFor(() -> stickers().getChildCount() == 1);

        StickerView sticker = (StickerView) stickers().getChildAt(0);
        assertEquals("", sticker.getComponentInfo().getResId());
        // A sticker made from your own photo has an empty resource id and the "colored" colour
        // type, and keeps the photo's pixels.
        assertEquals("colored", sticker.getColorType());
        assertEquals(PHOTO, sticker.getComponentInfo().getBitmap().getPixel(1, 1));

        // A second photo that cannot be read shows the error and adds no sticker.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.png"))));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_free) != null);
        assertEquals(1, stickers().getChildCount());
    }

    /**
     * Builds a PremiumActivity result for the STICKER type, with "isGetRewarded" set as given.
     */
    private Intent premiumResult(boolean rewarded) {
        return new Intent().putExtra("isGetRewarded", rewarded)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER);
    }

    @Test
    public void aRewardAppliesTheLockedItemOnceAndTheGridStaysLocked() {
        RecyclerView grid = firstTattooGrid();
        tapItem(grid, 6);
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        // A result without the reward adds nothing.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, premiumResult(false));
        settle();
        assertEquals(0, stickers().getChildCount());

        // The same request answered with a reward adds the locked item, abstract_7.png. The
        // watermark stays, and position 6 still shows its lock afterwards, so the reward covers
        // this one item only.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, premiumResult(true));
        settle();
        assertEquals(1, stickers().getChildCount());
        assertEquals("catalogue/abstract/abstract_7.png", ((StickerView) stickers().getChildAt(0)).getComponentInfo().getResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_rel).getVisibility());
        grid = firstTattooGrid();
        grid.scrollToPosition(6);
        settle();
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.img_lock).getVisibility());
    }

    @Test
    public void aSubscriptionDropsTheWatermarkAndTheLocks() {
        RecyclerView grid = firstTattooGrid();
        tapItem(grid, 6);
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase is recorded before the result arrives. Even with isGetRewarded false, the
        // item is then added, the watermark is hidden and the grid's locks disappear.
        StoreAccount.addPurchase("premium_monthly", "subs");
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, premiumResult(false));
        settle();

        assertEquals(1, stickers().getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_rel).getVisibility());
        grid = firstTattooGrid();
        grid.scrollToPosition(6);
        settle();
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.img_lock).getVisibility());
    }

    @Test
    public void aHeldMoveButtonKeepsNudgingTheSticker() {
        tapItem(firstTattooGrid(), 0);
        View sticker = stickers().getChildAt(0);
        float x = sticker.getX();
        View right = activity.findViewById(R.id.btnRightS);
        // On ACTION_DOWN the sticker moves 1 px right at once.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(x + 1, sticker.getX(), 0f);
        // 300 ms in all (200 + 25 * 4), sized for a first delay and four repeats. With the first
        // step that makes at least 5 px, the lower bound checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 + 25 * 4));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));
        float held = sticker.getX();
        assertTrue(held >= x + 5);
        // After ACTION_UP, a further settle must not move the sticker, so the repeating stops on
        // release.
        settle();
        assertEquals(held, sticker.getX(), 0f);
    }

    @Test
    public void editModeZoomsToTheStickerAndTheFirstDoneOnlyLeavesIt() {
        tapItem(firstTattooGrid(), 0);
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        View picture = activity.findViewById(R.id.main_rel);
        // Edit mode zooms main_rel, with scaleX above 1, and hides the watermark.
        click(R.id.lay_editStkr);
        assertTrue(sticker.getEditStickerMode());
        assertTrue(picture.getScaleX() > 1f);
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_rel).getVisibility());

        // The option button shows the erase panel and changes its own label to the adjust string.
        click(R.id.btn_opation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.erase_rel).getVisibility());
        assertEquals(activity.getString(R.string.adjust), ((TextView) activity.findViewById(R.id.btn_opation)).getText().toString());

        // While editing, done only leaves edit mode, puts the scale back to 1 and starts no share
        // screen.
        click(R.id.btn_done);
        assertFalse(sticker.getEditStickerMode());
        assertEquals(1f, picture.getScaleX(), 0f);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void piercingItemsAreColouredAndTheLockComesAfterTheSixth() {
        click(R.id.lay_peircing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_peircingPager).getVisibility());
        // The piercing pager has 10 pages.
        assertEquals(10, activity.piercingAdapter.getCount());
        RecyclerView grid = activity.piercingAdapter.getFragment(0).getView().findViewById(R.id.recyclerView_tattoo);
        // Scrolling to 6 lays out positions 5 and 6, so both holders can be checked: 5 has no
        // lock, 6 has one.
        grid.scrollToPosition(6);
        settle();
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.img_lock).getVisibility());

        tapItem(grid, 5);
        StickerView sticker = (StickerView) stickers().getChildAt(0);
        // Position 5 gives ball_6.png, again the position plus one, with the "colored" colour
        // type.
        assertEquals("catalogue/ball/ball_6.png", sticker.getComponentInfo().getResId());
        assertEquals("colored", sticker.getColorType());

        // A sticker added while this one is selected leaves its hue alone.
        ((SeekBar) activity.findViewById(R.id.hue_seekBar)).setProgress(50);
        click(R.id.lay_peircing);
        click(R.id.btn_layControls);
        RecyclerView rows = ((DragListView) activity.findViewById(R.id.layer_list)).getRecyclerView();
        // Selecting row 0 of the layer list selects the only sticker again, with its border shown,
        // before another item is added.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_selection).performClick();
        settle();
        assertTrue(sticker.getBorderVisbilty());
        // The earlier grid reference is reused; adding a second sticker leaves the first one's hue
        // at 50.
        tapItem(grid, 0);
        assertEquals(2, stickers().getChildCount());
        assertEquals(50, sticker.getHueProg());

        // A purchase result that reaches a page whose grid is gone is taken without a crash.
        Fragment first = activity.piercingAdapter.getFragment(0);
        // Detaching the first page destroys its view, so getView() returns null.
        activity.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        assertNull(first.getView());
        StoreAccount.addPurchase("premium_monthly", "subs");
        // Called directly on the detached page after a purchase; the test passes as long as no
        // exception is thrown.
        first.onActivityResult(1111, Activity.RESULT_OK, new Intent());
    }
}
