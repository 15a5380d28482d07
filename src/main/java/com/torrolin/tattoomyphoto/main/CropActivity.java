package com.torrolin.tattoomyphoto.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.torrolin.tattoomyphoto.R;

import java.util.Locale;

import app.media2.ImageUtils;

/**
 * Shows the image of the Intent's data Uri with a crop frame that the user drags. The crop button
 * returns RESULT_OK with the same Uri as data and the String extra "imageCropPoints"; back returns
 * nothing. An image that cannot be read is answered with RESULT_OK and no data.
 *
 * "imageCropPoints" is "left,top,right,bottom": the frame's edges as fractions (0 to 1, '.' as the
 * decimal mark) of the width and height of the upright image, for example "0.1000,0.2500,0.9000,1.0000".
 */
public class CropActivity extends Activity {

    /** Longest side, in pixels, of the picture shown while cropping. */
    private static final int PREVIEW_SIZE = 1280;

    private Uri imageUri;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);

        imageUri = getIntent().getData();
        Bitmap bitmap = imageUri == null ? null : ImageUtils.decodeBitmap(this, imageUri, PREVIEW_SIZE);
        if (bitmap == null) {
            // No picture to crop: an answer without data makes the caller show its error dialog.
            Intent result = new Intent();
            result.putExtra("imageCropPoints", (String) null);
            setResult(RESULT_OK, result);
            finish();
            return;
        }

        cropView = findViewById(R.id.crop_view);
        cropView.setImageBitmap(bitmap);

        findViewById(R.id.crop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.setData(imageUri);
                result.putExtra("imageCropPoints", cropView.getCropPoints());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /** Draws the picture fitted to the view and the crop frame; a corner drag resizes, a drag inside moves. */
    public static class CropView extends View {

        private static final float MIN_SIZE = 0.1f;

        private Bitmap bitmap;
        /** The frame in fractions of the picture. */
        private final RectF crop = new RectF(0f, 0f, 1f, 1f);
        /** Where the picture is drawn, in view pixels. */
        private final RectF imageRect = new RectF();
        private final RectF frameRect = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        private final float touchRadius;

        /** 0 to 3: corner (left-top, right-top, right-bottom, left-bottom); 4: the whole frame; -1: none. */
        private int dragging = -1;
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = context.getResources().getDisplayMetrics().density;
            touchRadius = 24 * density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * density);
            framePaint.setColor(context.getResources().getColor(R.color.photo_frame));
            shadePaint.setColor(context.getResources().getColor(R.color.photo_shade));
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }

        public String getCropPoints() {
            return String.format(Locale.US, "%.4f,%.4f,%.4f,%.4f", crop.left, crop.top, crop.right, crop.bottom);
        }

        private void updateRects() {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            frameRect.set(imageRect.left + crop.left * w, imageRect.top + crop.top * h,
                    imageRect.left + crop.right * w, imageRect.top + crop.bottom * h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
            updateRects();
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, shadePaint);
            canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, shadePaint);
            canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, shadePaint);
            canvas.drawRect(frameRect, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) return false;
            updateRects();
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = -1;
                    float[][] corners = {{frameRect.left, frameRect.top}, {frameRect.right, frameRect.top},
                            {frameRect.right, frameRect.bottom}, {frameRect.left, frameRect.bottom}};
                    for (int i = 0; i < 4 && dragging < 0; i++) {
                        if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) dragging = i;
                    }
                    if (dragging < 0 && frameRect.contains(x, y)) dragging = 4;
                    lastX = x;
                    lastY = y;
                    return dragging >= 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragging < 0) return false;
                    moveBy((x - lastX) / imageRect.width(), (y - lastY) / imageRect.height());
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = -1;
                    return true;
            }
            return false;
        }

        /** Moves the dragged corner or the whole frame, keeping it inside the picture and at least MIN_SIZE wide and high. */
        private void moveBy(float dx, float dy) {
            if (dragging == 4) {
                dx = Math.max(-crop.left, Math.min(1f - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(1f - crop.bottom, dy));
                crop.offset(dx, dy);
                return;
            }
            if (dragging == 0 || dragging == 3) crop.left = Math.max(0f, Math.min(crop.right - MIN_SIZE, crop.left + dx));
            else crop.right = Math.min(1f, Math.max(crop.left + MIN_SIZE, crop.right + dx));
            if (dragging == 0 || dragging == 1) crop.top = Math.max(0f, Math.min(crop.bottom - MIN_SIZE, crop.top + dy));
            else crop.bottom = Math.min(1f, Math.max(crop.top + MIN_SIZE, crop.bottom + dy));
        }
    }
}
