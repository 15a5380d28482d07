/*
 * Runs the photo editor in which sticker images are laid over a chosen background photo, adjusted
 * one at a time, and saved as a PNG. onCreate binds the views and builds the tab pagers, color
 * palette, arrow buttons and tutorial, then decodes the background from the intent's data on a
 * worker thread. mainLayout is sized to that bitmap, so sticker positions and the erase crop are
 * in the bitmap's own pixels. Each sticker is a StickerView child of stickerContainer; most
 * controls act on the first child whose border is visible, and the undo, redo, erase and done
 * actions act on the one that is also in edit sticker mode. The text editor, color sampler, photo
 * picker, cropper and premium screens are started for results, and onActivityResult routes those
 * results by request code.
 */
package com.torrolin.tattoomyphoto.main;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.constant.SimpleFontButton;
import com.torrolin.tattoomyphoto.textautofit.AutoResizeTextView;
import com.torrolin.tattoomyphoto.textautofit.TextEditActivity;

import app.events.AssetDecryptor;
import color.ColorChangeListener;
import app.gallery.StyleCategoryPagerAdapter;
import app.gallery.TattooCategoryPagerAdapter;
import app.gallery.TattooListAdapter;
import loader.ImageLoader;
import app.media2.ImageUtils;
import app.media2.MediaStoreUtils;
import app.mediapicker.PhotoPicker;
import panel.GestureListener;
import panel.SlidingPanelController;
import pickerbuilder.AspectRatio;
import pickerbuilder.PickerBuilder;
import picker.config.PickerConfig;
import shader.ShaderView;
import app.sticker.ComponentInfo;
import app.sticker.StickerView;
import tutorial.TutorialCallback;
import tutorial.TutorialHelper;
import tutorial.TutorialListener;
import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;
import app.font.FontLoader;
import utils.RepeatTouchListener;

import java.io.Serializable;
import java.util.ArrayList;

