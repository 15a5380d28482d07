/*
 * Writes a small three-colour PNG to the cache and checks three parts of ImageLoader: cropping by
 * fractional edges, refusing a point string that is not four values, and placing a watermark in
 * the bottom-right corner of a white capture.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A 100x80 photo: red left half, blue right half, green bottom-right quarter. */
    private Uri writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 50, 80, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(50, 0, 100, 80, paint);
        paint.setColor(Color.GREEN);
        // Green is drawn after blue, so it covers the bottom of the right half: red left half,
        // blue top-right quarter, green bottom-right quarter.
        canvas.drawRect(50, 40, 100, 80, paint);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void cropsThePhotoToTheFractionsOfTheCropPoints() throws Exception {
        // The points read as left, top, right, bottom fractions: 0.5 x 100 = 50 to 100 wide and 0
        // to 0.75 x 80 = 60 high, giving 50x60. Cropped (10, 10) is source (60, 10), blue; cropped
        // (10, 50) is source (60, 50), green since 50 >= 40.
        Bitmap cropped = ImageLoader.loadUriBitmap(writePhoto(), "0.5,0,1,0.75", context);

        assertEquals(50, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(10, 10));
        assertEquals(Color.GREEN, cropped.getPixel(10, 50));
    }

    @Test
    public void refusesPointsThatAreNotFourEdges() throws Exception {
        Uri photo = writePhoto();
        // Only IllegalArgumentException passes; a normal return reaches fail(), and any other
        // exception fails the test too.
        try {
            ImageLoader.loadUriBitmap(photo, "0.1,0.2,0.3", context);
            fail("three edges were accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void watermarkLandsInTheBottomRightCorner() {
        Bitmap capture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        capture.eraseColor(Color.WHITE);
        Bitmap mark = ImageLoader.createWatermark(context, 300, 1.0f);
        Bitmap marked = ImageLoader.applyWatermark(context, capture, mark);

        int margin = Math.round(context.getResources().getDimension(com.torrolin.tattoomyphoto.R.dimen.pir_watermark_margin));
        // For a 300 px capture at scale 1.0 the mark is 100 px wide, a third of the width.
        assertEquals(100, mark.getWidth());
        assertEquals(Color.WHITE, marked.getPixel(5, 5));
        // The probe sits 2 px left of the right margin and half the mark's height above the bottom
        // margin, inside the mark; the top-left pixel and a point halfway into the corner margin
        // must stay white.
        int x = 300 - margin - 2, y = 200 - margin - mark.getHeight() / 2;
        assertNotEquals(Color.WHITE, marked.getPixel(x, y));
        assertEquals(Color.WHITE, marked.getPixel(300 - margin / 2, 200 - margin / 2));
    }
}
