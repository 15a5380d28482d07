/*
 * Colour picker that reads pixels from a screen-fitted copy of TattooActivity.sharedBitmap and
 * hands the choice back to its caller. onCreate reads the caller's way, position and starting
 * colour, then scales the shared bitmap to the display area below the header. It sizes the
 * ImageView to that scaled bitmap, so touch coordinates index its pixels. Touch events update
 * pickedColor and the preview until Done or Back ends the screen.
 */
package com.torrolin.tattoomyphoto.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.media2.ImageUtils;

import com.torrolin.tattoomyphoto.R;

/**
 * Lets the user tap or drag over a scaled copy of TattooActivity.sharedBitmap to pick a pixel
 * colour. Both ways out return RESULT_OK with "pixel", "way" and "visiblePosition".
 */
public class PickColorImageActivity extends Activity {

    /**
     * touchX/touchY are view coordinates from the latest event; displayWidth/displayHeight bound
     * the scaled bitmap.
     */
    float touchX, touchY, displayWidth, displayHeight;
    Bitmap baseBitmap;
    private long lastClickTime = 0;
    /**
     * The white default is replaced in onCreate by the "color" extra, which becomes 0 when the
     * caller sends none.
     */
    int pickedColor = Color.WHITE;
    int visiblePosition = 0;
    /**
     * Echoed back unchanged in both results; it is null if the caller supplied no "way" extra.
     */
    String way = "";

    /**
     * Only the Done button uses this 1.5 second throttle; touches and Back are not limited.
     */
    private boolean isClickAllowed() {
        long current = SystemClock.elapsedRealtime();
        if (current - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Back always reports pixel 0, not pickedColor, so the caller cannot tell a back exit from
        // a colour of value 0 by pixel alone.
        returnIntent.putExtra("pixel", 0);
        returnIntent.putExtra("way", way);
        returnIntent.putExtra("visiblePosition", visiblePosition);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_color);

        way = getIntent().getStringExtra("way");
        // The position is read from "visiPosition" but returned under "visiblePosition".
        visiblePosition = getIntent().getIntExtra("visiPosition", 0);
        pickedColor = getIntent().getIntExtra("color", 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        // Subtracting the header height in pixels keeps the image below the header, e.g. 1920 px
        // tall with a 168 px header gives 1752 px of height.
        displayHeight = metrics.heightPixels - getResources().getDimension(R.dimen.picker_header_height);

        final ImageView imgbase = findViewById(R.id.img_base);
        // Without a shared bitmap the screen toasts and finishes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        if (TattooActivity.sharedBitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        baseBitmap = ImageUtils.scaleBitmap(TattooActivity.sharedBitmap, (int) displayWidth, (int) displayHeight);
        // The view takes the scaled bitmap's exact size, so a touch at (x, y) in the view reads
        // bitmap pixel (x, y).
        imgbase.getLayoutParams().width = baseBitmap.getWidth();
        imgbase.getLayoutParams().height = baseBitmap.getHeight();
        imgbase.setImageBitmap(baseBitmap);
        final ImageView colorPreview = findViewById(R.id.img_putcolor);
        colorPreview.setBackgroundColor(pickedColor);

        final ImageView imgDone = findViewById(R.id.img_done);
        ImageView imgBack = findViewById(R.id.img_back);

        imgbase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            // getPixel throws when x or y falls outside the bitmap, as when a drag
                            // leaves the image; the catch keeps the last colour.
                            pickedColor = baseBitmap.getPixel((int) touchX, (int) touchY);
                            colorPreview.setBackgroundColor(pickedColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            pickedColor = baseBitmap.getPixel((int) touchX, (int) touchY);
                            colorPreview.setBackgroundColor(pickedColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;
                }
                // Returning true consumes ACTION_DOWN so the view keeps receiving the ACTION_MOVE
                // events of the drag.
                return true;

            }
        });

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {


                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("pixel", pickedColor);
                    returnIntent.putExtra("way", way);
                    returnIntent.putExtra("visiblePosition", visiblePosition);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow takes the same path as the back key, returning pixel 0.
                onBackPressed();
            }
        });
    }

}
