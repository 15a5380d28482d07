/*
 * Provides a movable, scalable and rotatable sticker on a canvas. A mesh-editing child view draws
 * the image, and four corner handles and a border frame surround it. The scale handle and rotate
 * handle have their own touch listeners. These rewrite the view's rotation, its scaleX and scaleY,
 * the shared scaleFactor, and the mesh geometry and handle sizes. Body touches go through a
 * TouchHandler that is installed only while the sticker is unlocked. Its pinch callback reaches
 * zoomView. loadComponentInfo and getComponentInfo copy the sticker's state to and from a
 * ComponentInfo so it can be rebuilt later. A StickerListener receives the gesture, duplicate and
 * delete events and supplies image bytes for resource ids.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.AnimRes;
import app.core.DimenRes;
import app.core.DrawableRes;
import app.core.ShaderView;
import app.touch.TouchHandler;

/**
 * Sticker view that supports move/zoom/rotate handles and mesh editing.
 */
public class StickerView extends RelativeLayout implements TouchHandler.TouchCallback {

    /**
     * ARGB tint; applyMainBitmap overwrites it with opaque black for an all-dark image or opaque
     * white otherwise, and setColor or loadComponentInfo can replace it.
     */
    private int color = 0x00000000;
    /**
     * Opacity value last passed to the mesh through setAlphaValue; it starts fully opaque at 255.
     */
    private int alpha = 255;
    private Uri mainImageUri = null;
    private Bitmap mainImageBitmap = null;
    /**
     * Resource id of the image; an empty string in loadComponentInfo means the image comes from
     * the stored bitmap instead of being loaded through the listener.
     */
    private String resId;
    private String colorType = "colored";
    private int hueProg = 1;
    private int offsetX = 0;
    private int offsetY = 0;
    private int extraIndex = 0;
    private int extraFlag = 0;
    private int tag = 0;
    float mainWidth = 0.0f;
    float mainHeight = 0.0f;
    private String text = "";
    private String coordinates = "0,0";
    /**
     * Holds either "UNLOCKED" or "LOCKED", written by setLockState and compared against "LOCKED"
     * in loadComponentInfo.
     */
    private String lockStatus = "UNLOCKED";
    private String extraText = "";


    Animation showBorderAnim;
    Animation refreshAnim;
    Animation deleteAnim;
    /**
     * Child that draws and edits the image mesh; most image, color, undo and mode calls are
     * forwarded to it.
     */
    public MeshEditView meshView;
    private ImageView scaleButton;
    private ImageView borderView;
    private ImageView duplicateButton;
    private ImageView rotateButton;
    private ImageView deleteButton;
    private Context context;
    /**
     * Handle edge length in pixels at scale 1; updateButtonSizes divides it by the current scale
     * so handles keep a constant on-screen size.
     */
    private int buttonSize;
    private int stickerWidth;
    private int stickerHeight;
    private float rotationY;
    private float rotationAngle;
    private boolean colorFilterEnabled = false;
    private boolean borderVisible = false;
    /**
     * Accumulated sticker scale, clamped to the minScale..maxScale range by every scaling path
     * before use.
     */
    private float scaleFactor = 1.0f;
    private float minScale = 0;
    private float maxScale = 100;
    /**
     * Mirrors the result of setLockState: true while the body touch handler is installed.
     */
    public boolean touchEnabled = true;

    /**
     * Defaults here are replaced by dimension resources in init.
     */
    private int buttonMargin = 2;
    private int borderStroke = 3;
    boolean colorBlack = false;
    boolean editStickerMode = false;

    private StickerListener listener = null;
    int brushSize = 10;
    /**
     * Zoom of the containing canvas; zoomView divides the view's scaleX and scaleY by it so the
     * sticker compensates for that zoom.
     */
    private float parentScale = 1f;

    /**
     * Scale-handle gesture state, written on down, up and pointer-up and read on each move.
     */
    private float touchStartX;
    private float touchStartY;
    private float parentStartWidth;
    private float parentStartHeight;
    private float translateX;
    private float translateY;

    /**
     * Rotate-handle gesture state: the sticker's center in screen coordinates and its angle
     * offset, captured on ACTION_DOWN and reused on every ACTION_MOVE.
     */
    double startRotation = 0;
    double startAngle = 0;
    double angleOffset = 0;
    float centerX = 0f;
    float centerY = 0f;