import tattoo.TattooFragment;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TattooActivity extends AppCompatActivity implements OnClickListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerListener, GestureListener, TutorialListener, TutorialCallback, AssetDecryptor {

    /** The Pictures folder that saved pictures go into; "my creations" lists it. */
    static final String SAVE_FOLDER = "Tattoo My Photo";
    /** The editor's preferences (NEED_TO_SHOW_TUTORIAL). */
    static final String PREFS = "TattooMyPhotoPref";
    /**
     * Static, so another activity can read it. The btn_piclColorS case puts a capture of
     * mainLayout here before starting PickColorImageActivity, and a text editor result (request
     * 908) adds it as a new sticker when it is non-null.
     */
    public static Bitmap sharedBitmap;

    /**
     * The alpha bar sets the selected sticker's opacity, the hue bar recolours it in "colored"
     * mode, and the brush bar sets the eraser size, which is held between 5 and 40 by bindViews
     * and onProgressChanged.
     */
    private SeekBar alphaSeekBar, hueSeekBar, brushSeekBar;

    private FrameLayout panelContainer;

    private LinearLayout footerMain, footerSticker;
    /**
     * bgDrawableName is one of the text editor settings. stickerTag and stickerName hold the
     * sticker that waits to be added, so that a reward result (request 1111) can still apply it
     * later through onStickerApplied.
     */
    String bgDrawableName, stickerTag, stickerName;

    ImageView backgroundImage;

    PagerSlidingTabStrip tattooTabs, peircingTabs;

    private ViewPager tattooPager, peircingPager;

    StyleCategoryPagerAdapter styleAdapter;

    TattooCategoryPagerAdapter piercingAdapter;

    private Typeface typeface;

    ImageButton doneButton;

    private Button layControlsButton;

    SimpleFontButton adjustButton;

    LinearLayout undoRedoLayout;
    private LineColorPicker colorPicker;


    private RelativeLayout yourTattooLayout, tattooLayout, peircingLayout, textTattooLayout, touchRemoveLayout;

    public SlidingPanelController panelController;

    RelativeLayout mainLayout;

    private RelativeLayout watermarkLayout;

    RelativeLayout eraseLayout;

    private ImageView watermarkImage;

    RelativeLayout editStickerLayout;

    private ImageView helpButton;

    RelativeLayout colorLayout, opacityLayout;

    private AutoResizeTextView watermarkText;

    RelativeLayout controlsLayout;

    private AnimatorSet outAnimation, inAnimation;

    RelativeLayout tattooPagerLayout, peircingPagerLayout;

    FrameLayout stickerContainer;

    LinearLayout opacityControls;

    private ShaderView shaderView;

    LinearLayout stickerControls;

    private TutorialHelper tutorialHelper;

    LinearLayout colorControls;

    private SharedPreferences prefs;

    /**
     * Text settings that openTextEditor sends to TextEditActivity and that a 908 result replaces.
     * currentColor is the selected sticker's color; the line picker, the AmbilWarna dialog and the
     * color sampler all read it.
     */
    int textColor, shadowColor, textAlpha, bgAlpha, bgColor, currentColor;

    /**
     * Passed to the RepeatTouchListener of each of the four arrow buttons in onCreate; the
     * constructor sets them to 200 and 25.
     */
    int initialDelay, repeatInterval;

    int shadowProgress;

    /**
     * One entry per footer tab. highlightTab matches entries by the icon's view id, and index 3 is
     * the edit tab, whose icon switches between edit and edit_dark.
     */
    private ImageView[] tabIcons;

    /**
     * screenHeight is the display height minus the header and footer heights, and the background
     * bitmap is scaled against this area.
     */
    float screenWidth, screenHeight;

    private TextView[] tabLabels;

    /**
     * Written on the save thread, then read by the dismiss listener in saveImage and by
     * onOpenShare, which needs its uri.
     */
    private MediaStoreUtils.SaveResult saveResult;

    /**
     * False while the watermark image is the view that animates out next; toggleWatermarkAnimation
     * flips it on each call.
     */
    private boolean watermarkFlipped;

    /**
     * Request code for CropActivity, which a photo picker result (request 1911) starts.
     */
    private final int cropRequestCode = 1913;

    boolean showWatermark;

    /**
     * SystemClock.elapsedRealtime of the last click that isClickAllowed accepted.
     */
    private long lastClickTime = 0;

    float rotation;


    String fontName;

    private String errorTrace;

    RelativeLayout stickerSelectLayout;

    RelativeLayout stickerMainLayout;

    private TMPApplication app;

    /**
     * The background as scaled in loadBackgroundImage; updateCroppedImage cuts the erase reference
     * from it, so it has to be loaded before erase mode is entered.
     */
    private Bitmap sourceBitmap = null;

    /**
     * watermarkBitmap is built once per background and reused by saveImage; captureBitmap lives
     * only during one save; loadedBitmap is the result of loadColoredImage.
     */
    Bitmap watermarkBitmap, captureBitmap = null, loadedBitmap = null;

    /**
     * The text editor starts with black text, a white shadow at progress 0, text alpha 100, a
     * transparent background and no rotation. Four tab slots match the four footer tabs.
     */
    public TattooActivity() {
        lastClickTime = 0;
        fontName = "defaultfont.ttf";
        bgDrawableName = "0";
        textColor = Color.parseColor("#000000");
        shadowColor = Color.parseColor("#ffffff");
        shadowProgress = 0;
        textAlpha = 100;
        bgAlpha = 0;
        bgColor = Color.parseColor("#000000");
        rotation = 0.0f;
        initialDelay = 200;
        repeatInterval = 25;
        currentColor = Color.parseColor("#ffffff");
        tabIcons = new ImageView[4];
        tabLabels = new TextView[4];
        watermarkFlipped = false;
        showWatermark = true;
    }

    /**
     * Shows the sticker footer, clears any selection and adds a new StickerView, centred in
     * mainLayout and selected, whose ComponentInfo carries the given name and bitmap with
     * stickerTag, full alpha and scale 1. onStickerApplied passes a null bitmap and relies on the
     * name and tag instead.
     */
    private void addSticker(String stickerName, Bitmap bitmap) {
        if (stickerMainLayout.getVisibility() == View.GONE) {
            footerMain.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.VISIBLE);
            footerSticker.setVisibility(View.VISIBLE);
        }
        clearSelection();
        // Runs after clearSelection, so the hue listener finds no selected sticker to change.
        hueSeekBar.setProgress(1);
        ComponentInfo info = new ComponentInfo();
        // The side is mesh_container_width unless that exceeds the shorter side of mainLayout, in
        // which case it is 75% of that side. Example: mainLayout 600x900 and a dimension of 800
        // give min 600 and a side of 450.
        int dimension = (int) getResources().getDimension(R.dimen.mesh_container_width);
        int minimumBoundary = Math.min(mainLayout.getWidth(), mainLayout.getHeight());
        if (dimension > minimumBoundary) dimension = (int) (minimumBoundary * 0.75f);

        // Centres the square: with the example above, X is 300 - 225 = 75 and Y is 450 - 225 =
        // 225.
        info.setPosX((mainLayout.getWidth() / 2) - (dimension / 2));
        info.setPosY((mainLayout.getHeight() / 2) - (dimension / 2));
        info.setWidth(dimension);
        info.setHeight(dimension);
        info.setRotation(0.0f);
        info.setText(stickerName);
        info.setBitmap(bitmap);
        // stickerTag has to be set before this call: loaded images use "colored", and catalogue
        // stickers use the data passed to onStickerApplied.
        info.setTag(stickerTag);
        info.setType("STICKER");
        info.setAlpha(255);
        info.setColor(Color.WHITE);
        info.setExtraText("");
        info.setHue(hueSeekBar.getProgress());
        info.setFilePath(null);
        info.setCoordinates("0,0");
        info.setScale(1.0f);
        final float thickness = getResources().getDimension(R.dimen.mesh_margin);
        info.setBorderStroke(thickness);
        info.setTextureBitmap(null);


        // The new view reports its gestures back to this activity; setMainSize gives it the
        // mainLayout bounds, and loadComponentInfo builds it from the info above.
        StickerView stickerView = new StickerView(this);
        stickerView.setStickerListener(this);
        stickerView.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
        stickerView.loadComponentInfo(info, true);
        stickerView.setId(View.generateViewId());

        if (stickerContainer != null) {
            stickerContainer.addView(stickerView);
        }
        // A visible border is what every selection search in this class looks for, so this makes
        // the new sticker the selected one.
        stickerView.setBorderVisibility(true);
        stickerView.setShaderView(shaderView);
        // "visible" does not hide the other borders; clearSelection above has already done that.
        // The call then syncs the seek bars and picker to the new sticker.
        updateControlsFor(stickerView, "visible");
        onGestureUp(stickerView);

    } //Add Sticker In Image

    /**
     * Cuts the part of the background under the sticker's zoomed bounds and hands it, scaled to
     * the sticker's unscaled size, to setUserCropBitmap; the btn_opation case calls it on entering
     * erase mode. Because mainLayout is sized to sourceBitmap, view coordinates can be used as
     * bitmap pixels here.
     */
    private void updateCroppedImage(View selectedView) {

        float width = selectedView.getWidth();
        float height = selectedView.getHeight();

        StickerView stickerView = (StickerView) selectedView;
        float zoomedWidth = width * stickerView.getScaleX();
        float zoomedHeight = height * stickerView.getScaleY();
        // Scaling about the centre grows the view by half the extra size on each side. Example:
        // width 200, scaleX 1.5, x 100 gives zoomedWidth 300 and left 100 - 50 = 50.
        float left = selectedView.getX() - (zoomedWidth - selectedView.getWidth()) / 2.0f;
        float top = selectedView.getY() - (zoomedHeight - selectedView.getHeight()) / 2.0f;

        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();


        float cropXPos = left;
        float cropYPos = top;
        float cropWidth = zoomedWidth;
        float cropHeight = zoomedHeight;

        // Edges past the left or top of the background are moved to 0; the shift is made up later
        // by pivotLeft and pivotTop.
        if (left < 0) {
            cropXPos = 0;
            cropWidth += cropXPos;
        }
        if (top < 0) {
            cropYPos = 0;
            cropHeight += cropYPos;
        }
        // Clamps at the right and bottom. Example: bitmap width 1000, cropXPos 900 and cropWidth
        // 300 give cropWidth 100.
        if (cropXPos + cropWidth > bitmapWidth) {
            cropWidth = bitmapWidth - cropXPos;
        }
        if (cropYPos + cropHeight > bitmapHeight) {
            cropHeight = bitmapHeight - cropYPos;
        }

        // The canvas always has the full zoomed size. The in-bitmap part is drawn at its offset,
        // so the area outside the background stays transparent. Example: left -40 gives
        // cropXPos 0 and pivotLeft 40.
        Bitmap croppedBitmap = Bitmap.createBitmap(Math.round(zoomedWidth), Math.round(zoomedHeight), Bitmap.Config.ARGB_8888);
        Bitmap visiblePart = Bitmap.createBitmap(sourceBitmap, Math.round(cropXPos), Math.round(cropYPos), Math.round(cropWidth),
                Math.round(cropHeight));
        float pivotLeft = cropXPos - left;
        float pivotTop = cropYPos - top;

        Canvas canvas = new Canvas(croppedBitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(visiblePart, pivotLeft, pivotTop, paint);

        visiblePart.recycle();

        // Brings the zoomed-size crop back to the view's own size, so with the earlier example 300
        // wide becomes 200.
        croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, selectedView.getWidth(), selectedView.getHeight(), true);

        if (croppedBitmap != null) {
            stickerView.setUserCropBitmap(croppedBitmap);
        }

    }

    /**
     * Used for a crop result: decodes the image on a worker thread with its crop points and, once
     * the wait dialog closes, adds it as a "colored" sticker scaled against mainLayout, or shows
     * an error dialog if decoding produced nothing.
     */
    private void loadColoredImage(Uri path, String lineColorPoints) {

        // Cleared first so that a failed load cannot add the bitmap left from an earlier one.
        loadedBitmap = null;
        final ProgressDialog progressDialog = new ProgressDialog(TattooActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    loadedBitmap = ImageLoader.loadUriBitmap(path, lineColorPoints, TattooActivity.this);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                // Called off the main thread; Dialog posts the dismissal to the main thread, which
                // is still inside this method, so the listener set below is in place and runs
                // where views may be changed.
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loadedBitmap != null) {
                    // Scaled with ImageUtils.scaleBitmap against mainLayout's current width and
                    // height before becoming a sticker.
                    loadedBitmap = ImageUtils.scaleBitmap(loadedBitmap, mainLayout.getWidth(), mainLayout.getHeight());
                    stickerTag = "colored";
                    addSticker("", loadedBitmap);
                } else {
                    showErrorDialog(getResources().getString(R.string.error_txt));
                }
            }
        });
    }

    /**
     * Decodes the background on a worker thread, then on the main thread scales it to the screen
     * area, sizes mainLayout to it, shows it, adds the ShaderView and, for non-subscribers, sets
     * up the watermark and its animation loop. A failed decode shows an error whose only button
     * closes the activity.
     */
    private void loadBackgroundImage(Uri path, String lineColorPoints) {

        final ProgressDialog progressDialog = new ProgressDialog(TattooActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    sourceBitmap = ImageLoader.loadUriBitmap(path, lineColorPoints, TattooActivity.this);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sourceBitmap != null) {
                    // Scaled against screenWidth and the screenHeight left after header and
                    // footer.
                    sourceBitmap = ImageUtils.scaleBitmap(sourceBitmap, (int) screenWidth, (int) screenHeight);

                    // mainLayout takes the bitmap's exact size, which keeps sticker coordinates,
                    // the erase crop and the saved capture in bitmap pixels.
                    mainLayout.getLayoutParams().width = sourceBitmap.getWidth();
                    mainLayout.getLayoutParams().height = sourceBitmap.getHeight();

                    mainLayout.postInvalidate();
                    mainLayout.requestLayout();

                    backgroundImage.setImageBitmap(sourceBitmap);
                    // Any stickers already present get the new bounds.
                    resizeStickers(sourceBitmap.getWidth(), sourceBitmap.getHeight());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchRemoveLayout.getLayoutParams();

                    // A full-size ShaderView is added over touchRemoveLayout; addSticker hands it
                    // to each new sticker, and setEditMode hides it when editing ends.
                    shaderView = new ShaderView(TattooActivity.this);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    shaderView.setLayoutParams(params2);
                    touchRemoveLayout.addView(shaderView);

                    if (showWatermark) {

                        // The watermark is built for the bitmap's width and kept for saveImage,
                        // which applies it to the capture.
                        watermarkBitmap = ImageLoader.createWatermark(TattooActivity.this, sourceBitmap.getWidth(), 1.0f);

                        watermarkImage.setImageBitmap(watermarkBitmap);
                        watermarkLayout.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
                        watermarkLayout.setLayoutParams(rlp);
                        // Places the watermark at the bottom-right with pir_watermark_margin on
                        // both sides. Example: bitmap width 1080, watermark width 300 and margin
                        // 16 give x = 764.
                        watermarkLayout.setX(sourceBitmap.getWidth() - watermarkBitmap.getWidth() - getResources().getDimension(R.dimen.pir_watermark_margin));
                        watermarkLayout.setY(sourceBitmap.getHeight() - watermarkBitmap.getHeight() - getResources().getDimension(R.dimen.pir_watermark_margin));
                        watermarkText.setText(getResources().getString(R.string.tap_to_remove));

                        // The end listener on inAnimation waits 1000 ms and flips again, so the
                        // image and the tap-to-remove text keep swapping. The isDestroyed check
                        // ends the loop once the activity is gone.
                        outAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(TattooActivity.this, R.animator.out_animation);
                        inAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(TattooActivity.this, R.animator.in_animation);
                        inAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed()) toggleWatermarkAnimation();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });

                        toggleWatermarkAnimation();

                        // Tapping the watermark goes to the watermark_rel case in onClick, which
                        // asks for a reward to remove it.
                        watermarkLayout.setOnClickListener(TattooActivity.this);
                    } else {
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Only the positive button is shown, and in showAlertDialog that button also
                    // finishes the activity.
                    showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), getResources().getString(R.string.ok), "");
                }
            }
        });

    }

    /**
     * A cancelable error dialog whose OK button only dismisses it, unlike the positive button of
     * showAlertDialog, which finishes the activity.
     */
    private void showErrorDialog(String text) {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        ((TextView) dialog.findViewById(R.id.header)).setText(getResources().getString(R.string.error));
        ((TextView) dialog.findViewById(R.id.txt_free)).setText(text);

        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window animation style is set on the window attributes before show so that it is
        // used when the dialog appears.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Returns the first StickerView in child order whose border is visible, or null; this is the
     * sticker the tutorial's ADJUST_TATTOO, MOVE_CIRCLE and ERASER_TOUCH steps point at.
     */
    private View findSelectedSticker() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    return stickerView;
                }

            }
        }
        return null;
    }

    /**
     * Returns child index 3 of the selected sticker, which the tutorial's ROTATE step points at,
     * or null when nothing is selected.
     */
    private View findRotateHandle() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    View rotateView = ((StickerView) stickerView).getChildAt(3);
                    return rotateView;
                }
            }
        }
        return null;
    }

    /**
     * Returns child index 5 of the selected sticker, which the tutorial's SCALE step points at, or
     * null when nothing is selected.
     */
    private View findScaleHandle() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    View scaleView = ((StickerView) stickerView).getChildAt(5);
                    return scaleView;
                }
            }
        }
        return null;
    }

    /**
     * A sticker counts as being edited only when its border is visible and its edit sticker mode
     * is on; done, undo, redo, erase and the background touch all check this.
     */
    private View findEditingSticker() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty() && ((StickerView) stickerView).getEditStickerMode()) {
                    return stickerView;
                }
            }
        }
        return null;
    }

    /**
     * Each pager gets its own adapter and tab strip, both built on the support fragment manager,
     * and starts on page 0; closePanels and the tutorial later ask the style adapter for its
     * fragments.
     */
    private void setupTabs() {
        this.tattooTabs = (PagerSlidingTabStrip) findViewById(R.id.tattoo_tabs);
        this.peircingTabs = (PagerSlidingTabStrip) findViewById(R.id.peircing_tabs);
        this.tattooPager = (ViewPager) findViewById(R.id.tattooPager);
        this.peircingPager = (ViewPager) findViewById(R.id.peircingPager);
        styleAdapter = new StyleCategoryPagerAdapter(this, getSupportFragmentManager());
        this.tattooPager.setAdapter(styleAdapter);
        this.tattooTabs.setViewPager(tattooPager);
        tattooTabs.setTypeface(typeface, Typeface.NORMAL);
        tattooPager.setCurrentItem(0);

        piercingAdapter = new TattooCategoryPagerAdapter(this, getSupportFragmentManager());
        this.peircingPager.setAdapter(piercingAdapter);
        this.peircingTabs.setViewPager(peircingPager);
        peircingTabs.setTypeface(typeface, Typeface.NORMAL);
        peircingPager.setCurrentItem(0);
    }

    /**
     * Must run after setContentView. It finds the views, registers this activity as click and seek
     * bar listener, and sets up the sticker list panel. colorPicker is bound later in onCreate, so
     * nothing that runs here may reach it.
     */
    private void bindViews() {

        this.typeface = FontLoader.loadFont(this);

        panelContainer = (FrameLayout) findViewById(R.id.lay_container);
        touchRemoveLayout = (RelativeLayout) findViewById(R.id.lay_touchremove);
        stickerMainLayout = (RelativeLayout) findViewById(R.id.lay_StkrMain);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        backgroundImage = (ImageView) findViewById(R.id.background_img);
        stickerContainer = (FrameLayout) findViewById(R.id.txt_stkr_rel);

        yourTattooLayout = (RelativeLayout) findViewById(R.id.lay_yourTattoo);
        tattooLayout = (RelativeLayout) findViewById(R.id.lay_Tattoo);
        peircingLayout = (RelativeLayout) findViewById(R.id.lay_peircing);
        textTattooLayout = (RelativeLayout) findViewById(R.id.lay_textTattoo);
        stickerSelectLayout = (RelativeLayout) findViewById(R.id.lay_sticker);
        footerMain = (LinearLayout) findViewById(R.id.footer_main);
        footerSticker = (LinearLayout) findViewById(R.id.footer_stkr);

        watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rel);
        watermarkImage = (ImageView) this.findViewById(R.id.watermark_image);
        watermarkText = (AutoResizeTextView) this.findViewById(R.id.watermark_text);

        helpButton = (ImageView) this.findViewById(R.id.btn_help);

        opacityControls = (LinearLayout) this.findViewById(R.id.opacityStkr);
        stickerControls = (LinearLayout) this.findViewById(R.id.controlsStkr);
        colorControls = (LinearLayout) this.findViewById(R.id.colorStkr);
        eraseLayout = (RelativeLayout) findViewById(R.id.erase_rel);
        alphaSeekBar = (SeekBar) this.findViewById(R.id.alpha_seekBar);
        hueSeekBar = (SeekBar) this.findViewById(R.id.hue_seekBar);
        editStickerLayout = (RelativeLayout) this.findViewById(R.id.lay_editStkr);

        colorLayout = (RelativeLayout) this.findViewById(R.id.lay_color);
        opacityLayout = (RelativeLayout) this.findViewById(R.id.lay_opacty);
        controlsLayout = (RelativeLayout) this.findViewById(R.id.lay_controls);

        editStickerLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        opacityLayout.setOnClickListener(this);
        controlsLayout.setOnClickListener(this);

        // The hue bar is set to 1 before its listener is attached, so this causes no
        // onProgressChanged call.
        hueSeekBar.setProgress(1);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);

        this.brushSeekBar = (SeekBar) findViewById(R.id.brush_erase_seek);

        // The brush runs from 0 to 40 starting at 10; onProgressChanged raises values under 5 to 5
        // before they reach the sticker.
        brushSeekBar.setMax(40);
        brushSeekBar.setProgress(10);

        brushSeekBar.setOnSeekBarChangeListener(this);

        doneButton = (ImageButton) this.findViewById(R.id.btn_done);
        layControlsButton = (Button) this.findViewById(R.id.btn_layControls);
        adjustButton = (SimpleFontButton) this.findViewById(R.id.btn_opation);
        undoRedoLayout = (LinearLayout) this.findViewById(R.id.undoredo_layout);

        Button undo = (Button) this.findViewById(R.id.undo);
        Button redo = (Button) this.findViewById(R.id.redo);

        // adjustButton starts labelled erase; btn_opation switches the label between erase and
        // adjust as the mode changes.
        adjustButton.setText(getResources().getString(R.string.erase));
        doneButton.setOnClickListener(this);
        layControlsButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);

        undo.setOnClickListener(this);
        redo.setOnClickListener(this);

        yourTattooLayout.setOnClickListener(this);
        tattooLayout.setOnClickListener(this);
        peircingLayout.setOnClickListener(this);
        textTattooLayout.setOnClickListener(this);
        touchRemoveLayout.setOnClickListener(this);

        tabIcons[0] = (ImageView) this.findViewById(R.id.img1);
        tabIcons[1] = (ImageView) this.findViewById(R.id.img2);
        tabIcons[2] = (ImageView) this.findViewById(R.id.img3);
        tabIcons[3] = (ImageView) this.findViewById(R.id.img4);
        tabLabels[0] = (TextView) this.findViewById(R.id.txt1);
        tabLabels[1] = (TextView) this.findViewById(R.id.txt2);
        tabLabels[2] = (TextView) this.findViewById(R.id.txt3);
        tabLabels[3] = (TextView) this.findViewById(R.id.txt4);

        highlightTab(R.id.img1);

        tattooPagerLayout = (RelativeLayout) findViewById(R.id.view_tattooPager);
        peircingPagerLayout = (RelativeLayout) findViewById(R.id.view_peircingPager);

        // The controller lists the stickers; picking one slides the panel out and, after the 200
        // ms the slide takes, brings the picked sticker to the front and selects it.
        panelController = new SlidingPanelController();
        panelController.setItemSelectListener(new TattooListAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(final Pair<Long, View> itemInfo) {
                if (panelContainer.getVisibility() == VISIBLE) {

                    // A translation of minus the right edge moves the panel completely off the
                    // left side.
                    panelContainer.animate()
                            .translationX(-panelContainer.getRight())
                            .setDuration(200).setInterpolator(new AccelerateInterpolator())
                            .start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            panelContainer.setVisibility(GONE);
                            layControlsButton.setVisibility(VISIBLE);
                            // The Pair's second member is the picked view; anything that is not a
                            // StickerView is only hidden behind the closed panel.
                            View stickerView = itemInfo.second;
                            if (stickerView instanceof StickerView) {
                                stickerView.bringToFront();
                                ((StickerView) stickerView).setBorderVisibility(true);
                                ((StickerView) stickerView).touchEnabled = ((StickerView) stickerView).setLockState(true);


                                updateControlsFor(stickerView, "visible");
                                onGestureUp(stickerView);
                            }
                        }
                    }, 200);
                }

            }
        });

        // The controller gets the sticker container, the panel and the toggle button, then is
        // shown in lay_container through replaceFragment.
        panelController.attach(stickerContainer, panelContainer, layControlsButton);

        replaceFragment(panelController);

        // A touch on the background clears the selection unless a sticker is being edited;
        // returning true consumes every event here.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                View editingView = findEditingSticker();
                if (editingView == null) {
                    hideStickerControls();
                }
                return true;
            }
        });

        // Consumes every touch on the sticker control area so that touches there are not passed on
        // to the views behind it.
        stickerMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Nothing to do here.
                return true;
            }
        });

    }

    /**
     * While editing, every other sticker loses its touch listener. Otherwise unlocked stickers are
     * locked again and locked ones lose their touch listener.
     */
    private void lockOtherStickers(View selectedStickerView, boolean isEdit) {
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                if (view != selectedStickerView) {
                    if (isEdit) {
                        view.setOnTouchListener(null);
                    } else {
                        if (((StickerView) view).getLockUnlockStatus().equals("UNLOCKED")) {
                            ((StickerView) view).setLockState(true);
                        } else {
                            view.setOnTouchListener(null);
                        }
                    }

                }
            }
        }
    }

    /**
     * Turns edit mode on or off for one sticker. On entry, mainLayout is zoomed about the
     * sticker's centre so that the sticker's diagonal, minus its mesh margins and anchor radii,
     * fits the shorter side of mainLayout's parent, and it is shifted so the sticker sits in the
     * parent's middle. On exit, or while the tutorial shows, the zoom and shift are removed.
     */
    private void setEditMode(View view, boolean editing) {
        ((StickerView) view).setMode(editing);
        ((StickerView) view).setEnableButtons(editing);

        float x = view.getX() + view.getWidth() / 2;
        float y = view.getY() + view.getHeight() / 2;

        float newSx = 1.0f;
        float newSy = 1.0f;

        float width = view.getWidth();
        float height = view.getHeight();

        RelativeLayout viewParent = (RelativeLayout) mainLayout.getParent();

        float minimumBoundary = Math.min(viewParent.getWidth(), viewParent.getHeight());

        float diagonal = (float) Math.sqrt((width * width) + (height * height));

        // The shift that moves the sticker's centre onto the parent's centre. Example: parent
        // width 1080, centre x 300 and mainLayout x 0 give tx = 540 - 300 = 240.
        float tx = viewParent.getWidth() / 2 - x - mainLayout.getX();
        float ty = viewParent.getHeight() / 2 - y - mainLayout.getY();

        // While the tutorial shows, even a request to edit takes the reset branch, so mainLayout
        // stays unzoomed.
        if (editing && !tutorialHelper.isShowing()) {
            float scaledDiagonal = diagonal * ((StickerView) view).getScaleFactor();

            float innerDiagonal = scaledDiagonal - ((getResources().getDimension(R.dimen.mesh_margin) * 2) + (getResources().getDimension(R.dimen.anchor_radius) * 2));

            // Example: a 300x400 sticker has diagonal 500; with scale factor 1 and 100 of margins
            // and radii, innerDiagonal is 400, and a shorter parent side of 800 gives a zoom of 2.
            newSx = newSy = minimumBoundary / innerDiagonal;
            // The view is only zoomed in; when the sticker needs a zoom below 1, the transform is
            // left as it is.
            if (newSy >= 1.0f) {
                transformGroup(mainLayout, newSx, newSy, x, y, tx, ty);
                ((StickerView) view).scaleViewMesh(newSx, false);
                ((StickerView) view).setParentScale(newSy);
            }
        } else {
            // Resets scale to 1 and shift to 0. The mesh is scaled by the reciprocal of the stored
            // parent scale, so a zoom of 2 is undone with 0.5.
            transformGroup(mainLayout, newSx, newSy, x, y, 0.0f, 0.0f);
            ((StickerView) view).scaleViewMesh(1 / ((StickerView) view).getParentScale(), false);
            ((StickerView) view).setParentScale(1.0f);
            if (shaderView != null)
                shaderView.setShaderVisibility(false);
        }
        // Run after the zoom so that the other stickers cannot be moved while this one is edited.
        lockOtherStickers(view, editing);

    }

    /**
     * Swaps the sticker footer back to the main footer if it was showing, then clears the
     * selection in either case.
     */
    private void hideStickerControls() {
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.setVisibility(View.GONE);
            footerSticker.setVisibility(View.GONE);
            footerMain.setVisibility(View.VISIBLE);
        }
        clearSelection();
    }

    /**
     * Sends the text editor a centred square and the current text settings; its result comes back
     * as request 908. Example: mesh width 800 and container 600x500 give a side of 500, X 50 and Y
     * 0.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TextEditActivity.class);
        Bundle bundle = new Bundle();
        int dimension = (int) getResources().getDimension(R.dimen.mesh_container_width);
        if (dimension > stickerContainer.getHeight()) dimension = stickerContainer.getHeight();

        bundle.putFloat("X", (stickerContainer.getWidth() / 2) - (dimension / 2));
        bundle.putFloat("Y", stickerContainer.getHeight() / 2 - dimension / 2);
        bundle.putInt("wi", dimension);
        bundle.putInt("he", dimension);
        bundle.putString("text", "");
        bundle.putString("fontName", fontName);
        bundle.putInt("tColor", textColor);
        bundle.putInt("tAlpha", textAlpha);
        bundle.putInt("shadowColor", shadowColor);
        bundle.putInt("shadowProg", shadowProgress);
        bundle.putString("bgDrawable", bgDrawableName);
        bundle.putInt("bgColor", bgColor);
        bundle.putInt("bgAlpha", bgAlpha);
        bundle.putFloat("rotation", rotation);
        bundle.putString("view", "tattoo");
        intent.putExtras(bundle);
        startActivityForResult(intent, 908);

    }

    /**
     * Closes the sticker controls, ends any edit, clears the selection and slides the list panel
     * away. With resetAdapters set, the style pager also goes back to page 0 and its first item,
     * which the help button uses before restarting the tutorial.
     */
    private void closePanels(boolean resetAdapters) {
        if (tattooPager != null && resetAdapters) {
            if (tattooPager.getChildCount() != 0) {
                tattooPager.setCurrentItem(0);
            }
            // When the pager has no children, the item is not reset, but the adapter is still
            // asked for the fragment at the current item.
            Fragment fragment = styleAdapter.getFragment(tattooPager.getCurrentItem());
            if (fragment instanceof TattooFragment) {
                ((TattooFragment) fragment).scrollToItem(0);
            }
        }
        // No tab icon has id 0, so this draws every tab as unhighlighted.
        highlightTab(0);
        clearEditingFlags();
        clearSelection();
        opacityControls.setVisibility(View.GONE);
        stickerControls.setVisibility(View.GONE);
        colorControls.setVisibility(View.GONE);
        eraseLayout.setVisibility(View.GONE);
        stickerMainLayout.setVisibility(View.GONE);
        footerSticker.setVisibility(View.GONE);
        footerMain.setVisibility(View.VISIBLE);
        int stickerCount = stickerContainer.getChildCount();
        // ViewGroup.getChildAt returns null for an index out of range, so an empty container gives
        // null here.
        View selectedSticker = stickerContainer.getChildAt(stickerCount - 1);
        if (selectedSticker != null) {
            if (selectedSticker instanceof StickerView) {
                ((StickerView) selectedSticker).setMode(false);
            }
        }
        if (panelContainer.getVisibility() == VISIBLE) {

            panelContainer.animate()
                    .translationX(-panelContainer.getRight())
                    .setDuration(200).setInterpolator(new AccelerateInterpolator())
                    .start();

            // Hides the panel after 200 ms, the length of the slide, so it leaves the screen
            // before it is removed from the layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    panelContainer.setVisibility(GONE);
                    layControlsButton.setVisibility(VISIBLE);

                }
            }, 200);
        }
    }

    /**
     * Ends edit mode on the sticker being edited, if any; the color, opacity and controls tabs
     * call this before switching, so an edit never stays on under another tab.
     */
    private void resetEditMode() {
        View editingView = findEditingSticker();
        if (editingView != null) {
            adjustButton.setVisibility(GONE);
            eraseLayout.setVisibility(View.GONE);
            tabIcons[3].setImageResource(R.drawable.edit);
            tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));

            // The watermark view is shown again only for non-subscribers while showWatermark is
            // still set.
            if (!(app != null && app.hasActiveSubscription())) {
                if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
            }
            setEditMode(editingView, false);
            adjustButton.setText(getResources().getString(R.string.erase));
        }
    }

    /**
     * Same reset as resetEditMode, applied to every sticker that is both bordered and in edit
     * sticker mode.
     */
    private void clearEditingFlags() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty() && ((StickerView) stickerView).getEditStickerMode()) {
                    adjustButton.setVisibility(GONE);
                    tabIcons[3].setImageResource(R.drawable.edit);
                    tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));

                    if (!(app != null && app.hasActiveSubscription())) {
                        if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
                    }

                    setEditMode(stickerView, false);
                    adjustButton.setText(getResources().getString(R.string.erase));
                }
            }
        }
    }

    /**
     * Pivots at the given point, so scaling grows around the sticker's centre, and then applies
     * the shift on top.
     */
    private void transformGroup(final ViewGroup group, float sx, float sy, float x, float y, float tx, float ty) {
        group.setScaleX(sx);
        group.setScaleY(sy);
        group.setPivotX(x);
        group.setPivotY(y);
        group.setTranslationX(tx);
        group.setTranslationY(ty);
        group.invalidate();
    }

    /**
     * Hides the watermark view so it is not captured. For non-subscribers the watermark bitmap is
     * applied to the capture instead. The drawing cache is tried first and a plain draw is the
     * fallback, both on the main thread; the save runs on its own thread. Exceptions, including
     * Errors, are logged and kept in errorTrace.
     */
    private void saveImage() {

        watermarkLayout.setVisibility(View.GONE);
        final ProgressDialog progressDialog = ProgressDialog.show(TattooActivity.this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        captureBitmap = null;
        saveResult = null;
        try {
            // The drawing cache is enabled only around the copy; if this fails, the plain draw
            // below is used.
            mainLayout.setDrawingCacheEnabled(true);
            captureBitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
            mainLayout.setDrawingCacheEnabled(false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (captureBitmap == null) {
            try {
                captureBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(captureBitmap);
                mainLayout.draw(canvas);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A failed capture only closes the dialog; saveResult stays null and the
                    // listener shows the save error.
                    if (captureBitmap == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    if (!(app != null && app.hasActiveSubscription())) {
                        if (showWatermark)
                            captureBitmap = ImageLoader.applyWatermark(TattooActivity.this, captureBitmap, watermarkBitmap);
                    }
                    // Files are named "Image_" plus the current time in milliseconds and ".png",
                    // so two saves in a row get different names.
                    String filename = "Image_" + System.currentTimeMillis() + ".png";
                    saveResult = MediaStoreUtils.saveBitmap(TattooActivity.this, captureBitmap, filename, SAVE_FOLDER);

                    // The capture is recycled once written; a later save makes a new one.
                    captureBitmap.recycle();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    errorTrace = Log.getStackTraceString(e);
                }
                progressDialog.dismiss();
            }
        }).start();
        // Runs on the main thread after the worker dismisses the dialog. A null result means an
        // exception or a failed capture, and a result with no uri carries its own message; only a
        // stored uri leads on to the ad manager or to sharing.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!(app != null && app.hasActiveSubscription())) {
                    if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
                }
                if (saveResult == null) {
                    showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.save_err), "", getResources().getString(R.string.ok));
                } else if (saveResult.uri == null) {
                    showAlertDialog(getResources().getString(R.string.error), saveResult.message, "", getResources().getString(R.string.ok));
                } else {
                    // The ad manager gets this activity as its callback; when the application is
                    // not a TMPApplication, sharing opens at once.
                    if (app != null) {
                        app.adManager.showAd(TattooActivity.this, TattooActivity.this);
                    } else {
                        onOpenShare();
                    }
                }
            }
        });
    }

    /**
     * Puts the given fragment into lay_container under the tag "fragment", replacing whatever was
     * there.
     */
    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commit();
    }

    /**
     * A null or empty label hides that button. The positive button dismisses and finishes the
     * activity, the negative one only dismisses, so (ok, "") means the error ends editing while
     * ("", ok) keeps the user here.
     */
    private void showAlertDialog(String heading, String message, String positive, String negative) {

        final Dialog alertDialog = new Dialog(TattooActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        alertDialog.setContentView(R.layout.exitalert_dialog);
        alertDialog.setCancelable(true);

        TextView headerText = (TextView) alertDialog.findViewById(R.id.header_text);
        TextView msg = (TextView) alertDialog.findViewById(R.id.msg);
        TextView yes = (TextView) alertDialog.findViewById(R.id.yes);
        TextView no = (TextView) alertDialog.findViewById(R.id.no);

        headerText.setText(heading);
        msg.setText(message);
        yes.setText(positive);
        no.setText(negative);

        if (positive == null || positive.equals("")) yes.setVisibility(GONE);
        if (negative == null || negative.equals("")) no.setVisibility(GONE);

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                TattooActivity.this.finish();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Rejects clicks that come less than 1500 ms after the last accepted one, and rejected clicks
     * do not restart the wait. Example: accepted at 10000, a click at 11000 is rejected and one at
     * 11600 is accepted.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * "hideboder" first clears the border, edit sticker mode and mode of every other sticker;
     * other values leave them alone. The seek bars and picker are then set from the chosen
     * sticker, and the sticker footer is shown.
     */
    private void updateControlsFor(View selectedView, String borderMode) {
        if (borderMode.equals("hideboder")) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View stickerView = stickerContainer.getChildAt(i);
                if (stickerView instanceof StickerView && stickerView != selectedView) {
                    ((StickerView) stickerView).setBorderVisibility(false);
                    ((StickerView) stickerView).setEditStickerMode(false);
                    ((StickerView) stickerView).setMode(false);
                }
            }
        }

        if (selectedView instanceof StickerView) {
            // Setting these bars fires onProgressChanged, which writes the values back to the
            // first bordered sticker in the container.
            alphaSeekBar.setProgress(((StickerView) selectedView).getAlphaProg());
            currentColor = ((StickerView) selectedView).getColor();
            // A "white" sticker shows its color in the line picker; any other type shows its hue
            // on the hue bar instead.
            if (((StickerView) selectedView).getColorType().equals("white")) {
                colorPicker.setSelectedColor(currentColor);
            } else {
                hueSeekBar.setProgress(((StickerView) selectedView).getHueProg());
            }
            brushSeekBar.setProgress(((StickerView) selectedView).getChangeBrushSize());
            if (stickerMainLayout.getVisibility() == View.GONE) {
                footerMain.setVisibility(View.GONE);
                stickerMainLayout.setVisibility(View.VISIBLE);
                footerSticker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Colors only the first bordered sticker. The hue bar is reset first because its listener sets
     * the type to "colored"; the "white" type set after it is the one that stays.
     */
    private void setStickerColor(int color) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    hueSeekBar.setProgress(1);
                    ((StickerView) stickerView).setColor(color);
                    ((StickerView) stickerView).setColorType("white");
                    currentColor = color;
                    colorPicker.setSelectedColor(color);
                    break;
                }
            }
        }
    }

    /**
     * Every bordered sticker moves, not just the first: "incrX" right, "decX" left, "incrY" down,
     * "decY" up. The arrow buttons call this repeatedly while held.
     */
    private void moveSticker(String effect) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    if (effect.equals("incrX")) {
                        ((StickerView) stickerView).moveRight();
                    }
                    if (effect.equals("decX")) {
                        ((StickerView) stickerView).moveLeft();
                    }
                    if (effect.equals("incrY")) {
                        ((StickerView) stickerView).moveDown();
                    }
                    if (effect.equals("decY")) {
                        ((StickerView) stickerView).moveUp();
                    }
                }
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; the drawing cache is
     * destroyed even when drawing throws.
     */
    private Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;
        try {
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);

        } finally {
            view.destroyDrawingCache();
        }
        return returnedBitmap;
    }

    /**
     * Unlike showAlertDialog, "yes" here only closes the dialog so editing goes on, while "no"
     * closes it and finishes the activity.
     */
    public void showExitDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        ((FrameLayout) dialog.findViewById(R.id.frameLayout)).setVisibility(View.GONE);

        TextView headerText = (TextView) dialog.findViewById(R.id.header_text);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        headerText.setText(getResources().getString(R.string.unsave));
        msg.setText(getResources().getString(R.string.unsave_des));


        dialog.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TattooActivity.this.finish();
            }
        });

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation_;

        dialog.show();

    }

    /**
     * Each call swaps which of the watermark image and its text fades out and which fades in, by
     * setting the two animators' targets before starting them.
     */
    public void toggleWatermarkAnimation() {

        if (!watermarkFlipped) {
            outAnimation.setTarget(watermarkImage);
            inAnimation.setTarget(watermarkText);
            outAnimation.start();
            inAnimation.start();
            watermarkFlipped = true;
        } else {
            outAnimation.setTarget(watermarkText);
            inAnimation.setTarget(watermarkImage);
            outAnimation.start();
            inAnimation.start();
            watermarkFlipped = false;
        }
    }

    /**
     * Returns the index of the last bordered sticker, or 0 when none is bordered, so 0 cannot tell
     * no selection from the first child. The color sampler receives this index and returns it as
     * "visiblePosition".
     */
    public int findSelectedIndex() {
        int visiPosition = 0;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                if (((StickerView) stickerView).getBorderVisbilty()) {
                    visiPosition = i;
                }
            }
        }
        return visiPosition;
    }

    /**
     * Returns whatever JniUtils.decryptResourceJNI gives for this file name.
     */
    @Override
    public byte[] loadImageBytes(Context context, String fileName) {
        return JniUtils.decryptResourceJNI(context, fileName);
    }

    /**
     * Stores the sticker first, so that the 1111 result can add it after a reward or a
     * subscription; the premium screen opens only for accepted clicks.
     */
    @Override
    public void onRewardRequested(String title, String data) {
        stickerName = title;
        stickerTag = data;
        if (isClickAllowed()) {
            Intent intent = new Intent(TattooActivity.this, PremiumActivity.class);
            intent.putExtra("showRewardVideoDialog", true);
            intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER);
            startActivityForResult(intent, 1111);
        }
    }

    /**
     * commit writes the flag at once, so the tutorial does not start on the next launch; the
     * panels close without resetting the pagers.
     */
    @Override
    public void onTutorialFinished() {
        prefs.edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        closePanels(false);
    }

    /**
     * Maps each tutorial action name to the view it points at. Unknown names, an empty style pager
     * or a missing selection return null.
     */
    @Override
    public View findTutorialTarget(String action) {
        View targetView = null;
        if (action.equals("TATTOO")) {
            targetView = tattooLayout;
        } else if (action.equals("SELECT_TATTOO")) {
            // An empty pager has no fragment to ask, so the step gets no target.
            if (tattooPager == null || tattooPager.getChildCount() == 0) {
                return null;
            }
            int pageSelected = tattooPager.getCurrentItem();
            Fragment fragment = styleAdapter.getFragment(pageSelected);
            if (fragment instanceof TattooFragment) {
                View view = ((TattooFragment) fragment).getFirstItemView();
                if (view != null) {
                    targetView = view;
                }
            }
        } else if (action.equals("ADJUST_TATTOO")) {
            targetView = findSelectedSticker();
        } else if (action.equals("ROTATE")) {
            targetView = findRotateHandle();
        } else if (action.equals("SCALE")) {
            targetView = findScaleHandle();
        } else if (action.equals("COLOR")) {
            targetView = colorLayout;
        } else if (action.equals("TATTOO_COLOR")) {
            targetView = colorPicker;
        } else if (action.equals("OPACITY")) {
            targetView = opacityLayout;
        } else if (action.equals("TATTOO_OPACITY")) {
            targetView = alphaSeekBar;
        } else if (action.equals("EDIT_TATTOO")) {
            targetView = editStickerLayout;
        } else if (action.equals("MOVE_CIRCLE")) {
            targetView = findSelectedSticker();
        } else if (action.equals("ERASER")) {
            targetView = adjustButton;
        } else if (action.equals("ERASER_TOUCH")) {
            targetView = findSelectedSticker();
        } else if (action.equals("UNDO_REDO")) {
            targetView = undoRedoLayout;
        } else if (action.equals("UNDO_BRUSH_SIZE")) {
            targetView = brushSeekBar;
        } else if (action.equals("RESTART_TUTORIAL")) {
            targetView = helpButton;
        }
        return targetView;
    }

    /**
     * Needs the uri of a finished save; saveImage reaches this only when saveResult.uri is set.
     */
    @Override
    public void onOpenShare() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(saveResult.uri);
        intent.putExtra("from", "TattooActivity");
        startActivity(intent);
    }

    /**
     * Removes every border and edit sticker mode, locks unlocked stickers again, resets the edit
     * tab and shows the watermark view again for non-subscribers. Any exception is logged and the
     * rest of the loop is skipped.
     */
    public void clearSelection() {
        try {
            tabIcons[3].setImageResource(R.drawable.edit);
            tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));
            if (!(app != null && app.hasActiveSubscription())) {
                if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
            }
            for (int stickerViewsIndex = 0; stickerViewsIndex < stickerContainer.getChildCount(); stickerViewsIndex++) {
                View stickerView = stickerContainer.getChildAt(stickerViewsIndex);
                if (stickerView instanceof StickerView) {
                    ((StickerView) stickerView).setBorderVisibility(false);
                    ((StickerView) stickerView).setEditStickerMode(false);

                    if (((StickerView) stickerView).getLockUnlockStatus().equals("UNLOCKED")) {
                        ((StickerView) stickerView).setLockState(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the stored catalogue sticker with no bitmap, then closes the sticker picker and shows
     * the panel toggle again; a failure to add is logged and the picker still closes.
     */
    @Override
    public void onStickerApplied(String title, String data) {
        stickerName = title;
        stickerTag = data;
        try {
            addSticker(title, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layControlsButton.setVisibility(View.VISIBLE);
        stickerSelectLayout.setVisibility(View.GONE);

    }

    /**
     * Resets the helper, then offers to report the failed step's action, trigger and message by
     * email.
     */
    @Override
    public void onTutorialError(TutorialStep error) {
        if (tutorialHelper != null)
            tutorialHelper.reset();

        if (error != null) {
            String description = " Target Action: " + error.getAction() + "\n" +
                    " Target Type: " + error.getTrigger() + "\n" +
                    " Target Message: " + error.getMessage() + "\n";

            showReportDialog(getResources().getString(R.string.report_issue_error) + " " + getResources()
                            .getString(R.string.tutorial_error) + " " + getResources().getString(R.string.report_issue_msg),
                    getResources().getString(R.string.email_message_tutorial), description);
        }
    }

    /**
     * Gives every sticker the new mainLayout size; loadBackgroundImage calls it after resizing
     * mainLayout.
     */
    public void resizeStickers(int width, int height) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                ((StickerView) stickerView).setMainSize(width, height);
            }
        }
    }

    /**
     * The icon whose id matches gets the dark tint and a black label; every other tab is untinted
     * with a white label.
     */
    public void highlightTab(int id) {
        for (int tabIndex = 0; tabIndex < tabIcons.length; ++tabIndex) {
            if ((tabIcons[tabIndex]).getId() == id) {
                tabIcons[tabIndex].setColorFilter(getResources().getColor(R.color.colorMainDark));
                tabLabels[tabIndex].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.black));
            } else {
                tabIcons[tabIndex].setColorFilter(getResources().getColor(R.color._transparent));
                tabLabels[tabIndex].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));
            }
        }
    }

    /**
     * Shows an error with a report button that opens an email app through a mailto ACTION_SENDTO
     * intent, with the body and error info separated by a blank line. With no email app the
     * exception is logged and nothing opens.
     */
    public void showReportDialog(String message, final String body, final String errorInfo) {

        final Dialog reportDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        reportDialog.setContentView(R.layout.exitalert_dialog);
        reportDialog.setCancelable(true);

        ((FrameLayout) reportDialog.findViewById(R.id.frameLayout)).setVisibility(View.GONE);

        TextView headerText = (TextView) reportDialog.findViewById(R.id.header_text);
        TextView msg = (TextView) reportDialog.findViewById(R.id.msg);
        headerText.setText(getResources().getString(R.string.error));
        msg.setText(message);
        Button yesButton = (Button) reportDialog.findViewById(R.id.yes);
        yesButton.setText(getResources().getString(R.string.report_us));
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string
                        .app_name) + " V1.9 10");
                emailIntent.putExtra(Intent.EXTRA_TEXT, (body + "\n\n" + errorInfo));

                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Button noButton = (Button) reportDialog.findViewById(R.id.no);
        noButton.setText(getResources().getString(R.string.ok));
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = reportDialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation_;
        reportDialog.show();
    }

    /**
     * Only RESULT_OK is handled, and it always hides the sticker footer first. The codes are 908
     * for the text editor, 1019 for the color sampler, 1911 for the photo picker, 1913 for the
     * cropper and 1111 for the premium screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            stickerMainLayout.setVisibility(View.GONE);
            footerSticker.setVisibility(View.GONE);
            // Without data, only these codes go on; 1911 and unknown codes stop here, and the 1911
            // and crop branches check data again.
            if (data == null && requestCode != 908 && requestCode != 1111 && requestCode != 1019
                    && requestCode != 1913) return;
            // Stores the text settings for the next open, using these defaults for missing extras,
            // and adds sharedBitmap as a "colored" sticker; any exception is logged.
            if (requestCode == 908) {
                try {
                    Bundle dataBundle = data.getExtras();
                    fontName = dataBundle.getString("fontName", "");
                    textColor = dataBundle.getInt("tColor", Color.parseColor("#4149b6"));
                    shadowColor = dataBundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                    shadowProgress = dataBundle.getInt("shadowProg", 0);
                    textAlpha = dataBundle.getInt("tAlpha", 100);
                    bgDrawableName = dataBundle.getString("bgDrawable", "0");
                    bgAlpha = dataBundle.getInt("bgAlpha", 255);
                    rotation = dataBundle.getFloat("rotation", 0.0f);
                    bgColor = dataBundle.getInt("bgColor", Color.TRANSPARENT);
                    if (sharedBitmap != null) {
                        stickerTag = "colored";
                        addSticker("", sharedBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reselects the sticker at the returned index; a picked color of 0 leaves its color
            // unchanged, and any other makes it a "white" sticker of that color.
            if (requestCode == 1019) {
                Bundle dataBundle = data.getExtras();
                int pickedColor = dataBundle.getInt("pixel");
                int visiPosition = dataBundle.getInt("visiblePosition");
                View stickerView = stickerContainer.getChildAt(visiPosition);
                if (stickerView instanceof StickerView) {
                    ((StickerView) stickerView).setBorderVisibility(true);
                    if (pickedColor != 0) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            currentColor = pickedColor;
                            ((StickerView) stickerView).setColorType("white");
                            ((StickerView) stickerView).setColor(pickedColor);
                        }
                    }
                }
                if (stickerMainLayout.getVisibility() == View.GONE) {
                    stickerMainLayout.setVisibility(View.VISIBLE);
                    footerSticker.setVisibility(View.VISIBLE);
                }

            }
            // Only the first picked image is used; it goes to CropActivity, whose result comes
            // back under cropRequestCode.
            if (data != null && requestCode == 1911) {
                try {
                    ArrayList<Uri> selected = data.getParcelableArrayListExtra("imageUriList");
                    if (selected.size() > 0 && selected.get(0) != null) {
                        Intent cropIntent = new Intent(this, CropActivity.class);
                        cropIntent.setData(selected.get(0));
                        cropIntent.putExtra("from", "tattoo");
                        startActivityForResult(cropIntent, cropRequestCode);
                    } else {
                        showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), getResources().getString(R.string.ok), "");
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), getResources().getString(R.string.ok), "");
                }
            }
            // The cropped image and its crop points are loaded as a new sticker; a missing uri or
            // an exception shows a dismiss-only error.
            if (data != null && requestCode == cropRequestCode) {
                try {

                    Uri imageUri = data.getData();
                    String lineColorPoints = data.getStringExtra("imageCropPoints");

                    if (imageUri != null) {
                        loadColoredImage(imageUri, lineColorPoints);
                    } else {
                        showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), "", getResources().getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), "", getResources().getString(R.string.ok));
                }
            }
            // A subscriber gets the watermark removed, the stored sticker applied and the result
            // passed to the current fragment of both pagers. Otherwise only a reward with
            // "isGetRewarded" set and a known type does anything: WATERMARK hides the watermark,
            // STICKER adds the stored sticker.
            if (requestCode == 1111 && data != null) {
                PremiumActivity.RewardDialogType rewardType = null;
                Serializable tag = data.getSerializableExtra("rewardVideoDialogType");
                if (tag instanceof PremiumActivity.RewardDialogType) {
                    rewardType = (PremiumActivity.RewardDialogType) tag;
                }
                if (app != null && app.hasActiveSubscription()) {
                    app.adManager.updateAdState(app.hasActiveSubscription());
                    showWatermark = false;
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);

                    onStickerApplied(stickerName, stickerTag);
                    if (tattooPager != null && tattooPager.getChildCount() != 0) {
                        Fragment fragment = styleAdapter.getFragment(tattooPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                    if (peircingPager != null && peircingPager.getChildCount() != 0) {
                        Fragment fragment = piercingAdapter.getFragment(peircingPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                } else {
                    boolean success = data.getBooleanExtra("isGetRewarded", false);
                    if (success && rewardType != null) {
                        if (rewardType == PremiumActivity.RewardDialogType.WATERMARK) {
                            showWatermark = false;
                            watermarkLayout.clearAnimation();
                            watermarkLayout.setVisibility(View.GONE);
                        } else if (rewardType == PremiumActivity.RewardDialogType.STICKER) {
                            onStickerApplied(stickerName, stickerTag);
                        }
                    }
                }
            }
        }
    }

    /**
     * While the tutorial shows, back only offers to leave. Otherwise it closes, in this order: the
     * sticker picker, the sticker controls, the list panel, and with none open it offers to leave.
     * Any exception falls back to the default back action.
     */
    @Override
    public void onBackPressed() {
        if (!tutorialHelper.isShowing()) {
            try {
                if (stickerSelectLayout.getVisibility() == VISIBLE) {
                    stickerSelectLayout.setVisibility(View.GONE);
                    layControlsButton.setVisibility(VISIBLE);
                } else if (stickerMainLayout.getVisibility() == VISIBLE || footerSticker.getVisibility() == VISIBLE) {
                    clearEditingFlags();
                    clearSelection();
                    stickerMainLayout.setVisibility(View.GONE);
                    footerSticker.setVisibility(View.GONE);
                    footerMain.setVisibility(View.VISIBLE);
                } else {
                    if (panelContainer.getVisibility() == VISIBLE) {

                        panelContainer.animate()
                                .translationX(-panelContainer.getRight())
                                .setDuration(200).setInterpolator(new AccelerateInterpolator())
                                .start();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                panelContainer.setVisibility(GONE);
                                layControlsButton.setVisibility(VISIBLE);
                            }
                        }, 200);
                    } else {
                        showExitDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * Routes every click that bindViews and loadBackgroundImage registered; most cases act on the
     * first bordered sticker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches the selected sticker back to hue mode at hue 1 and moves the picker to
            // position 2 or 0, depending on getColorBlackIs.
            case R.id.btnCancel:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View stickerView = stickerContainer.getChildAt(i);
                    if (stickerView instanceof StickerView) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            hueSeekBar.setProgress(1);
                            if (((StickerView) stickerView).getColorBlackIs()) {
                                colorPicker.setSelectedColorPosition(2);
                            } else {
                                colorPicker.setSelectedColorPosition(0);
                            }
                            ((StickerView) stickerView).setColorType("colored");
                            ((StickerView) stickerView).setHueProg(1);
                            break;
                        }
                    }
                }
                break;
            case R.id.btn_piclColorS:
                // Takes a capture of mainLayout without borders or watermark for the color
                // sampler, then shows the watermark view again; the sampler's result returns as
                // request 1019.
                if (isClickAllowed()) {
                    sharedBitmap = null;
                    int visiPosition = findSelectedIndex();
                    clearSelection();
                    watermarkLayout.setVisibility(View.GONE);
                    sharedBitmap = captureView(mainLayout);
                    if (!(app != null && app.hasActiveSubscription())) {
                        if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
                    }
                    Intent intent = new Intent(TattooActivity.this, PickColorImageActivity.class);
                    intent.putExtra("way", "stkr");
                    intent.putExtra("visiPosition", visiPosition);
                    intent.putExtra("color", currentColor);
                    startActivityForResult(intent, 1019);
                }
                break;
            case R.id.btn_done:
                if (isClickAllowed()) {
                    View editingView = findEditingSticker();
                    // While a sticker is being edited, done only leaves edit mode, and the break
                    // exits the whole switch without saving.
                    if (editingView != null) {
                        adjustButton.setVisibility(View.GONE);
                        eraseLayout.setVisibility(GONE);
                        tabIcons[3].setImageResource(R.drawable.edit);
                        tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));

                        if (!(app != null && app.hasActiveSubscription())) {
                            if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
                        }
                        setEditMode(editingView, false);

                        adjustButton.setText(getResources().getString(R.string.erase));
                        break;
                    }
                    if (panelContainer.getVisibility() == VISIBLE) {

                        panelContainer.animate()
                                .translationX(-panelContainer.getRight())
                                .setDuration(200).setInterpolator(new AccelerateInterpolator())
                                .start();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                panelContainer.setVisibility(GONE);
                                layControlsButton.setVisibility(VISIBLE);
                            }
                        }, 200);
                    }
                    // Outside editing, the panel and sticker controls close and the selection
                    // clears before saveImage, so that no borders are captured.
                    if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                        footerMain.setVisibility(View.VISIBLE);
                        stickerMainLayout.setVisibility(View.GONE);
                        footerSticker.setVisibility(View.GONE);
                    }
                    clearSelection();
                    saveImage();
                }
                break;
            case R.id.redo:
                // Undo and redo act only on the sticker in edit mode; with none they do nothing.
                View editingRedo = findEditingSticker();
                if (editingRedo != null) {
                    ((StickerView) editingRedo).redo();
                }
                break;
            case R.id.undo:
                View editingUndo = findEditingSticker();
                if (editingUndo != null) {
                    ((StickerView) editingUndo).undo();
                }
                break;
            case R.id.lay_yourTattoo:
                // Picks a single image through the photo picker; its result returns as request
                // 1911 and goes on to cropping.
                if (isClickAllowed()) {
                    stickerMainLayout.setVisibility(View.GONE);
                    footerSticker.setVisibility(View.GONE);
                    footerMain.setVisibility(View.VISIBLE);
                    clearSelection();
                    String[] fileTypes = new String[]{"png", "PNG", "jpg", "jpeg", "JPG", "JPEG"};
                    PickerConfig.builder()
                            .setMediaType(PhotoPicker.MediaType.IMAGE)
                            .setShowFolderBackButton(true)
                            .setFileExtensions(fileTypes)
                            .setGooglePhotosButton(true, true, ContextCompat.getColor(TattooActivity.this, R.color.colorAccent), "drawable_curve")
                            .setHeaderIcons("ic_back", "ic_done", 40, 40, 10)
                            .setMediaGrid(3, new AspectRatio(1.0f, 1.0f))
                            .setFolderGrid(3, new AspectRatio(1.0f, 1.0f))
                            .setDisabledTint(3)
                            .setTitleMaxLines(3)
                            .setPlaceholderColor(2)
                            .setHeaderColor(ContextCompat.getColor(TattooActivity.this, R.color.colorMainLight))
                            .setDialogTextColor(Color.WHITE)
                            .setBackgroundResource(R.drawable.black_gradient)
                            .setHeaderFont("AARDC__.TTF")
                            .setTextFont("STRYDE-REGULAR_0.OTF")
                            .setStrokeWidth(2)
                            .setAlwaysShowCheckbox(false)
                            .setLoadingImage("loading1", -1, -1)
                            .setErrorImage("img_error")
                            .setDialogTextColor(Color.BLACK)
                            .setTitleTextSize(12)
                            .setTitlePadding(1)
                            .setScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setSelectionMode(PickerBuilder.SelectionMode.SINGLE, false)
                            .build()
                            .launch(TattooActivity.this, 1911);
                }
                break;
            // Shows the tattoo pager in the sticker picker and hides the piercing pager and panel
            // toggle; lay_peircing below is the mirror image.
            case R.id.lay_Tattoo:
                clearSelection();
                stickerMainLayout.setVisibility(View.GONE);
                footerSticker.setVisibility(View.GONE);
                layControlsButton.setVisibility(GONE);
                peircingPagerLayout.setVisibility(GONE);
                tattooPagerLayout.setVisibility(VISIBLE);
                stickerSelectLayout.setVisibility(VISIBLE);
                break;
            case R.id.lay_peircing:
                clearSelection();
                stickerMainLayout.setVisibility(View.GONE);
                footerSticker.setVisibility(View.GONE);
                layControlsButton.setVisibility(GONE);
                peircingPagerLayout.setVisibility(VISIBLE);
                tattooPagerLayout.setVisibility(GONE);
                stickerSelectLayout.setVisibility(VISIBLE);
                break;
            case R.id.lay_textTattoo:
                if (isClickAllowed()) {
                    clearSelection();
                    stickerMainLayout.setVisibility(View.GONE);
                    footerSticker.setVisibility(View.GONE);
                    openTextEditor();
                }
                break;
            case R.id.btn_back_sticker:
                onBackPressed();
                break;
            case R.id.btn_bckprass:
                onBackPressed();
                break;
            // toggleMode flips the sticker between adjust and erase. Entering erase shows the
            // brush controls and refreshes the reference crop through updateCroppedImage, and the
            // button then offers to go back to adjust.
            case R.id.btn_opation:
                View editingView = findEditingSticker();
                if (editingView != null) {
                    ((StickerView) editingView).toggleMode();
                    if (((StickerView) editingView).getCheckMode()) {
                        adjustButton.setText(getResources().getString(R.string.erase));
                        opacityControls.setVisibility(View.GONE);
                        stickerControls.setVisibility(View.GONE);
                        colorControls.setVisibility(View.GONE);
                        eraseLayout.setVisibility(View.GONE);
                        highlightTab(0);
                    } else {
                        opacityControls.setVisibility(View.GONE);
                        stickerControls.setVisibility(View.GONE);
                        colorControls.setVisibility(View.GONE);
                        eraseLayout.setVisibility(View.VISIBLE);
                        highlightTab(0);
                        adjustButton.setText(getResources().getString(R.string.adjust));
                        try {
                            updateCroppedImage(editingView);  //edit eraser
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.btn_layControls:
                // The panel cannot be toggled while a sticker is being edited.
                if (findEditingSticker() != null) return;
                clearSelection();
                if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                    footerMain.setVisibility(View.VISIBLE);
                    stickerMainLayout.setVisibility(View.GONE);
                    footerSticker.setVisibility(View.GONE);
                }
                // A hidden panel is made visible, marked expanded and slid in; a shown one slides
                // off left and is hidden after the 200 ms slide.
                if (panelContainer.getVisibility() == GONE) {
                    layControlsButton.setVisibility(GONE);
                    panelController.setExpanded(true);
                    panelContainer.setVisibility(VISIBLE);
                    panelContainer.animate()
                            .translationX(panelContainer.getLeft())
                            .setDuration(200).setInterpolator(new DecelerateInterpolator())
                            .start();

                } else {
                    panelContainer.setVisibility(VISIBLE);
                    panelContainer.animate()
                            .translationX(-panelContainer.getRight())
                            .setDuration(200).setInterpolator(new AccelerateInterpolator())
                            .start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            panelContainer.setVisibility(GONE);
                            layControlsButton.setVisibility(VISIBLE);
                        }
                    }, 200);
                }

                break;
            case R.id.btn_txtColor1:
                if (isClickAllowed()) {
                    AmbilWarnaDialog dialog = new AmbilWarnaDialog(TattooActivity.this, currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            TattooActivity.this.setStickerColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    });
                    dialog.show();
                }

                break;
            // Asks the premium screen for a reward of type WATERMARK; the 1111 result hides the
            // watermark on success.
            case R.id.watermark_rel:

                if (isClickAllowed()) {
                    clearSelection();
                    Intent intent = new Intent(TattooActivity.this, PremiumActivity.class);
                    intent.putExtra("showRewardVideoDialog", true);
                    intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.lay_touchremove:
                View editing = findEditingSticker();
                if (editing == null) {
                    hideStickerControls();
                }
                break;
            // The color, opacity and controls tabs each end any edit first, then show only their
            // own control row and highlight their tab.
            case R.id.lay_color:
                resetEditMode();
                opacityControls.setVisibility(GONE);
                stickerControls.setVisibility(GONE);
                eraseLayout.setVisibility(GONE);
                colorControls.setVisibility(View.VISIBLE);
                highlightTab(R.id.img2);
                break;
            case R.id.lay_opacty:
                resetEditMode();
                opacityControls.setVisibility(View.VISIBLE);
                stickerControls.setVisibility(View.GONE);
                colorControls.setVisibility(View.GONE);
                eraseLayout.setVisibility(View.GONE);
                highlightTab(R.id.img3);
                break;
            // Toggles edit mode for each bordered sticker: an edited one goes back to normal and
            // the watermark view returns, while a normal one enters edit mode with the erase
            // button shown and the watermark hidden.
            case R.id.lay_editStkr:
                opacityControls.setVisibility(GONE);
                stickerControls.setVisibility(GONE);
                colorControls.setVisibility(View.GONE);
                adjustButton.setText(getResources().getString(R.string.erase));
                highlightTab(0);
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View stickerView = stickerContainer.getChildAt(i);
                    if (stickerView instanceof StickerView) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            if (((StickerView) stickerView).getEditStickerMode()) {
                                adjustButton.setVisibility(View.GONE);
                                eraseLayout.setVisibility(GONE);
                                tabIcons[3].setImageResource(R.drawable.edit);
                                tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.white));
                                if (!(app != null && app.hasActiveSubscription())) {
                                    if (showWatermark) watermarkLayout.setVisibility(View.VISIBLE);
                                }
                                setEditMode(stickerView, false);
                            } else {
                                adjustButton.setVisibility(View.VISIBLE);
                                tabIcons[3].setImageResource(R.drawable.edit_dark);
                                tabLabels[3].setTextColor(ContextCompat.getColor(TattooActivity.this, R.color.black));
                                watermarkLayout.setVisibility(View.GONE);
                                setEditMode(stickerView, true);
                            }
                        }
                    }
                }
                break;
            case R.id.lay_controls:
                resetEditMode();
                opacityControls.setVisibility(View.GONE);
                stickerControls.setVisibility(View.VISIBLE);
                colorControls.setVisibility(View.GONE);
                eraseLayout.setVisibility(View.GONE);
                highlightTab(R.id.img1);
                break;
        }
    }

    /**
     * Order matters: fields such as app, screen size, prefs and showWatermark are set before
     * bindViews, views before the background load, and the palette and tutorial after both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pircing);

        getSupportActionBar().hide();

        if (getApplication() instanceof TMPApplication) {
            app = (TMPApplication) getApplication();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Example: a 1920 px display with a header of 120 and a footer of 160 leaves screenHeight
        // 1640.
        screenHeight = metrics.heightPixels - (getResources().getDimension(R.dimen.header_height) + getResources().getDimension(R.dimen.footer_height));
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Subscribers never see the watermark; the 1111 result and onResume can switch it off
        // later too.
        if (app != null && app.hasActiveSubscription()) {
            showWatermark = false;
        } else {
            showWatermark = true;
        }
        bindViews();
        setupTabs();

        // With no image uri in the intent, the error's only button closes the activity.
        if (getIntent() != null && getIntent().getData() != null) {
            loadBackgroundImage(getIntent().getData(), getIntent().getStringExtra("imageCropPoints"));
        } else {
            showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_txt), getResources().getString(R.string.ok), "");
        }
        // Each palette string is parsed with Color.parseColor into the line picker's colors.
        int colorsCount = FontLoader.PaletteColors.length;
        int[] colors = new int[colorsCount];
        for (int paletteIndex = 0; paletteIndex < colorsCount; paletteIndex++) {
            colors[paletteIndex] = Color.parseColor(FontLoader.PaletteColors[paletteIndex]);
        }

        colorPicker = ((LineColorPicker) findViewById(R.id.picker1));
        colorPicker.setColors(colors);
        colorPicker.setSelectedColor(currentColor);
        // Applies the picker's current color to the first bordered sticker, if any; later picks go
        // through setStickerColor as well.
        setStickerColor(colorPicker.getColor());
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                setStickerColor(color);
            }
        });

        // Consumes every touch on the sticker picker so that touches there are not passed on to
        // the views behind it.
        stickerSelectLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Nothing to do here.
                return true;
            }
        });

        ImageButton btnLeft = (ImageButton) this.findViewById(R.id.btnLeftS);
        ImageButton btnRight = (ImageButton) this.findViewById(R.id.btnRightS);
        ImageButton btnUp = (ImageButton) this.findViewById(R.id.btnUpS);
        ImageButton btnDown = (ImageButton) this.findViewById(R.id.btnDownS);

        // The arrow buttons use RepeatTouchListener instead of click listeners, so holding one
        // keeps calling moveSticker.
        btnLeft.setOnTouchListener(new RepeatTouchListener(initialDelay, repeatInterval, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSticker("decX");
            }
        }));
        btnRight.setOnTouchListener(new RepeatTouchListener(initialDelay, repeatInterval, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSticker("incrX");
            }
        }));
        btnUp.setOnTouchListener(new RepeatTouchListener(initialDelay, repeatInterval, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSticker("decY");
            }
        }));
        btnDown.setOnTouchListener(new RepeatTouchListener(initialDelay, repeatInterval, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSticker("incrY");
            }
        }));

        if (!showWatermark) {
            try {
                watermarkLayout.clearAnimation();
                watermarkLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The helper gets this activity as context, listener and callback; findTutorialTarget
        // supplies each step's view.
        tutorialHelper = TutorialHelper.create(this, this, this)
                .setShakeAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                .setFontName("STRYDE-REGULAR_0.OTF")
                .setTextSize(20)
                .setSubtextSize(12)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .setDimAlpha(1f)
                .setTextLayoutBackground("tutorial_text_layout_bg")
                .setButtonBackground("control_button_bg")
                .build();

        // The steps run in the order added; each action name must match a case in
        // findTutorialTarget.
        ArrayList<TutorialStep> steps = new ArrayList<>();

        TutorialStep tattooTutorial = new TutorialStep("TATTOO", TutorialTrigger.CLICK, false, true,
                getResources().getString(R.string.tutorial_des0));

        TutorialStep selectTattooTutorial = new TutorialStep("SELECT_TATTOO", TutorialTrigger.CLICK, false, true,
                getResources().getString(R.string.tutorial_des1));
        // The SELECT_TATTOO step is marked not required, since findTutorialTarget returns null for
        // it when the pager is empty.
        selectTattooTutorial.setRequired(false);

        TutorialStep adjustTattooTutorial = new TutorialStep("ADJUST_TATTOO", TutorialTrigger.TOUCH, true, true,
                getResources().getString(R.string.tutorial_des2));

        TutorialStep tattooRotateTutorial = new TutorialStep("ROTATE", TutorialTrigger.TOUCH, false, true,
                getResources().getString(R.string.tutorial_des3));

        TutorialStep tattooScaleTutorial = new TutorialStep("SCALE", TutorialTrigger.TOUCH, false, true,
                getResources().getString(R.string.tutorial_des4));

        TutorialStep opacityTutorial = new TutorialStep("OPACITY", TutorialTrigger.CLICK, false, true,
                getResources().getString(R.string.tutorial_des7));

        TutorialStep opacitySeekBarTutorial = new TutorialStep("TATTOO_OPACITY", TutorialTrigger.TOUCH, true, true,
                getResources().getString(R.string.tutorial_des8));

        TutorialStep editTattooTutorial = new TutorialStep("EDIT_TATTOO", TutorialTrigger.CLICK, false, true,
                getResources().getString(R.string.tutorial_des9));

        TutorialStep moveAnchorTutorial = new TutorialStep("MOVE_CIRCLE", TutorialTrigger.TOUCH, true, true,
                getResources().getString(R.string.tutorial_des10));

        TutorialStep eraserTutorial = new TutorialStep("ERASER", TutorialTrigger.CLICK, false, true,
                getResources().getString(R.string.tutorial_des11));

        TutorialStep eraserTouchTutorial = new TutorialStep("ERASER_TOUCH", TutorialTrigger.TOUCH, true, true,
                getResources().getString(R.string.tutorial_des12));

        steps.add(tattooTutorial);
        steps.add(selectTattooTutorial);
        steps.add(adjustTattooTutorial);
        steps.add(tattooRotateTutorial);
        steps.add(tattooScaleTutorial);
        steps.add(opacityTutorial);
        steps.add(opacitySeekBarTutorial);
        steps.add(editTattooTutorial);
        steps.add(moveAnchorTutorial);
        steps.add(eraserTutorial);
        steps.add(eraserTouchTutorial);

        TutorialStep restartTutorial = new TutorialStep("RESTART_TUTORIAL", TutorialTrigger.DONE, false, true,
                getResources().getString(R.string.tutorial_msg_help) + "\n" + getResources().getString(R.string.tutorial_click_done));

        // The restart step, pointing at the help button, is passed apart from the main steps.
        tutorialHelper.setSteps(steps, restartTutorial);

        // Shown on first run until onTutorialFinished stores false.
        if (prefs.getBoolean("NEED_TO_SHOW_TUTORIAL", true)) {
            tutorialHelper.show();
        }

        // The help button resets the pagers first, so that SELECT_TATTOO can find the first item,
        // then starts the tutorial again.
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanels(true);
                tutorialHelper.show();
            }
        });

    }

    /**
     * After a sticker is deleted the main footer returns, and a running tutorial is dismissed.
     */
    @Override
    public void onDelete() {
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.setVisibility(View.GONE);
            footerSticker.setVisibility(View.GONE);
            footerMain.setVisibility(View.VISIBLE);
        }
        if (tutorialHelper.isShowing())
            tutorialHelper.dismiss();
    }

    /**
     * The copy is built from the original's ComponentInfo with false as the second argument to
     * loadComponentInfo, and takes either its color or its hue depending on its color type; it
     * becomes the selected sticker.
     */
    @Override
    public void onDuplicate(View sticker) {
        clearSelection();

        StickerView stickerView = new StickerView(this);
        stickerView.setStickerListener(this);
        stickerView.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
        stickerView.loadComponentInfo(((StickerView) sticker).getComponentInfo(), false);
        stickerView.setId(View.generateViewId());

        stickerContainer.addView(stickerView);

        if (((StickerView) sticker).getComponentInfo().getColorType().equals("white")) {
            stickerView.setColor(((StickerView) sticker).getComponentInfo().getColor());
        } else {
            stickerView.setHueProg(((StickerView) sticker).getComponentInfo().getHueProg());
        }
        stickerView.setBorderVisibility(true);
    }

    /**
     * Called on every move and end of touch, rotate and scale gestures, and by addSticker and
     * panel selection; both bodies are empty.
     */
    private void onGestureMove(View view) {
    }

    private void onGestureUp(View view) {
    }

    /**
     * Each bar writes only to the first bordered sticker; the hue bar also switches that sticker
     * to "colored".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.alpha_seekBar:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View stickerView = stickerContainer.getChildAt(i);
                    if (stickerView instanceof StickerView) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            ((StickerView) stickerView).setAlphaProg(progress);
                            break;
                        }
                    }
                }
                break;
            case R.id.hue_seekBar:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View stickerView = stickerContainer.getChildAt(i);
                    if (stickerView instanceof StickerView) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            ((StickerView) stickerView).setColorType("colored");
                            ((StickerView) stickerView).setHueProg(progress);
                            break;
                        }
                    }
                }
                break;
            case R.id.brush_erase_seek:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View stickerView = stickerContainer.getChildAt(i);
                    if (stickerView instanceof StickerView) {
                        if (((StickerView) stickerView).getBorderVisbilty()) {
                            // Example: a brush progress of 2 is sent as 5.
                            if (progress < 5) progress = 5;
                            ((StickerView) stickerView).setChangeBrushSize(progress);
                            break;
                        }
                    }
                }
                break;
        }
    }

    public void onCenterX(View sticker) {
    }

    public void onCenterXY(View sticker) {
    }

    public void onCenterY(View sticker) {
    }

    /**
     * Nothing extra to release; the watermark loop checks isDestroyed before each flip.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onOtherXY(View sticker) {
    }

    /**
     * Rotate and scale starts pass "viewboder", which syncs the controls without hiding other
     * borders.
     */
    @Override
    public void onRotateDown(View view) {
        updateControlsFor(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        onGestureMove(view);
    }

    @Override
    public void onRotateUp(View view) {
        onGestureUp(view);
    }

    public void onScaleDown(View sticker) {
        updateControlsFor(sticker, "viewboder");
    }

    public void onScaleMove(View sticker) {
        onGestureMove(sticker);
    }

    public void onScaleUp(View sticker) {
        onGestureUp(sticker);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shows the main footer on every return, and drops the watermark if a subscription became
     * active while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        footerMain.setVisibility(View.VISIBLE);
        if (app != null && app.hasActiveSubscription()) {
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
            showWatermark = false;
        }
    }

    /**
     * pulseCursor runs once the brush bar is released, not on every progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.brush_erase_seek) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View stickerView = stickerContainer.getChildAt(i);
                if (stickerView instanceof StickerView) {
                    if (((StickerView) stickerView).getBorderVisbilty()) {
                        ((StickerView) stickerView).pulseCursor();
                        break;
                    }
                }
            }
        }
    }

    /**
     * A touch start on a sticker hides every other border, so the touched one becomes the only
     * selection.
     */
    @Override
    public void onTouchDown(View view) {
        updateControlsFor(view, "hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        onGestureMove(view);
    }

    @Override
    public void onTouchUp(View view) {
        onGestureUp(view);
    }
}
