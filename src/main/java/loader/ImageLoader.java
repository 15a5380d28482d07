package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.torrolin.tattoomyphoto.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo the editor works on and makes the watermark that unpaid pictures carry.
 */
public class ImageLoader {

    /** Longest side a photo is decoded at; larger photos are subsampled. */
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the photo upright and crops it to the crop screen's points, "left,top,right,bottom"
     * as fractions (0 to 1) of the upright photo's width and height. Null or empty points keep the
     * whole photo. Null when the photo cannot be read.
     */
    public static Bitmap loadUriBitmap(Uri uri, String cropPoints, Context context) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) return null;

        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        if (cropPoints == null || cropPoints.trim().isEmpty()) return bitmap;
        String[] parts = cropPoints.trim().split("\\s*,\\s*");
        if (parts.length != 4) {
            throw new IllegalArgumentException("crop points must be left,top,right,bottom: " + cropPoints);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = Math.max(0, Math.round(Float.parseFloat(parts[0]) * width));
        int top = Math.max(0, Math.round(Float.parseFloat(parts[1]) * height));
        int right = Math.min(width, Math.round(Float.parseFloat(parts[2]) * width));
        int bottom = Math.min(height, Math.round(Float.parseFloat(parts[3]) * height));
        if (right <= left || bottom <= top) {
            throw new IllegalArgumentException("crop points enclose no part of the photo: " + cropPoints);
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * The app's name on a dark band, a third of the picture's width (times scale) wide.
     */
    public static Bitmap createWatermark(Context context, int width, float scale) {
        int markWidth = Math.max(1, Math.round(width * scale / 3f));
        int markHeight = Math.max(1, markWidth / 4);
        Bitmap mark = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mark);
        Paint band = new Paint(Paint.ANTI_ALIAS_FLAG);
        band.setColor(Color.argb(150, 0, 0, 0));
        canvas.drawRoundRect(new RectF(0, 0, markWidth, markHeight), markHeight / 4f, markHeight / 4f, band);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        String name = context.getString(R.string.app_name);
        text.setTextSize(markHeight * 0.55f);
        float textWidth = text.measureText(name);
        if (textWidth > markWidth * 0.9f) text.setTextSize(text.getTextSize() * markWidth * 0.9f / textWidth);
        canvas.drawText(name, markWidth / 2f, markHeight / 2f - (text.descent() + text.ascent()) / 2f, text);
        return mark;
    }

    /**
     * Draws the watermark into the picture's bottom-right corner, inset as on screen, and returns
     * the marked picture.
     */
    public static Bitmap applyWatermark(Context context, Bitmap capture, Bitmap watermark) {
        Bitmap marked = capture.isMutable() ? capture : capture.copy(Bitmap.Config.ARGB_8888, true);
        float margin = context.getResources().getDimension(R.dimen.pir_watermark_margin);
        Canvas canvas = new Canvas(marked);
        canvas.drawBitmap(watermark, marked.getWidth() - watermark.getWidth() - margin,
                marked.getHeight() - watermark.getHeight() - margin, null);
        return marked;
    }
}