    double currentAngle = 0;

    /**
     * Turns drag motion on the rotate handle into rotation of the sticker about its screen center,
     * snapping near 0, 90 and 180 degrees.
     */
    private View.OnTouchListener rotateTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            StickerView stickerView = (StickerView) view.getParent();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (stickerView != null) {
                        // Disallow the touch request for parent scroll on touch of child view
                        stickerView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (listener != null) {
                        listener.onRotateDown(StickerView.this);
                    }

                    // The center comes from the sticker's global visible rectangle, so it matches
                    // the raw screen coordinates of the event.
                    Rect parentBounds = new Rect();
                    ((View) view.getParent()).getGlobalVisibleRect(parentBounds);
                    centerX = parentBounds.exactCenterX();
                    centerY = parentBounds.exactCenterY();
                    startRotation = ((View) view.getParent()).getRotation();
                    // The angle is from the touch point to the center, in degrees in the range
                    // -180 to 180.
                    startAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180d / Math.PI;
                    // The offset keeps the sticker from jumping on the first move: at rotation 30
                    // with a start angle of 45 the offset is -15, so a finger at 60 degrees later
                    // gives rotation 45.
                    angleOffset = startRotation - startAngle;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (stickerView != null) {
                        stickerView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (listener != null) {
                        listener.onRotateMove(StickerView.this);
                    }
                    // The new rotation is the finger's current angle plus the offset fixed at
                    // touch down, so it follows the finger's motion relative to where the drag
                    // began.
                    currentAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180d / Math.PI;
                    float newRotation = (float) (currentAngle + angleOffset);
                    ((View) view.getParent()).setRotation(newRotation);
                    ((View) view.getParent()).invalidate();
                    ((View) view.getParent()).requestLayout();

                    // Snap to 0, 90 and 180 degrees when within 5 degrees of them
                    if (Math.abs(90f - Math.abs(newRotation)) <= 5f) {
                        if (newRotation > 0)
                            newRotation = 90f;
                        else
                            newRotation = -90f;
                    }
                    if (Math.abs(0f - Math.abs(newRotation)) <= 5f) {
                        if (newRotation > 0)
                            newRotation = 0f;
                        else
                            newRotation = -0f;
                    }
                    if (Math.abs(180f - Math.abs(newRotation)) <= 5f) {
                        if (newRotation > 0)
                            newRotation = 180f;
                        else
                            newRotation = -180f;
                    }
                    ((View) view.getParent()).setRotation(newRotation);
                    break;

                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onRotateUp(StickerView.this);
                    }
                    break;
            }
            // Always consumes the event so later MOVE and UP events keep coming to this handle.
            return true;
        }
    };
    /**
     * Turns a one-finger drag on the scale handle into a multiplicative change of scaleFactor;
     * multi-finger moves are ignored.
     */
    private View.OnTouchListener scaleTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            RelativeLayout stickerView = (RelativeLayout) view.getParent();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    // The sticker's layout size is taken at touch down; setScaleX and setScaleY do
                    // not change it, so later width ratios measure only the drag offset.
                    parentStartWidth = stickerView.getWidth();
                    parentStartHeight = stickerView.getHeight();
                    break;
                case MotionEvent.ACTION_UP:
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    // On release, the start point and size are reset to this view's current
                    // values.
                    parentStartWidth = getWidth();
                    parentStartHeight = getHeight();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a second pointer lifts, the start point moves to pointer index 1 so the
                    // remaining finger continues without a jump.
                    if (event.getPointerCount() >= 2) {
                        touchStartX = event.getX(1);
                        touchStartY = event.getY(1);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() <= 1) {
                        float currentTouchX = event.getX();
                        float currentTouchY = event.getY();
                        float[] deltaVector = new float[]{
                                currentTouchX - touchStartX,
                                currentTouchY - touchStartY
                        };
                        // The drag delta is mapped through the handle's own transform matrix
                        // before it is used as a size change.
                        Matrix matrix = view.getMatrix();
                        matrix.mapVectors(deltaVector);
                        translateX = deltaVector[0];
                        translateY = deltaVector[1];
                        float newWidth = stickerView.getWidth() + translateX;
                        float newHeight = stickerView.getHeight() + translateY;
                        // The factor is the product of the width and height ratios. For a 200x200
                        // start and a delta of (20,10), the sticker is 220x210, giving 1.1 × 1.05
                        // = 1.155. The delta is measured from touch down on every move, so each
                        // move multiplies scaleFactor again.
                        float parentScale = (newWidth / parentStartWidth) * (newHeight / parentStartHeight);
                        float resizedMargin = (context.getResources().getDimension(DimenRes.margin) * 2) * parentScale;
                        float scaledWidth = (stickerView.getWidth() * scaleFactor) * parentScale;
                        float heightWithoutMargin = (stickerView.getHeight() * scaleFactor) * parentScale - resizedMargin;
                        // The change is applied only if the scaled size minus the scaled double
                        // margin stays above min_width in both width and height.
                        if ((scaledWidth - resizedMargin) > context.getResources().getDimension(DimenRes.min_width) && heightWithoutMargin > context.getResources().getDimension(DimenRes.min_width)) {

                            scaleFactor *= parentScale;

                            scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));
                            setScaleX(scaleFactor);
                            setScaleY(scaleFactor);
                            invalidate();
                            // The mesh's anchor radius is divided by the scale so the anchor
                            // points keep a constant on-screen radius.
                            meshView.setScaleFactor(scaleFactor);
                            meshView.setAnchorRadius(context.getResources().getDimension(DimenRes.point_radius) / scaleFactor);
                            // The mesh is updated before the handles are resized; both read the
                            // scaleFactor just clamped.
                            updateMesh(meshView, parentScale, scaleFactor, context, true);
                            updateButtonSizes(scaleFactor, context);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the child views, sizes them from dimension resources and wires the handle listeners.
     * The order of the addView calls matters: border is child 0 and mesh is child 1, and
     * updateButtonSizes resizes only the children after those two.
     */
    public void init(Context context) {
        this.context = context;
        meshView = new MeshEditView(this.context);
        scaleButton = new ImageView(this.context);
        borderView = new ImageView(this.context);
        duplicateButton = new ImageView(this.context);
        rotateButton = new ImageView(this.context);
        deleteButton = new ImageView(this.context);

        // Dimension values are truncated to whole pixels.
        buttonMargin = (int) context.getResources().getDimension(DimenRes.button_margin);
        borderStroke = (int) context.getResources().getDimension(DimenRes.border_stroke);
        buttonSize = (int) context.getResources().getDimension(DimenRes.button_size);
        stickerWidth = (int) context.getResources().getDimension(DimenRes.default_width);
        stickerHeight = (int) context.getResources().getDimension(DimenRes.default_height);

        GradientDrawable borderRect = new GradientDrawable();
        borderRect.setShape(GradientDrawable.RECTANGLE);
        borderRect.setColor(Color.TRANSPARENT);
        // The border is a transparent rectangle with a white stroke, stretched over the whole
        // sticker.
        borderRect.setStroke(borderStroke, Color.WHITE);

        scaleButton.setImageResource(DrawableRes.ic_sticker_scale);
        borderView.setBackground(borderRect);
        duplicateButton.setImageResource(DrawableRes.ic_sticker_duplicate);
        rotateButton.setImageResource(DrawableRes.ic_sticker_rotate);
        deleteButton.setImageResource(DrawableRes.ic_sticker_delete);

        LayoutParams stickerParams = new LayoutParams(stickerWidth, stickerHeight);

        LayoutParams meshParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The handles are pinned by RelativeLayout rules: duplicate top-right, rotate bottom-left,
        // delete top-left, scale bottom-right, each with the same margin on all sides.
        meshParams.addRule(RelativeLayout.END_OF);

        LayoutParams scaleParams = new LayoutParams(buttonSize, buttonSize);
        scaleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        LayoutParams duplicateParams = new LayoutParams(buttonSize, buttonSize);
        duplicateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        duplicateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        duplicateParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        LayoutParams rotateParams = new LayoutParams(buttonSize, buttonSize);
        rotateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rotateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rotateParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        LayoutParams deleteParams = new LayoutParams(buttonSize, buttonSize);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deleteParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        LayoutParams borderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(stickerParams);
        setBackgroundResource(DrawableRes.sticker_bg);

        addView(borderView);

        borderView.setLayoutParams(borderParams);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView.setTag("border_iv");

        addView(meshView);
        meshView.setLayoutParams(meshParams);

        addView(duplicateButton);
        duplicateButton.setLayoutParams(duplicateParams);
        duplicateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDuplicate(StickerView.this);
                }
            }
        });

        addView(rotateButton);
        rotateButton.setLayoutParams(rotateParams);
        rotateButton.setOnTouchListener(rotateTouchListener);

        addView(deleteButton);
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is taken at click time so the removal can still reach it when the
                // fade-out ends.
                final ViewGroup parent = (ViewGroup) StickerView.this.getParent();
                deleteAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is removed from its parent only after the fade-out finishes,
                        // while the listener's onDelete below fires right away.
                        parent.removeView(StickerView.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                meshView.startAnimation(deleteAnim);
                setBorderVisibility(false);
                if (listener != null)
                    listener.onDelete();
            }
        });

        addView(scaleButton);

        scaleButton.setLayoutParams(scaleParams);
        scaleButton.setOnTouchListener(scaleTouchListener);
        scaleButton.setTag("scale_iv");


        // Keeps the rotation the view had at construction as the starting rotationAngle.
        rotationAngle = getRotation();

        showBorderAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.fade_in);
        refreshAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.zoom_out);
        deleteAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.fade_out);

        // Every new sticker starts unlocked, with the body touch handler installed.
        touchEnabled = setLockState(true);
    }

    /**
     * The field is stored before the mesh call, so it keeps the new value even when the mesh
     * throws and the exception is ignored.
     */
    public void setAlphaValue(int progress) {
        try {
            this.alpha = progress;
            meshView.setImageOpacity(progress);
        } catch (Exception ignore) {
        }
    }

    /**
     * Picks a contrast color from the image content, hands the bitmap to the mesh at the sticker's
     * default size, and replays the refresh animation.
     */
    private void applyMainBitmap(Bitmap mainBitmap) {
        int pixelCount = mainBitmap.getWidth() * mainBitmap.getHeight();
        int[] pixels = new int[pixelCount];
        mainBitmap.getPixels(pixels, 0, mainBitmap.getWidth(), 0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
        boolean isDark = false;
        // The bitmap counts as dark when no pixel has a channel above 128
        int darkOnly = 1;
        // The scan stops at the first pixel with any channel above 128; an image with only dark
        // pixels, or with no pixels at all, keeps darkOnly at 1 and is marked dark.
        for (int i = 0; i < pixelCount; ++i) {
            int color = pixels[i];
            if (Color.red(color) > 128 || Color.green(color) > 128 || Color.blue(color) > 128) {
                darkOnly = 0;
                break;
            }
        }
        if (darkOnly == 1) {
            // The loop variable was scoped to the loop, so this assignment sets the field color.
            color = 0xFF000000;
            isDark = true;
        } else {
            color = 0xFFFFFFFF;
        }
        meshView.setImageSource(mainBitmap, stickerWidth, stickerHeight, isDark);
        meshView.invalidate();
        meshView.startAnimation(refreshAnim);
    }


    /**
     * Rescales every child after the border and mesh by dividing the base size and margin by the
     * scale. For example, a 48-pixel handle at scale 2 becomes 24 layout pixels and shows as 48 on
     * screen.
     */
    private void updateButtonSizes(float scale, Context context) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i > 1) {
                View childView = getChildAt(i);
                LayoutParams childLayoutParams = (LayoutParams) childView.getLayoutParams();
                childLayoutParams.width = (int) (buttonSize / scale);
                childLayoutParams.height = (int) (buttonSize / scale);
                int margin = (int) (buttonMargin / scale);
                childLayoutParams.setMargins(margin, margin, margin, margin);
                childView.setLayoutParams(childLayoutParams);
                childView.invalidate();
            }
        }
    }

    /**
     * Rescales the mesh points so the margin around them keeps a constant on-screen width. Nothing
     * happens unless the scale is strictly inside the minScale..maxScale range, so a scale clamped
     * exactly to a bound leaves the mesh as it was.
     */
    private void updateMesh(MeshEditView meshView, float parentScale, float mScaleFactor, Context context, boolean redo) {
        if ((mScaleFactor > minScale && mScaleFactor < maxScale)) {
            float meshMargin = context.getResources().getDimension(DimenRes.margin);
            // The mesh is shifted back by the old margin before setMeshMargin replaces it; after
            // that call the old value can no longer be read.
            meshView.translateMesh(-meshView.getMeshMargin(), -meshView.getMeshMargin());
            meshView.translateTempMesh(-meshView.getMeshMargin(), -meshView.getMeshMargin());
            meshView.setAnchorRadius(context.getResources().getDimension(DimenRes.point_radius) / mScaleFactor);
            meshView.setMeshMargin(meshMargin / mScaleFactor);

            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float scaledWidth = viewWidth * mScaleFactor;
            float scaledHeight = viewHeight * mScaleFactor;
            float marginOffset = meshMargin * 2;

            // The ratio corrects for the margin taking a different share of the size. For width
            // 200, scale 1, margin 10 and parentScale 1.1, it gives (200 - 20) / (200 - 22) ≈
            // 1.011.
            float meshParentScaleX = (scaledWidth - marginOffset) / (scaledWidth - (parentScale * marginOffset));
            float meshParentScaleY = (scaledHeight - marginOffset) / (scaledHeight - (parentScale * marginOffset));

            // Both the current mesh and the temporary mesh are scaled about the new margin point
            // so they stay aligned.
            meshView.scaleMesh(meshParentScaleX, meshParentScaleY, meshView.getMeshMargin(), meshView.getMeshMargin());
            meshView.scaleTempMesh(meshParentScaleX, meshParentScaleY, meshView.getMeshMargin(), meshView.getMeshMargin());
            meshView.invalidate();
        }
    }

    /**
     * Sets an absolute scale and margin, as when restoring saved state. Unlike the gesture paths
     * it does not clamp the scale or move the mesh points.
     */
    public void applyScale(float scale, float margin) {
        scaleFactor = scale;
        setScaleX(scaleFactor);
        setScaleY(scaleFactor);
        invalidate();
        meshView.setScaleFactor(scaleFactor);
        meshView.setAnchorRadius(context.getResources().getDimension(DimenRes.point_radius) / scaleFactor);
        meshView.setMeshMargin(margin);
        updateButtonSizes(scaleFactor, context);
        meshView.invalidate();
    }

    /**
     * Restores a sticker from saved state. The size and position are set first, then the mesh
     * arrays, then the image, rotation, opacity and lock state. Scale is restored last unless
     * skipScale is set or the saved scale is exactly 1.
     */
    public void loadComponentInfo(ComponentInfo info, boolean skipScale) {
        stickerWidth = info.getWidth();
        stickerHeight = info.getHeight();
        resId = info.getResId();
        mainImageUri = info.getImageUri();
        rotationAngle = info.getRotation();
        color = info.getColor();
        rotationY = info.getRotationY();
        alpha = info.getOpacity();
        text = info.getText();
        colorType = info.getColorType();
        hueProg = info.getHueProg();
        coordinates = info.getCoordinates();
        lockStatus = info.getLockStatus();

        mainImageBitmap = info.getBitmap();

        getLayoutParams().width = stickerWidth;
        getLayoutParams().height = stickerHeight;
        setX(info.getX());
        setY(info.getY());
        // The mesh and anchor arrays are set before the image is applied.
        meshView.setMeshArray(info.getMeshArray());
        meshView.setAnchorIndexArray(info.getAnchorIndexArray());
        // An empty resId means the stored bitmap is used directly; otherwise the image is reloaded
        // through the listener.
        if (resId.equals("")) {
            applyMainBitmap(mainImageBitmap);
        } else {
            setBgDrawable(resId);
        }
        setRotation(rotationAngle);
        setAlphaValue(alpha);
        // Any lock status other than "LOCKED" restores the sticker as unlocked.
        if ("LOCKED".equals(lockStatus)) {
            touchEnabled = setLockState(false);
        } else {
            touchEnabled = setLockState(true);
        }
        meshView.setRotationY(rotationY);
        if (info.getScaleFactor() != 1.0f && !skipScale) {
            applyScale(info.getScaleFactor(), info.getMeshMargin());
        }

        // The mask and temporary mesh are replaced only when the info carries them; otherwise the
        // mesh keeps the ones it already has.
        if (info.getMaskBitmap() != null) {
            meshView.setMaskBitmap(info.getMaskBitmap());
        }

        if (info.getTempMeshArray() != null) {
            meshView.setTempMeshArray(info.getTempMeshArray());
        }

    }

    /**
     * Captures the state that loadComponentInfo restores. Width and height are the layout size,
     * not the on-screen scaled size. The scale factor is read from the mesh view, not from this
     * view's field.
     */
    public ComponentInfo getComponentInfo() {
        ComponentInfo info = new ComponentInfo();
        info.setX(getX());
        info.setY(getY());
        info.setWidth(getWidth());
        info.setHeight(getHeight());
        info.setResId(resId);
        info.setBitmap(mainImageBitmap);
        info.setColor(color);
        info.setImageUri(mainImageUri);
        info.setOpacity(alpha);
        info.setColorType(colorType);
        info.setRotation(getRotation());
        info.setRotationY(meshView.getRotationY());
        info.setOffsetX(offsetX);
        info.setOffsetY(offsetY);
        info.setExtraIndex(extraIndex);
        info.setExtraFlag(extraFlag);
        info.setText(text);
        info.setHueProg(hueProg);
        info.setMeshArray(meshView.getMeshArray());
        info.setAnchorIndexArray(meshView.getAnchorIndexArray());
        info.setScaleFactor(meshView.getScaleFactor());
        info.setMeshMargin(meshView.getMeshMargin());

        info.setMaskBitmap(meshView.getMaskBitmap());
        info.setTempMeshArray(meshView.getTempMeshArray());

        info.setTag(tag);
        info.setCoordinates(coordinates);
        info.setLockStatus(lockStatus);
        info.setExtraText(extraText);
        return info;
    }

    /**
     * Loads image bytes for a resource id through the listener and decodes them as a mutable
     * bitmap. With no listener only the id is stored. If decoding runs out of memory or rejects
     * its argument, the id is left unchanged.
     */
    public void setBgDrawable(String resId) {
        try {
            if (listener != null) {
                byte[] imageBytes = listener.loadImageBytes(context, resId);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                applyMainBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options));
            }
            this.resId = resId;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the frame and handles. A request to show while in edit-sticker mode still
     * hides everything. Showing is done only when the border is not already visible, so the
     * fade-in runs once per appearance.
     */
    public void setBorderVisibility(boolean visibility) {
        borderVisible = visibility;
        if (visibility) {
            if (!editStickerMode) {
                if (borderView.getVisibility() != VISIBLE) {
                    borderView.setVisibility(VISIBLE);
                    scaleButton.setVisibility(VISIBLE);
                    rotateButton.setVisibility(VISIBLE);
                    deleteButton.setVisibility(VISIBLE);
                    duplicateButton.setVisibility(VISIBLE);
                    setBackgroundResource(DrawableRes.sticker_bg);
                    meshView.startAnimation(showBorderAnim);
                }
            } else {
                borderView.setVisibility(GONE);
                scaleButton.setVisibility(GONE);
                rotateButton.setVisibility(GONE);
                deleteButton.setVisibility(GONE);
                duplicateButton.setVisibility(GONE);
                setBackgroundResource(0);
            }
        } else {
            borderView.setVisibility(GONE);
            scaleButton.setVisibility(GONE);
            rotateButton.setVisibility(GONE);
            duplicateButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            setBackgroundResource(0);
            // When hidden with colorFilterEnabled set, the mesh image also gets a fixed color
            // filter.
            if (colorFilterEnabled)
                meshView.setColorFilter(Color.parseColor("#303828"));
        }
    }

    public void setChangeBrushSize(int userBrushSize) {
        this.brushSize = userBrushSize;
        meshView.setBrushSize(userBrushSize);
    }

    public void setColor(int color) {
        try {
            this.color = color;
            meshView.setImageColor(color);
        } catch (Exception ignored) {
        }
    }

    /**
     * Entering edit-sticker mode hides the frame and handles and leaving it shows them. Unlike
     * setBorderVisibility it plays no animation and leaves borderVisible as it was.
     */
    public void setEnableButtons(boolean enable) {
        this.editStickerMode = enable;
        if (enable) {
            borderView.setVisibility(GONE);
            scaleButton.setVisibility(GONE);
            rotateButton.setVisibility(GONE);
            duplicateButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            setBackgroundResource(0);
        } else {
            borderView.setVisibility(VISIBLE);
            scaleButton.setVisibility(VISIBLE);
            rotateButton.setVisibility(VISIBLE);
            duplicateButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            setBackgroundResource(DrawableRes.sticker_bg);
        }
    }

    /**
     * Installs the TouchHandler's listener when unlocked and removes all body touch handling when
     * locked. It returns the unlocked flag so callers can store it in touchEnabled.
     */
    public boolean setLockState(boolean unlocked) {
        if (unlocked) {
            this.lockStatus = "UNLOCKED";
            setOnTouchListener(new TouchHandler(context, this).bind(this));
            return true;
        } else {
            this.lockStatus = "LOCKED";
            setOnTouchListener(null);
            return false;
        }

    }

    public void setHueProg(int hueProg) {
        this.hueProg = hueProg;
        meshView.setImageHueColor(hueProg);
    }

    public void setMainImageUri(Uri imageUri) {
        this.mainImageUri = imageUri;
        meshView.setImageURI(imageUri);
    }

    public void setMainSize(float mainWidth, float mainHeight) {
        this.mainWidth = mainWidth;
        this.mainHeight = mainHeight;
    }

    /**
     * Like zoomView, but it changes only scaleFactor, the mesh and the handle sizes, not the
     * view's own scale. The mesh points move only when moveMesh is true.
     */
    public void scaleViewMesh(float parentScale, boolean moveMesh) {
        float meshMargin = context.getResources().getDimension(DimenRes.margin);

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float scaledWidth = (viewWidth * scaleFactor) * parentScale;
        float marginOffset = meshMargin * 2 * parentScale;
        float scaledHeight = (viewHeight * scaleFactor) * parentScale;
        float heightWithoutMargin = scaledHeight - (marginOffset);
        // The min_width limit is scaled by the same factor as the size. For width 200, scaleFactor
        // 1, parentScale 0.5, margin 10 and min_width 40, it tests 100 - 10 > 20, so the change is
        // applied.
        if ((scaledWidth - (marginOffset)) > context.getResources().getDimension(DimenRes.min_width) * (scaleFactor * parentScale) && heightWithoutMargin > context.getResources().getDimension(DimenRes.min_width) * (scaleFactor * parentScale)) {
            // Unlike zoomView, this updates only scaleFactor, the mesh and the buttons, and leaves
            // the view's own scaleX and scaleY unchanged. The mesh points move only when
            // moveMesh is true.
            scaleFactor = scaleFactor * parentScale;
            scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));
            meshView.setScaleFactor(scaleFactor);
            meshView.setAnchorRadius(context.getResources().getDimension(DimenRes.point_radius) / scaleFactor);
            if (moveMesh) {
                updateMesh(meshView, parentScale, scaleFactor, context, false);
            }
            updateButtonSizes(scaleFactor, context);
            meshView.invalidate();
        }
    }

    /**
     * Applies a zoom factor from the body touch handler. It multiplies and clamps scaleFactor,
     * then sets the view's scale to scaleFactor divided by the canvas zoom field. For scaleFactor
     * 1.2 and a canvas zoom of 2, scaleX becomes 0.6.
     */
    public void zoomView(float parentScale) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float meshMargin = context.getResources().getDimension(DimenRes.margin);

        float scaledWidth = ((viewWidth * scaleFactor) * parentScale);
        float marginOffset = (meshMargin * 2) * parentScale;
        float scaledHeight = (viewHeight * scaleFactor) * parentScale;
        float heightWithoutMargin = scaledHeight - marginOffset;
        // The same size test as in scaleViewMesh; a zoom that would shrink the sticker below the
        // minimum is dropped entirely.
        if ((scaledWidth - marginOffset) > (context.getResources().getDimension(DimenRes.min_width) * (scaleFactor * parentScale)) && heightWithoutMargin > (context.getResources().getDimension(DimenRes.min_width) * (scaleFactor * parentScale))) {
            scaleFactor = (scaleFactor * parentScale);
            scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));
            setScaleX(scaleFactor / this.parentScale);
            setScaleY(scaleFactor / this.parentScale);
            invalidate();
            meshView.setScaleFactor(scaleFactor);
            meshView.setAnchorRadius(context.getResources().getDimension(DimenRes.point_radius) / scaleFactor);
            updateMesh(meshView, parentScale, scaleFactor, context, false);
            updateButtonSizes(scaleFactor, context);
        }
    }

    /**
     * The four move methods nudge the sticker by one pixel along one axis.
     */
    public void moveLeft() {
        this.setX(this.getX() - 1f);
    }

    public void moveUp() {
        this.setY(this.getY() - 1f);
    }

    public void moveRight() {
        this.setX(this.getX() + 1f);
    }

    public void moveDown() {
        this.setY(this.getY() + 1f);
    }

    public void toggleMode() {
        meshView.toggleMode();
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public void setUserCropBitmap(Bitmap cropBitmap) {
        meshView.setUserCropBitmap(cropBitmap);
    }

    public StickerView setStickerListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void setShaderView(ShaderView shaderView) {
        meshView.setShaderView(shaderView);
    }

    public void redo() {
        meshView.requestRedo();
    }

    public void setMode(boolean flag) {
        meshView.setEditMode(flag);
    }

    public void pulseCursor() {
        meshView.pulseCursor();
    }

    public void undo() {
        meshView.requestUndo();
    }

    @Override
    public void onScaleChanged(float newScale) {
        zoomView(newScale);
    }

    @Override
    public void onTouchDown(View view) {
        if (listener != null) {
            listener.onTouchDown(view);
        }
    }

    @Override
    public void onTouchUp(View view) {
        if (listener != null) {
            listener.onTouchUp(view);
        }
    }

    @Override
    public void onTouchMove(View view) {
        if (listener != null) {
            listener.onTouchMove(view);
        }
    }

    public int getAlphaProg() {
        return alpha;
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    public int getChangeBrushSize() {
        return brushSize;
    }

    public boolean getCheckMode() {
        // True while the mesh is in its ADJUST editing mode.
        return meshView.mode == MeshEditView.EditMode.ADJUST;
    }

    public int getColor() {
        return color;
    }

    public boolean getColorBlackIs() {
        return colorBlack;
    }

    public String getColorType() {
        return colorType;
    }

    public boolean getEditStickerMode() {
        return editStickerMode;
    }


    public int getHueProg() {
        return hueProg;
    }

    public String getLockUnlockStatus() {
        return lockStatus;
    }

    public float getMainHeight() {
        return mainHeight;
    }

    public Bitmap getMainImageBitmap() {
        return mainImageBitmap;
    }

    public Uri getMainImageUri() {
        return mainImageUri;
    }

    public float getMainWidth() {
        return mainWidth;
    }

    public float getParentScale() {
        return parentScale;
    }

    public String getResId() {
        return resId;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setAlphaProg(int alphaProg) {
        setAlphaValue(alphaProg);
    }

    public void setEditStickerMode(boolean editStickerMode) {
        this.editStickerMode = editStickerMode;
    }


    /**
     * Passes the bitmap only to the mesh view; the mainImageBitmap field, which getMainImageBitmap
     * and getComponentInfo read, is not changed.
     */
    public void setMainImageBitmap(Bitmap mainImageBitmap) {
        meshView.setImageBitmap(mainImageBitmap);
    }

    public void setParentScale(float parentScale) {
        this.parentScale = parentScale;
    }

    /**
     * Callbacks from the sticker to its owner, plus loadImageBytes, which setBgDrawable relies on
     * to fetch the bytes for a resource id.
     */
    public interface StickerListener {
        byte[] loadImageBytes(Context context, String resId);

        void onDuplicate(View view);

        void onDelete();

        void onTouchUp(View view);

        void onTouchDown(View view);

        void onTouchMove(View view);

        void onRotateUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);
    }

}
