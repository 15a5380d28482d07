/*
 * Launches TextEditActivity with the extras the editor sends, works its tabs by clicks and touch
 * events, presses OK and checks both the result bundle and the image left in
 * TattooActivity.sharedBitmap. The tests cover a fresh style picked from lists, a previous style
 * that is restored and returned, the colour picker dialog with the shadow buttons and the
 * background "none" choice, blank text that is refused, and back, which returns nothing. Helpers
 * idle the main looper after each action so posted work runs before the next assertion.
 */
package com.torrolin.tattoomyphoto.textautofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.main.TattooActivity;

import java.time.Duration;
import java.util.Arrays;

import app.font.FontLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditActivityTest {

    /**
     * Set by start() and read by every helper, so start() must run first in each test.
     */
    private TextEditActivity activity;

    @Before
    public void clearHandOff() {
        // Clearing before each test makes the null checks in the blank and back tests mean this
        // activity wrote no image.
        TattooActivity.sharedBitmap = null;
    }

    /** The extras that the editor's text button puts, with its starting values. */
    private static Bundle editorExtras() {
        // These defaults describe an empty, unstyled text: no shadow (0), and background "0" with
        // alpha 0, the same triple the "none" choice is expected to return.
        Bundle bundle = new Bundle();
        bundle.putFloat("X", 10f);
        bundle.putFloat("Y", 20f);
        bundle.putInt("wi", 300);
        bundle.putInt("he", 300);
        bundle.putString("text", "");
        bundle.putString("fontName", "defaultfont.ttf");
        bundle.putInt("tColor", Color.parseColor("#000000"));
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.parseColor("#ffffff"));
        bundle.putInt("shadowProg", 0);
        bundle.putString("bgDrawable", "0");
        bundle.putInt("bgColor", Color.parseColor("#000000"));
        bundle.putInt("bgAlpha", 0);
        bundle.putFloat("rotation", 0f);
        bundle.putString("view", "tattoo");
        return bundle;
    }

    private void start(Bundle extras) {
        // The intent is built from a plain activity; setup() then takes TextEditActivity through
        // create, start and resume.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), TextEditActivity.class);
        intent.putExtras(extras);
        ActivityController<TextEditActivity> controller = Robolectric.buildActivity(TextEditActivity.class, intent).setup();
        activity = controller.get();
        // Lets work posted during start-up run before the test reads the views.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the list item at the given adapter position, as a finger would. */
    private void tap(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewByPosition only returns items that are laid out, so the list is scrolled first;
        // the assertion names the position if it still is not.
        list.scrollToPosition(position);
        idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("item " + position + " laid out", item);
        // getLeft and getTop are relative to the list, matching the coordinates that
        // list.dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at one point 10 ms apart, with no movement between, so the list reads it as
        // a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Up to 250 rounds of 20 ms real sleep plus 50 ms of looper time, so about 5 s of real time at
     * most; it asserts nothing, and the caller's checks of the result fail if the activity never
     * finished.
     */
    private void pressOkAndWait() throws InterruptedException {
        activity.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Counts pixels with alpha above 200 whose red, green and blue each lie within tolerance of
     * rgb; the alpha of rgb is ignored. With tolerance 40 and rgb red, (230, 20, 10) counts but
     * (180, 0, 0) does not, since 255 - 180 = 75.
     */
    private static int countPixels(Bitmap bitmap, int rgb, int tolerance) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(rgb)) <= tolerance
                        && Math.abs(Color.green(p) - Color.green(rgb)) <= tolerance
                        && Math.abs(Color.blue(p) - Color.blue(rgb)) <= tolerance) count++;
            }
        }
        return count;
    }

    @Test
    public void styledTextComesBackWithItsBundleAndImage() throws Exception {
        start(editorExtras());
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // The keyboard tab is the starting tab, so the soft keyboard is already up after start.
        assertTrue("keyboard tab opens the keyboard", shadowOf(imm).isSoftInputVisible());
        EditText editText = activity.findViewById(R.id.auto_fit_edit_text);
        editText.setText("Hi");
        idle();

        tab(R.id.lay_txtfont);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        GridView fonts = activity.findViewById(R.id.font_gridview);
        // Position 1 in the grid is checked against index 1 of fonts_array when the result comes
        // back.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);

        tab(R.id.lay_txtcolor);
        // The palette's index of a colour is also its position in the colour list.
        int red = Arrays.asList(FontLoader.PaletteColors).indexOf("#ff0000");
        tap(R.id.text_color_listview, red);

        tab(R.id.lay_txtshadow);
        tap(R.id.shadow_color_listview, Arrays.asList(FontLoader.PaletteColors).indexOf("#000000"));

        tab(R.id.lay_txtbg);
        // Pattern position 0 comes back as bgDrawable "btxt0".
        tap(R.id.bg_listview, 0);
        ImageView preview = activity.findViewById(R.id.lay_back_txt);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());

        pressOkAndWait();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Hi", result.getString("text"));
        assertEquals(activity.getResources().getStringArray(R.array.fonts_array)[1], result.getString("fontName"));
        assertEquals(Color.RED, result.getInt("tColor"));
        assertEquals(Color.BLACK, result.getInt("shadowColor"));
        // The editor starts with no shadow; picking a shadow colour raises the radius to 5.
        assertEquals(5, result.getInt("shadowProg"));
        assertEquals("btxt0", result.getString("bgDrawable"));
        assertEquals(0, result.getInt("bgColor"));
        // The editor starts with a transparent background; choosing a pattern raises it to 100.
        assertEquals(100, result.getInt("bgAlpha"));
        // X and view are not edited here, so they return as they came in.
        assertEquals(10f, result.getFloat("X"), 0f);
        assertEquals("tattoo", result.getString("view"));
        // The alignment is read and written under one key, with "C" when none came in.
        assertEquals("C", result.getString("gravity"));

        // The rendered text image is handed back through the static field, not the bundle.
        Bitmap image = TattooActivity.sharedBitmap;
        assertNotNull(image);
        // The tolerance of 40 lets shaded edge pixels count; more than 20 near-red pixels shows
        // the chosen colour reached the drawing.
        assertTrue("text drawn in red", countPixels(image, Color.RED, 40) > 20);
    }

    @Test
    public void restoredStyleIsMarkedAndReturned() throws Exception {
        // A style that already has text, a font other than the default and a pattern background,
        // as when editing an existing text.
        Bundle previous = editorExtras();
        previous.putString("text", "Again");
        previous.putString("fontName", "font2.ttf");
        previous.putString("bgDrawable", "btxt0");
        previous.putInt("bgColor", 0);
        previous.putInt("bgAlpha", 255);
        start(previous);

        GridView fonts = activity.findViewById(R.id.font_gridview);
        // The test expects font2.ttf at grid child 2, and its cell to carry the selected colour.
        assertEquals(activity.getColor(R.color.textlib_selected),
                ((ColorDrawable) fonts.getChildAt(2).getBackground()).getColor());
        assertEquals("Again", ((EditText) activity.findViewById(R.id.auto_fit_edit_text)).getText().toString());
        ImageView preview = activity.findViewById(R.id.lay_back_txt);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());

        pressOkAndWait();

        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        // With nothing changed, the font and pattern come back as they were given.
        assertEquals("font2.ttf", result.getString("fontName"));
        assertEquals("btxt0", result.getString("bgDrawable"));
    }

    @Test
    public void pickerSlidersAndNoneReachTheBundle() throws Exception {
        start(editorExtras());
        ((EditText) activity.findViewById(R.id.auto_fit_edit_text)).setText("Hi");
        // The colour pickers ignore clicks within 1.5 s of the last accepted one (from time 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        tab(R.id.lay_txtbg);
        activity.findViewById(R.id.color_picker3).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("colour picker shown", picker);
        // The positive button accepts the colour the dialog currently holds.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ImageView preview = activity.findViewById(R.id.lay_back_txt);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The transparent starting background is raised to 100 when a colour is chosen.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekBar3)).getProgress());

        tab(R.id.lay_txtshadow);
        activity.findViewById(R.id.btn_inc).performClick();
        activity.findViewById(R.id.btn_inc).performClick();
        activity.findViewById(R.id.btn_dec).performClick();
        activity.findViewById(R.id.btn_dec).performClick();
        activity.findViewById(R.id.btn_dec).performClick();
        activity.findViewById(R.id.btn_inc).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(40);

        tab(R.id.lay_txtbg);
        // Choosing none hides the preview and returns background "0", colour 0 and alpha 0,
        // although a colour and alpha 100 were set earlier.
        activity.findViewById(R.id.txt_bg_none).performClick();
        assertEquals(View.GONE, preview.getVisibility());

        pressOkAndWait();
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals(2, result.getInt("shadowProg"));
        assertEquals(40, result.getInt("tAlpha"));
        assertEquals("0", result.getString("bgDrawable"));
        assertEquals(0, result.getInt("bgColor"));
        assertEquals(0, result.getInt("bgAlpha"));
    }

    @Test
    public void blankTextWarnsAndStays() {
        start(editorExtras());
        ((EditText) activity.findViewById(R.id.auto_fit_edit_text)).setText("  \n ");
        activity.findViewById(R.id.btn_ok).performClick();
        idle();

        assertEquals(activity.getString(R.string.textlib_warn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused OK leaves no image behind, so the editor would get nothing to place.
        assertNull(TattooActivity.sharedBitmap);
    }

    @Test
    public void backReturnsNothing() {
        start(editorExtras());
        ((EditText) activity.findViewById(R.id.auto_fit_edit_text)).setText("Hi");
        activity.findViewById(R.id.btn_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // Back finishes with RESULT_CANCELED, no result intent and no image, so the editor keeps
        // what it had.
        assertNull(TattooActivity.sharedBitmap);
    }
}
