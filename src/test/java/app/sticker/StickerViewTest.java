/*
 * Robolectric tests with native graphics that drive StickerView through real MotionEvents and draw
 * its mesh view into bitmaps to read pixels. Each test adds a sticker to the container, then
 * checks layout, dragging, two-finger zoom and turn, the rotate and scale handles, duplicate and
 * delete, mesh bending, erasing with the magnifier, undo and redo, and colour, opacity and hue.
 * The listener records each callback as a string in calls, so tests can assert which events fired
 * and in what order.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.torrolin.tattoomyphoto.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * StickerViews built the way TattooActivity.addSticker builds them, in a FrameLayout of a plain
 * Activity, with the magnifier TattooActivity creates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private Activity activity;
    private FrameLayout container;
    private shader.ShaderView shaderView;
    /**
     * Callbacks in arrival order; asset loads appear as "load" plus the asset id.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Stickers built by onDuplicate, kept so a test can inspect the copy.
     */
    private final List<StickerView> copies = new ArrayList<>();

    /** Answers the asset bytes and records the callbacks; duplicates as TattooActivity.onDuplicate. */
    private final StickerView.StickerListener listener = new StickerView.StickerListener() {
        // Every asset id yields the same solid blue 100 by 100 PNG, so any asset sticker draws
        // blue.
        public byte[] loadImageBytes(Context context, String resId) {
            calls.add("load " + resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        public void onDuplicate(View view) {
            calls.add("duplicate");
            // The copy loads the original's component info with false instead of the true
            // addSticker passes, and is given neither a main size nor the magnifier.
            StickerView copy = new StickerView(activity);
            copy.setStickerListener(this);
            copy.loadComponentInfo(((StickerView) view).getComponentInfo(), false);
            container.addView(copy);
            copies.add(copy);
        }

        public void onDelete() { calls.add("delete"); }
        public void onTouchUp(View view) { calls.add("up"); }
        public void onTouchDown(View view) { calls.add("down"); }
        public void onTouchMove(View view) { calls.add("move"); }
        public void onRotateUp(View view) { calls.add("rotateUp"); }
        public void onRotateDown(View view) { calls.add("rotateDown"); }
        public void onRotateMove(View view) { calls.add("rotateMove"); }
    };

    @Before
    public void setUp() {
        // setup takes the activity to resumed, so after idle the container has been laid out and
        // has a width and height.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        shaderView = new shader.ShaderView(activity);
        // -1 for both sides is MATCH_PARENT, so the magnifier covers the whole container and its
        // lens can be drawn anywhere on it.
        container.addView(shaderView, new FrameLayout.LayoutParams(-1, -1));
        idle();
    }

    private static Bitmap solid(int color) {
        // One colour throughout, so any pixel read inside the art has exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void idle() {
        // Runs tasks queued on the main looper, such as layout passes, so sizes and positions are
        // current before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TattooActivity.addSticker, with the container as mainLayout. */
    private StickerView addSticker(String stickerName, Bitmap bitmap) {
        ComponentInfo info = new ComponentInfo();
        // The side is the mesh_container_width dimension, cut to 75 percent of the container's
        // shorter side when it would not fit: a 500 px dimension in a 400 by 600 container becomes
        // 300; here the tests expect 200.
        int dimension = (int) activity.getResources().getDimension(R.dimen.mesh_container_width);
        int minimumBoundary = Math.min(container.getWidth(), container.getHeight());
        if (dimension > minimumBoundary) dimension = (int) (minimumBoundary * 0.75f);
        // Centres the sticker: its top-left is half the container less half the side on each axis.
        info.setPosX((container.getWidth() / 2) - (dimension / 2));
        info.setPosY((container.getHeight() / 2) - (dimension / 2));
        info.setWidth(dimension);
        info.setHeight(dimension);
        info.setRotation(0.0f);
        info.setText(stickerName);
        info.setBitmap(bitmap);
        info.setTag("colored");
        info.setType("STICKER");
        info.setAlpha(255);
        info.setColor(Color.WHITE);
        info.setExtraText("");
        info.setHue(1);
        info.setFilePath(null);
        info.setCoordinates("0,0");
        info.setScale(1.0f);
        info.setBorderStroke(activity.getResources().getDimension(R.dimen.mesh_margin));
        info.setTextureBitmap(null);

        StickerView stickerView = new StickerView(activity);
        stickerView.setStickerListener(listener);
        stickerView.setMainSize(container.getWidth(), container.getHeight());
        stickerView.loadComponentInfo(info, true);
        stickerView.setId(View.generateViewId());
        container.addView(stickerView);
        stickerView.setBorderVisibility(true);
        // This link is what lets the erase test see the magnifier shown while erasing and hidden
        // afterwards.
        stickerView.setShaderView(shaderView);
        idle();
        return stickerView;
    }

    private static Bitmap draw(View view) {
        // A bitmap of the view's own size, so pixel coordinates are in the view's frame.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event with equal down and event times and no meta state; the coordinates
        // are taken in the frame of the view that receives it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1, for gestures whose fingers are never replaced.
        touch2(view, action, 0, 1, x0, y0, x1, y1);
    }

    private static void touch2(View view, int action, int id0, int id1, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = id0;
        props[1].id = id1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // Two pointers with coordinates in pointer-index order; for POINTER_DOWN and POINTER_UP
        // the high bits of the action name the pointer index that changes.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bitmapStickerAndAssetStickerDrawTheirArt() {
        StickerView fromBitmap = addSticker("", solid(Color.RED));
        StickerView fromAsset = addSticker("tattoo_3.png", null);

        // 200 is the side addSticker worked out here, so the sticker's left edge is 100 px left of
        // the container centre, as the last assertion checks.
        assertEquals(200, fromBitmap.getWidth());
        // Pixel (100, 100) lies inside the drawn art of both stickers.
        assertEquals(Color.RED, draw(fromBitmap.meshView).getPixel(100, 100));
        assertEquals(Color.BLUE, draw(fromAsset.meshView).getPixel(100, 100));
        // The asset sticker loads its art through the listener with its name as the id; the bitmap
        // sticker, added first with an empty name, made no load call before it.
        assertEquals("load tattoo_3.png", calls.get(0));
        assertEquals("tattoo_3.png", fromAsset.getResId());
        assertEquals("", fromBitmap.getResId());
        // Alpha and colour type come from the info: alpha 255 and the "colored" tag.
        assertEquals(255, fromAsset.getAlphaProg());
        assertEquals("colored", fromAsset.getColorType());
        assertEquals(container.getWidth() / 2 - 100, fromAsset.getX(), 0f);
    }

    @Test
    public void dragMovesTheSticker() {
        StickerView sticker = addSticker("", solid(Color.RED));
        float x = sticker.getX();
        float y = sticker.getY();

        // Each event fires exactly one callback, and the sticker follows the 30, 40 finger offset
        // exactly.
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sticker, MotionEvent.ACTION_MOVE, 130, 140);
        touch(sticker, MotionEvent.ACTION_UP, 130, 140);

        assertEquals(x + 30, sticker.getX(), 0.01f);
        assertEquals(y + 40, sticker.getY(), 0.01f);
        assertEquals(List.of("down", "move", "up"), calls);
    }

    @Test
    public void twoFingersZoomAndTurnTheSticker() {
        StickerView sticker = addSticker("", solid(Color.RED));

        // First finger at (50, 100); the POINTER_DOWN below adds a second 100 px to its right,
        // with index 1 in the action bits.
        touch(sticker, MotionEvent.ACTION_DOWN, 50, 100);
        touch2(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100);
        // second finger goes from 100 px right of the first to 150 px at 30 degrees
        touch2(sticker, MotionEvent.ACTION_MOVE, 50, 100, 50 + 129.9f, 100 + 75f);

        // Scale is the ratio of finger spans, 150 over 100 = 1.5, and the turn is the change of
        // angle of the line between the fingers, from 0 to atan2(75, 129.9) = 30 degrees.
        assertEquals(1.5f, sticker.getScaleFactor(), 0.01f);
        assertEquals(1.5f, sticker.getScaleX(), 0.01f);
        assertEquals(30f, sticker.getRotation(), 0.5f);
    }

    @Test
    public void aFingerLandingAfterTheFirstLiftsTurnsTheSticker() {
        StickerView sticker = addSticker("", solid(Color.RED));

        touch(sticker, MotionEvent.ACTION_DOWN, 50, 100);
        touch2(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100);
        // No index bits, so pointer index 0 lifts: finger 0 leaves and finger 1 stays, now at
        // index 0.
        touch2(sticker, MotionEvent.ACTION_POINTER_UP, 50, 100, 150, 100);
        // finger 1 stays at index 0; finger 2 lands where finger 0 was and turns 30 degrees about it
        touch2(sticker, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 2, 150, 100, 50, 100);
        // Seen from finger 1 at (150, 100), the new finger goes from (-100, 0), 180 degrees, to
        // (-86.6, -50), 210 degrees, so the sticker must measure the turn about the remaining
        // finger from where the new one landed: 30 degrees.
        touch2(sticker, MotionEvent.ACTION_MOVE, 1, 2, 150, 100, 150 - 86.6f, 100 - 50f);

        assertEquals(30f, sticker.getRotation(), 0.5f);
    }

    @Test
    public void rotateHandleTurnsAndSnapsNearRightAngles() {
        StickerView sticker = addSticker("", solid(Color.RED));
        // The handle is found by child position, so reordering the sticker's children breaks this
        // test.
        View rotate = sticker.getChildAt(3);
        Rect rect = new Rect();
        sticker.getGlobalVisibleRect(rect);
        // Touches are placed on a circle of 100 px about the sticker's on-screen centre, so only
        // the change in angle counts.
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();

        // Starts 100 px left of centre, 180 degrees; (-70.71, -70.71) is 225 degrees, a 45-degree
        // turn.
        touch(rotate, MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(rotate, MotionEvent.ACTION_MOVE, cx - 70.71f, cy - 70.71f);
        assertEquals(45f, sticker.getRotation(), 0.1f);
        // (-5.23, -99.86) is 267 degrees, a turn of 87, which ends as exactly 90 after the finger
        // lifts because it lies near a right angle.
        touch(rotate, MotionEvent.ACTION_MOVE, cx - 5.23f, cy - 99.86f);
        touch(rotate, MotionEvent.ACTION_UP, cx - 5.23f, cy - 99.86f);

        assertEquals(90f, sticker.getRotation(), 0f);
        // Drags on the handle report through the rotate callbacks only, never the touch ones.
        assertEquals(List.of("rotateDown", "rotateMove", "rotateMove", "rotateUp"), calls);
    }

    @Test
    public void scaleHandleResizesTheSticker() {
        StickerView sticker = addSticker("", solid(Color.RED));
        // The tag is checked as well, so a change of child order fails here rather than in the
        // scale assertions.
        View scale = sticker.getChildAt(5);
        assertEquals("scale_iv", scale.getTag());

        touch(scale, MotionEvent.ACTION_DOWN, 12, 12);
        // A 20, 20 drag makes each side 220 of 200, a ratio of 1.1, and the scale factor is the
        // product of both sides' ratios: 1.1 × 1.1 = 1.21.
        touch(scale, MotionEvent.ACTION_MOVE, 32, 32);

        // (200 + 20) / 200 on each side
        assertEquals(1.21f, sticker.getScaleFactor(), 0.001f);
        assertEquals(1.21f, sticker.getScaleX(), 0.001f);
        // The handle's layout width drops below 24 px once the sticker is scaled up.
        assertTrue(scale.getLayoutParams().width < 24);
    }

    @Test
    public void duplicateCopiesTheStateAndDeleteRemovesTheSticker() {
        StickerView sticker = addSticker("tattoo_3.png", null);
        // Rotation, opacity and colour type change after creation, so the copy must take them from
        // the live sticker rather than from the info it was built with.
        sticker.setRotation(30f);
        sticker.setAlphaProg(128);
        sticker.setColorType("white");

        // Child 2 is clicked as the duplicate button; the listener then builds the copy from
        // getComponentInfo.
        sticker.getChildAt(2).performClick();
        StickerView copy = copies.get(0);
        assertEquals("tattoo_3.png", copy.getResId());
        assertEquals(30f, copy.getRotation(), 0f);
        assertEquals(128, copy.getAlphaProg());
        assertEquals("white", copy.getColorType());
        assertEquals(sticker.getX(), copy.getX(), 0f);
        // The mesh point arrays of original and copy match value for value.
        assertTrue(java.util.Arrays.equals(sticker.meshView.getMeshArray(), copy.meshView.getMeshArray()));

        // Child 4 is clicked as delete; onDelete fires at once, while removal waits for the
        // fade-out.
        sticker.getChildAt(4).performClick();
        // The copy loads its asset again by id, hence the second load entry.
        assertEquals(List.of("load tattoo_3.png", "duplicate", "load tattoo_3.png", "delete"), calls);
        // the frames of the fade-out, which end by taking the sticker off its parent
        Animation fade = sticker.meshView.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Frames are stepped by hand from the current animation time instead of waiting for real
        // time to pass.
        fade.getTransformation(now, new Transformation());
        assertSame(container, sticker.getParent());
        fade.getTransformation(now + fade.getDuration(), new Transformation());
        assertEquals(-1, container.indexOfChild(sticker));
        // Removing the original leaves the copy in the container.
        assertSame(container, copy.getParent());
    }

    @Test
    public void draggingAnAnchorBendsTheMesh() {
        StickerView sticker = addSticker("", solid(Color.RED));
        MeshEditView mesh = sticker.meshView;
        // setMode(true) enters editing with the bending tool active, which getCheckMode reports as
        // true; toggleMode switches to the eraser in later tests.
        sticker.setMode(true);
        assertTrue(sticker.getCheckMode());
        // Cloned so the values from before the drag are kept whatever the view does to its own
        // array.
        float[] before = mesh.getMeshArray().clone();
        // anchors holds mesh-array indices in x, y pairs; pair 4, entries 8 and 9, is the centre
        // of a 3x3 grid, at x 100 in the 200 px view.
        int[] anchors = mesh.getAnchorIndexArray();
        // the middle anchor of the 3x3 set
        float ax = before[anchors[8]];
        float ay = before[anchors[9]];
        assertEquals(100f, ax, 0.01f);

        touch(mesh, MotionEvent.ACTION_DOWN, ax, ay);
        touch(mesh, MotionEvent.ACTION_MOVE, ax + 15, ay + 10);
        touch(mesh, MotionEvent.ACTION_UP, ax + 15, ay + 10);

        float[] after = mesh.getMeshArray();
        // The dragged anchor follows the finger by exactly the move offset.
        assertEquals(ax + 15, after[anchors[8]], 0.01f);
        assertEquals(ay + 10, after[anchors[9]], 0.01f);
        // the border stays where it was
        assertEquals(before[0], after[0], 0.01f);
    }

    @Test
    public void bendingAgainAfterAVisitToTheEraserKeepsTheErasedBandOnTheArt() {
        StickerView sticker = addSticker("", solid(Color.RED));
        MeshEditView mesh = sticker.meshView;
        sticker.setMode(true);
        // toggleMode switches from bending to the eraser.
        sticker.toggleMode();
        draw(mesh);
        // Erases a horizontal band along y 100 from x 60 to 140, across the middle anchor.
        touch(mesh, MotionEvent.ACTION_DOWN, 60, 100);
        touch(mesh, MotionEvent.ACTION_MOVE, 140, 100);
        touch(mesh, MotionEvent.ACTION_UP, 140, 100);
        // Back to bending; the middle anchor is read afresh from the mesh.
        sticker.toggleMode();
        int[] anchors = mesh.getAnchorIndexArray();
        float ax = mesh.getMeshArray()[anchors[8]];
        float ay = mesh.getMeshArray()[anchors[9]];

        touch(mesh, MotionEvent.ACTION_DOWN, ax, ay);
        // Drags the middle anchor 20 px down, bending the erased band with it.
        touch(mesh, MotionEvent.ACTION_MOVE, ax, ay + 20);
        touch(mesh, MotionEvent.ACTION_UP, ax, ay + 20);
        draw(mesh);
        // to the eraser and back without a stroke, then bend on
        sticker.toggleMode();
        sticker.toggleMode();
        // Another 10 px down from where the anchor now sits, 30 in all.
        touch(mesh, MotionEvent.ACTION_DOWN, ax, ay + 20);
        touch(mesh, MotionEvent.ACTION_MOVE, ax, ay + 30);
        touch(mesh, MotionEvent.ACTION_UP, ax, ay + 30);

        // the band, bent down by both drags, and the art above it that it left
        Bitmap shown = draw(mesh);
        // Pixel (90, 129) lies in the band after its drops of 20 and 10 and must stay transparent,
        // while (90, 110), which the band has moved away from, must show red art.
        assertEquals(0, Color.alpha(shown.getPixel(90, 129)));
        assertEquals(Color.RED, shown.getPixel(90, 110));
    }

    @Test
    public void eraseClearsPixelsShowsTheMagnifierAndUndoRedoStepThroughStrokes() {
        StickerView sticker = addSticker("", solid(Color.RED));
        MeshEditView mesh = sticker.meshView;
        sticker.setMode(true);
        // toggleMode takes the sticker from bending to the eraser, so getCheckMode turns false.
        sticker.toggleMode();
        assertTrue(!sticker.getCheckMode());
        draw(mesh);

        touch(mesh, MotionEvent.ACTION_DOWN, 75, 100);
        assertEquals(View.VISIBLE, shaderView.getVisibility());
        // a touch near the left edge puts the lens on the right; it shows the touched spot
        Bitmap lens = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        shaderView.draw(new Canvas(lens));
        // In this test's display 75 dp is 75 px, so the lens centre is 75 px in from the right
        // edge and 75 px from the top; 20 px below it shows red art, and the same spot on the left
        // side stays empty.
        int right = activity.getResources().getDisplayMetrics().widthPixels - 75;
        assertEquals(Color.RED, lens.getPixel(right, 75 + 20));
        assertEquals(0, lens.getPixel(75, 75 + 20));
        // The stroke runs from x 75 to 125 along y 100; lifting the finger hides the lens.
        touch(mesh, MotionEvent.ACTION_MOVE, 125, 100);
        touch(mesh, MotionEvent.ACTION_UP, 125, 100);
        assertEquals(View.INVISIBLE, shaderView.getVisibility());

        // (100, 100) lies on the stroke and is cleared; (100, 130), 30 px below it, stays red,
        // outside the brush.
        assertEquals(0, Color.alpha(draw(mesh).getPixel(100, 100)));
        assertEquals(Color.RED, draw(mesh).getPixel(100, 130));

        // Undo brings back the pixels of the last stroke.
        sticker.undo();
        draw(mesh);
        assertEquals(Color.RED, draw(mesh).getPixel(100, 100));

        // Redo clears the same stroke again.
        sticker.redo();
        assertEquals(0, Color.alpha(draw(mesh).getPixel(100, 100)));

        // leaving edit mode keeps the erased stroke
        sticker.setMode(false);
        assertEquals(0, Color.alpha(draw(mesh).getPixel(100, 100)));
        assertEquals(Color.RED, draw(mesh).getPixel(100, 130));
    }

    @Test
    public void colourPaintsDarkArtAndOpacityFadesIt() {
        StickerView sticker = addSticker("", solid(Color.BLACK));

        // The black art is painted in the chosen colour, so the pixel reads back exactly red.
        sticker.setColor(Color.RED);
        assertEquals(Color.RED, draw(sticker.meshView).getPixel(100, 100));

        // Opacity 128 of 255 halves alpha while red stays at full; getPixel returns
        // unpremultiplied values, and a tolerance of 1 covers rounding.
        sticker.setAlphaProg(128);
        int pixel = draw(sticker.meshView).getPixel(100, 100);
        assertEquals(128, Color.alpha(pixel), 1);
        assertEquals(255, Color.red(pixel), 1);
    }

    @Test
    public void hueTurnsTheColourOfTheArt() {
        StickerView sticker = addSticker("", solid(Color.RED));
        assertEquals(Color.RED, draw(sticker.meshView).getPixel(100, 100));

        // A hue setting of 120 turns the red art toward green, so green must exceed twice the red;
        // the pixel's hex is the failure message.
        sticker.setHueProg(120);

        int pixel = draw(sticker.meshView).getPixel(100, 100);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 2 * Color.red(pixel));
        assertEquals(120, sticker.getHueProg());
    }
}
