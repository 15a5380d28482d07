/*
 * Draws a full-screen dimming overlay with a cleared hole over one target view, places a tooltip
 * with a message and step buttons above, below or over that target, and routes touches to the
 * target according to the current step's trigger. show() stores the step and target, then 200 ms
 * later sets ready, positions the tooltip and computes targetBounds. The hole, the drawn arrow
 * curve and the DOWN, MOVE and UP handling in onTouch act only while ready is true, and hide()
 * clears it. Hit tests compare raw screen coordinates, with the target's scale and rotation
 * undone, against targetBounds. Forwarded events are shifted by touchOffset into the target's own
 * coordinates, and results reach TooltipListener.
 */
package app.tooltip;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import j1.Dimens;
import j1.Drawables;
import j1.Layouts;
import j1.ViewIds;

import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;

import k1.TooltipStyle;

import l1.RectShape;
import l1.TargetShape;

import m1.ViewUtils;

public class TooltipView extends FrameLayout implements View.OnTouchListener {
    private Context context;
    private TextView titleView;
    private TooltipListener listener;
    private LinearLayout bodyLayout;
    private LinearLayout tooltipLayout;
    private ImageView arrowView;
    private LinearLayout skipButton;
    private LinearLayout nextButton;
    private LinearLayout doneButton;
    private TextView leftLabel;
    private TextView doneLabel;
    private TextView rightLabel;
    private View divider;
    /**
     * CLEAR mode erases the overlay pixels inside the target shape; it draws into the hardware
     * layer set in the constructor.
     */
    private Paint clearPaint;
    /**
     * A 2 dp white anti-aliased stroke used for both the curve and the V-shaped arrowhead in
     * onDraw.
     */
    private Paint strokePaint;
    /**
     * Assigned only in show; onTouch and onLongPress read its trigger whenever target and listener
     * are non-null.
     */
    private TutorialStep step;

    /**
     * Null until the first show; while it is null onTouch ignores every event and onDraw paints
     * only the overlay colour.
     */
    private View target;

    private boolean active = true;
    /**
     * Chosen by positionTooltip and read by onDraw to pick the start point and arrowhead direction
     * of the drawn arrow.
     */
    private Position position = Position.ABOVE;

    // Style attributes
    private int overlayColor = 0;
    private int tintColor = Color.WHITE;
    /**
     * Copied from the step in show. animateArrow selects the sliding arrow image, and showArrow
     * selects the curve drawn in onDraw; hideArrow acts only when animateArrow is set.
     */
    private boolean animateArrow = false;
    private boolean showArrow = false;
    private int textSize = 16;
    private String fontPath = null;
    private Animation textAnimation = null;

    // Internal state
    private boolean ready = false;
    /**
     * True from a DOWN inside targetBounds on a TOUCH or LONG_PRESS step until the matching UP or
     * CANCEL. While it is set, MOVE events are forwarded even when the pointer has left the
     * target.
     */
    private boolean dragging = false;

    /**
     * Reused every frame and reset before each rebuild, so onDraw allocates no paths.
     */
    Path curvePath = new Path();
    Path linePath = new Path();

    /**
     * Replaced by 10 dp in the constructor; it is the horizontal and vertical reach of each arm of
     * the arrowhead.
     */
    float arrowSize = 20f;

    /**
     * Start, end and both cubic control points of the arrow curve, overwritten on each draw.
     */
    PointF startPoint = new PointF();
    PointF endPoint = new PointF();
    PointF controlPoint1 = new PointF();
    PointF controlPoint2 = new PointF();
    /**
     * The target's top-left in window coordinates, refreshed on each draw and on DOWN.
     * dispatchTransformedTouch subtracts it to make events target-local, so it must be set before
     * the first forward.
     */
    PointF touchOffset;
    /**
     * Unscaled, unrotated target rectangle in screen coordinates. It stays null until the delayed
     * runnable in show runs, and is replaced on each show.
     */
    RectF targetBounds;

    /**
     * Set by onLongPress and cleared on the UP that completes a LONG_PRESS step, or on a CANCEL.
     */
    boolean longPressTriggered = false;

    /**
     * Every event passes through it first in onTouch, so onLongPress fires while the finger is
     * still down, before that gesture's UP.
     */
    final GestureDetector gestureDetector;

    /**
     * BELLOW places the tooltip under the target; OVERLAY aligns the tooltip's bottom with the
     * target's bottom when neither side has room.
     */
    enum Position {
        ABOVE, BELLOW, OVERLAY
    }

    /**
     * Created inside the post in positionTooltip and repeats until hideArrow cancels it and drops
     * the reference.
     */
    ObjectAnimator arrowAnimator;


    public TooltipView(@NonNull Context context, TooltipListener listener, TooltipStyle style) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Raw screen coordinates are tested against the untransformed targetBounds here;
                // no inverse rotation or scale is applied, unlike in onTouch.
                float x = e.getRawX();
                float y = e.getRawY();
                if (target != null && targetBounds.contains(x, y)) {
                    if (TooltipView.this.listener != null) {
                        // A LONG_CLICK step completes right away: the target's long click runs,
                        // then the listener is told.
                        if (step.getTrigger() == TutorialTrigger.LONG_CLICK) {
                            hideArrow();
                            target.performLongClick();
                            TooltipView.this.listener.onTargetClick();
                        }
                        // LONG_PRESS only records the event; the step completes on the UP that
                        // follows, in onTouch.
                        if (step.getTrigger() == TutorialTrigger.LONG_PRESS) {
                            longPressTriggered = true;
                        }
                    }
                }
            }
        });

        // The detector and button callbacks read this field or the captured parameter when events
        // arrive, so assigning it after the detector is built still works.
        this.listener = listener;

        // Inflating with this view as root makes the layout's views children of this FrameLayout,
        // which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(Layouts.tooltipView, this);

        //populate views
        titleView = findViewById(ViewIds.title);
        bodyLayout = findViewById(ViewIds.body);
        tooltipLayout = findViewById(ViewIds.tooltip);

        arrowView = findViewById(ViewIds.arrow);



        skipButton = findViewById(ViewIds.skipButton);
        nextButton = findViewById(ViewIds.nextButton);
        doneButton = findViewById(ViewIds.doneButton);

        leftLabel = findViewById(ViewIds.leftLabel);
        doneLabel = findViewById(ViewIds.doneLabel);
        rightLabel = findViewById(ViewIds.rightLabel);
        divider = findViewById(ViewIds.divider);

        arrowSize = ViewUtils.dpToPx(context, 10);

        // Must follow the findViewById calls, because setUpView styles the views found there.
        setUpView(style);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(context, 2f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        // FrameLayout skips onDraw by default; without this the overlay and hole would never be
        // painted.
        setWillNotDraw(false);
        // Gives the view its own layer, into which clearPaint erases.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // onTouch returns true for every event, so the overlay consumes whatever reaches it and
        // the target only sees what onTouch forwards.
        setOnTouchListener(this);

        // Button click listeners
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener here is the constructor parameter captured by the anonymous class;
                // the same pattern follows for skip and done.
                if(listener != null){
                    hideArrow();
                    listener.onNext();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    hideArrow();
                    listener.onSkip();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    hideArrow();
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Only stops the sliding arrow image; the curve drawn in onDraw depends on showArrow and is
     * unaffected. With animateArrow false, this does nothing even if an animator exists, which is
     * why show calls it before replacing animateArrow.
     */
    private void hideArrow() {
        if (animateArrow) {
            arrowView.setVisibility(View.GONE);

            arrowView.clearAnimation();
            if (arrowAnimator != null) {
                arrowAnimator.cancel();
            }
            arrowAnimator = null;
        }
    }

    /**
     * Window position of the view's top-left, read without applying scale or rotation.
     */
    private PointF locationOf(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);

        return new PointF(loc[0], loc[1]);
    }

    /**
     * Maps the unscaled centre through scale and then rotation about the view's window top-left.
     * Example: origin (100,200), size 80x40, scale 2, rotation 0: centre (140,220) becomes
     * (180,240).
     */
    private PointF centerOf(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float viewOriginX = loc[0];
        float viewOriginY = loc[1];

        float x = loc[0] + (view.getWidth()/2f);
        float y = loc[1] + (view.getHeight()/2f);

        Matrix matrix = new Matrix( );
        float rotation = ViewUtils.getRotation(view);
        float[] scales = ViewUtils.getScale(view);
        // Both operations pivot on the top-left, matching the pivot used by cornersOf and the one
        // inverted by inverseTransform.
        matrix.postScale(scales[0], scales[1], viewOriginX, viewOriginY);
        matrix.postRotate(rotation, viewOriginX, viewOriginY );

        float[] mapped = {x, y};
        float[] result = {0, 0};
        matrix.mapPoints(result, mapped);

        return new PointF(result[0], result[1]);
    }

    /**
     * Returns the corners in the order top-left, top-right, bottom-left, bottom-right, after the
     * same scale and rotation about the top-left. Example: origin (0,0), size 100x50, scale 1,
     * rotation 90: top-right (100,0) maps to (0,100).
     */
    private PointF[] cornersOf(View view){
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float viewOriginX = loc[0];
        float viewOriginY = loc[1];

        float x1 = loc[0];
        float y1 = loc[1];
        float x2 = loc[0] + view.getWidth();
        float y2 = loc[1];
        float x3 = loc[0];
        float y3 = loc[1] + view.getHeight();
        float x4 = loc[0] + view.getWidth();
        float y4 = loc[1] + view.getHeight();

        PointF[] corners = new PointF[4];

        // The top-left is the pivot, so scale and rotation leave it where it is and it needs no
        // mapping.
        corners[0] = new PointF(x1, y1);

        float rotation = ViewUtils.getRotation(view);
        float[] scales = ViewUtils.getScale(view);


        Matrix matrix = new Matrix( );
        matrix.postScale(scales[0], scales[1], viewOriginX, viewOriginY);
        matrix.postRotate(rotation, viewOriginX, viewOriginY );

        float[] mapped = {x2, y2};
        float[] result = {0, 0};
        matrix.mapPoints(result, mapped);
        corners[1] = new PointF(result[0], result[1]);

        float[] mapped1 = {x3, y3};
        float[] result1 = {0, 0};
        matrix.mapPoints(result1, mapped1);
        corners[2] = new PointF(result1[0], result1[1]);

        float[] mapped3 = {x4, y4};
        float[] result3 = {0, 0};
        matrix.mapPoints(result3, mapped3);
        corners[3] = new PointF(result3[0], result3[1]);

        return corners;

    }

    /**
     * Scale then rotation about a given centre. onDraw uses it to carry the target's top or bottom
     * mid-edge point with the target's transform. Example: centre (140,220), point (140,200),
     * scale 1, rotation 180 gives (140,240).
     */
    private float[] transformPoint(float x, float y, float rotation, float[] scales, PointF center) {
        float[] mapped = {x, y};
        Matrix matrix = new Matrix( );
        matrix.postScale(scales[0], scales[1], center.x, center.y );
        matrix.postRotate(rotation, center.x, center.y );
        matrix.mapPoints(mapped);

        return mapped;
    }

    /**
     * DONE shows only the done button; NEXT shows next and skip; CLICK, TOUCH, LONG_CLICK and
     * LONG_PRESS show only skip. Any other trigger leaves all three as the previous step left
     * them.
     */
    private void setupControlButtons(TutorialTrigger type) {
        if(type == TutorialTrigger.CLICK) {
            doneButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            skipButton.setVisibility(VISIBLE);
        } else if(type == TutorialTrigger.NEXT) {
            doneButton.setVisibility(GONE);
            nextButton.setVisibility(VISIBLE);
            skipButton.setVisibility(VISIBLE);
        } else if(type == TutorialTrigger.TOUCH) {
            doneButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            skipButton.setVisibility(VISIBLE);
        } else if(type == TutorialTrigger.LONG_CLICK) {
            doneButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            skipButton.setVisibility(VISIBLE);
        } else if(type == TutorialTrigger.DONE) {
            doneButton.setVisibility(VISIBLE);
            nextButton.setVisibility(GONE);
            skipButton.setVisibility(GONE);
        } else if(type == TutorialTrigger.LONG_PRESS) {
            doneButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            skipButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Always a rectangle of the view's unscaled size; the caller passes rotation and scale to draw
     * separately.
     */
    private TargetShape shapeOf(View view) {
        return new RectShape(view.getWidth(), view.getHeight());
    }

    /**
     * Undoes scale and then rotation about targetBounds' top-left, so a raw touch can be tested
     * against the untransformed targetBounds. Before the first targetBounds exists, the point is
     * returned unchanged.
     */
    private float[] inverseTransform(float x, float y, float rotation, float[] scales) {
        float[] mapped = {x, y};
        if(targetBounds != null) {

            Matrix matrix = new Matrix( );
            matrix.postScale(1/scales[0], 1/scales[1], targetBounds.left, targetBounds.top );
            matrix.postRotate(-rotation, targetBounds.left, targetBounds.top );
            matrix.mapPoints(mapped);
        }

        return mapped;
    }

    /**
     * Changes the passed event in place. onTouch has already fed it to the gesture detector, so
     * the detector sees the untouched coordinates.
     */
    private void dispatchTransformedTouch(MotionEvent event, float rotation, float[] scales) {
        // Example: touchOffset (100,200), event at (150,260), scale 1, rotation 0: the target
        // receives (50,60).
        event.offsetLocation(-touchOffset.x, -touchOffset.y);
        Matrix matrix = new Matrix( );
        matrix.postScale(1 / scales[0], 1 / scales[1]);
        matrix.postRotate(-rotation);
        event.transform(matrix);
        target.dispatchTouchEvent(event);
    }

    /**
     * A null or blank name, or a name with no matching drawable (getIdentifier returns 0), falls
     * back to the solid colour.
     */
    private void applyBackground(View view, String resourceName, int defaultColor) {
        if (resourceName != null && !resourceName.trim().isEmpty()) {
            int resId = context.getResources().getIdentifier(
                    resourceName,
                    "drawable",
                    context.getPackageName()
            );
            // Returning here keeps the resource from being overwritten by the fallback colour
            // below.
            if (resId != 0) {

                view.setBackgroundResource(resId);
                return;
            }
        }
        view.setBackgroundColor(defaultColor);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Called before any early handling, so long-press timing covers every gesture, including
        // ones this method ignores.
        gestureDetector.onTouchEvent(event);
        // Raw coordinates match targetBounds, which show builds in screen space.
        float x = event.getRawX();
        float y = event.getRawY();

        if(target != null) {
            float rotation = ViewUtils.getRotation(target);
            float[] scales = ViewUtils.getScale(target);

            // The point in the target's unrotated frame, used for the DOWN and UP hit tests; MOVE
            // and CANCEL do no hit test.
            float[] mapped = inverseTransform(x, y, rotation, scales);

            // A DOWN during the 200 ms after show is ignored, leaving dragging false, so that
            // whole gesture is never forwarded.
            if (event.getAction() == MotionEvent.ACTION_DOWN && ready) {

                if(targetBounds.contains(mapped[0], mapped[1])) {
                    if(listener != null) {
                        // TOUCH and LONG_PRESS hand the gesture to the target from its DOWN on;
                        // touchOffset is refreshed first because dispatchTransformedTouch and
                        // later MOVE and UP events reuse it.
                        if(step.getTrigger() == TutorialTrigger.TOUCH || step.getTrigger() == TutorialTrigger.LONG_PRESS) {
                            hideArrow();
                            dragging = true;
                            touchOffset = locationOf(target);
                            dispatchTransformedTouch(event, rotation, scales);
                            invalidate();
                        }
                        // CLICK, DONE and NEXT only stop the arrow on DOWN; whatever they do
                        // happens on UP.
                        if(step.getTrigger() == TutorialTrigger.CLICK) {
                            hideArrow();
                        }
                        if(step.getTrigger() == TutorialTrigger.DONE) {
                            hideArrow();
                        }
                        if(step.getTrigger() == TutorialTrigger.NEXT) {
                            hideArrow();
                        }
                    }
                }

            }

            // No bounds test here: once a drag has started, moves outside the target still reach
            // it.
            if (event.getAction() == MotionEvent.ACTION_MOVE && ready) {
                if (listener != null) {
                    if ((step.getTrigger() == TutorialTrigger.TOUCH || step.getTrigger() == TutorialTrigger.LONG_PRESS) && dragging) {
                        dispatchTransformedTouch(event, rotation, scales);
                        invalidate();
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP && ready) {
                if(targetBounds.contains(mapped[0], mapped[1])) {
                    if(listener != null) {
                        // CLICK needs only the UP inside the target; the DOWN may have landed
                        // elsewhere.
                        if(step.getTrigger() == TutorialTrigger.CLICK) {
                            hideArrow();
                            dragging = false;
                            target.performClick();
                            listener.onTargetClick();
                        }
                        // Tapping the target on NEXT or DONE does not advance the step; it only
                        // replays textAnimation on the matching button. Advancing happens through
                        // the button listeners.
                        if(step.getTrigger() == TutorialTrigger.NEXT) {
                            hideArrow();
                            dragging = false;
                            if(textAnimation != null)
                                nextButton.startAnimation(textAnimation);
                        }
                        if(step.getTrigger() == TutorialTrigger.DONE) {
                            hideArrow();
                            dragging = false;
                            if(textAnimation != null)
                                doneButton.startAnimation(textAnimation);
                        }
                    }
                }
                // This block has no bounds test, so a TOUCH drag released anywhere completes the
                // step.
                if (listener != null) {
                    if (step.getTrigger() == TutorialTrigger.TOUCH && dragging) {
                        hideArrow();
                        dragging = false;
                        dispatchTransformedTouch(event, rotation, scales);
                        listener.onTargetClick();
                        invalidate();
                    }
                    // LONG_PRESS completes only if onLongPress set the flag during this same
                    // gesture; the flag is cleared so the next gesture starts fresh.
                    if (step.getTrigger() == TutorialTrigger.LONG_PRESS && dragging && longPressTriggered) {
                        hideArrow();
                        dragging = false;
                        dispatchTransformedTouch(event, rotation, scales);
                        listener.onTargetClick();
                        invalidate();
                        longPressTriggered = false;
                    } else if (step.getTrigger() == TutorialTrigger.LONG_PRESS && dragging) {
                        // Released before the press turned long: the target's gesture ends, the
                        // step does not.
                        dragging = false;
                        dispatchTransformedTouch(event, rotation, scales);
                    }
                }
            }
            // A cancelled TOUCH drag is still forwarded and reported as a target click; a
            // cancelled LONG_PRESS is only forwarded. This branch does not check ready.
            if (event.getAction() == MotionEvent.ACTION_CANCEL && listener != null) {
                if (step.getTrigger() == TutorialTrigger.TOUCH && dragging) {
                    dragging = false;
                    dispatchTransformedTouch(event, rotation, scales);
                    listener.onTargetClick();
                    invalidate();
                }
                if (step.getTrigger() == TutorialTrigger.LONG_PRESS && dragging) {
                    dragging = false;
                    longPressTriggered = false;
                    dispatchTransformedTouch(event, rotation, scales);
                }
            }
        }

        // Consumes every event, including those ignored before ready or outside the target.
        return true;
    }

    /**
     * Public, so a new style can be applied later; it overwrites the cached style fields and
     * restyles the existing views.
     */
    public void setUpView(TooltipStyle style)
    {
        overlayColor = style.getOverlayColor();
        tintColor = style.getTintColor();

        textSize = style.getTextSize();
        fontPath = style.getFontPath();

        textAnimation = style.getTextAnimation();

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        titleView.setTextColor(style.getTextColor());

        // Loaded from assets on each call; an asset path that does not exist makes createFromAsset
        // throw.
        if (fontPath != null && !fontPath.trim().isEmpty()) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            titleView.setTypeface(typeface);
            leftLabel.setTypeface(typeface);
            rightLabel.setTypeface(typeface);
            doneLabel.setTypeface(typeface);
        }

        String drawable = style.getButtonDrawable();
        int backgroundColor = style.getButtonColor();
        int textColor = style.getLabelTextColor();
        String layoutDrawable = style.getTooltipDrawable();
        applyBackground(doneButton, drawable, backgroundColor);
        // Only done and next receive the button background; skip keeps its inflated appearance.
        applyBackground(nextButton, drawable, backgroundColor);

        float labelTextSize = style.getLabelTextSize();
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
        doneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);

        leftLabel.setTextColor(textColor);
        rightLabel.setTextColor(textColor);
        doneLabel.setTextColor(textColor);

        divider.setBackgroundColor(style.getDividerColor());
        ViewGroup.LayoutParams params = divider.getLayoutParams();

        params.height = ViewUtils.dpToPx(context, style.getDividerHeight());

        // The tooltip container falls back to transparent when no drawable name resolves.
        applyBackground(tooltipLayout, layoutDrawable, Color.TRANSPARENT);

        // default arrow
        arrowView.setImageResource(Drawables.arrow);
    }

    /**
     * Clears ready, which stops the hole, the arrow curve and DOWN, MOVE and UP handling until the
     * next show's delayed runnable; the overlay colour is still painted. INVISIBLE keeps the
     * tooltip measured.
     */
    public void hide(){
        ready = false;
        tooltipLayout.setVisibility(INVISIBLE);
        invalidate();
    }

    /**
     * Measures the visible on-screen area as a percentage of the bounding box of the transformed
     * corners, so desiredPercent is on a 0 to 100 scale. Example: 100x50 visible of a 200x50 box
     * gives 50. Returns whether that reaches desiredPercent, and false when no part is visible.
     */
    public boolean isViewVisible(View view, float desiredPercent) {
        Rect r = new Rect();
        boolean visible = view.getGlobalVisibleRect(r);
        if (visible) {
            float visibleArea = (float)(r.right - r.left) * (r.bottom - r.top);

            // r is in global coordinates and the corners in window coordinates, but only areas are
            // compared, so any offset between the two spaces cancels out.
            PointF[] corners = cornersOf(view);

            float x1 = corners[0].x;
            float y1 = corners[0].y;
            float x2 = corners[1].x;
            float y2 = corners[1].y;
            float x3 = corners[2].x;
            float y3 = corners[2].y;
            float x4 = corners[3].x;
            float y4 = corners[3].y;

            // The axis-aligned box around the transformed corners is the denominator, so a rotated
            // view whose full box fits on screen scores below 100.
            float targetMinX = Math.min(Math.min(Math.min(x1, x2), x3), x4);
            float targetMaxX = Math.max(Math.max(Math.max(x1, x2), x3), x4);
            float targetMinY = Math.min(Math.min(Math.min(y1, y2), y3), y4);
            float targetMaxY = Math.max(Math.max(Math.max(y1, y2), y3), y4);

            float visibilityFactor = (visibleArea / ((targetMaxX - targetMinX) * (targetMaxY - targetMinY))) * 100;

            Log.i("Visibility"," Percentage " +visibilityFactor);

            if(visibilityFactor < desiredPercent) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void positionTooltip() {
        // Uses the target's visible rectangle, so a target that is partly off-screen is placed by
        // its visible part.
        float parentHeight = getHeight();
        Rect targetRect = new Rect();
        target.getGlobalVisibleRect(targetRect);

        float targetTop = targetRect.top;
        float targetBottom = targetRect.bottom;
        int tooltipHeight = tooltipLayout.getHeight();
        float spaceBelow = parentHeight - targetBottom;

        // Example: parent 1000, target 400 to 900, tooltip 500: space below is 100 and above is
        // 400, both under 500, so OVERLAY puts the tooltip top at 400.
        if(spaceBelow < tooltipHeight && targetTop < tooltipHeight) {
            position = Position.OVERLAY;
            float tooltipTop = targetBottom - tooltipHeight;
            tooltipLayout.setY(tooltipTop);

        } else if (targetTop > spaceBelow) {
            position = Position.ABOVE;
            float tooltipTop = ((targetTop)/2f) - (tooltipHeight/2f);
            tooltipLayout.setY(tooltipTop);
        } else {

            // Centred in the space below. Example: parent 1000, target bottom 300, tooltip 200:
            // space 700, top = 300 + 350 - 100 = 550.
            position = Position.BELLOW;
            float tooltipTop = targetBottom + (((spaceBelow)/2f) - (tooltipHeight/2f));
            tooltipLayout.setY(tooltipTop);
        }

        if(animateArrow) {
            // Deferred with post so it runs on a later UI-thread pass, after the Y changes above.
            arrowView.post(() -> {

                float arrowWidth = context.getResources().getDimension(Dimens.arrowWidth);

                float[] scales = ViewUtils.getScale(target);

                PointF center = centerOf(target);

                // The arrow image's top edge sits at the target's transformed centre height.
                arrowView.setY(center.y);

                // The arrow sweeps across the middle half of the scaled width, with the right end
                // pulled in by arrowWidth. Example: centre x 500, width 200, scale 1, arrowWidth
                // 40: 450 to 510.
                float leftEdgeX = center.x - ((target.getWidth()*scales[0])/4);
                float rightEdgeX = center.x + ((target.getWidth()*scales[0])/4) - arrowWidth;
                // If either end falls off-screen, the same middle half is taken from the target's
                // visible part instead.
                if(leftEdgeX < 0 || leftEdgeX > getWidth() || rightEdgeX < 0 || rightEdgeX > getWidth()) {
                    final Rect portionRect = new Rect();
                    target.getGlobalVisibleRect(portionRect);

                    int globalRight = portionRect.right;
                    int globalLeft = portionRect.left;

                    float portionCenter = (globalLeft + globalRight)/2f;
                    leftEdgeX = portionCenter - (globalRight - globalLeft)/4f;
                    rightEdgeX = portionCenter + (globalRight - globalLeft)/4f - arrowWidth;
                }

                arrowAnimator = ObjectAnimator.ofFloat(
                        arrowView,
                        "translationX",
                        leftEdgeX,
                        rightEdgeX
                );

                // One second each way, bouncing indefinitely until hideArrow cancels it.
                arrowAnimator.setDuration(1000);
                arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                arrowAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                arrowAnimator.start();
                arrowView.setVisibility(VISIBLE);
            });

        }

        // The tooltip becomes visible right away; the animated arrow appears only when the posted
        // block runs.
        tooltipLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painted on every frame, even before ready, so the screen dims before the hole appears.
        canvas.drawColor(overlayColor);
        if(ready && target != null) {
            // Refreshed per frame so the hole follows a moving target, and so forwarded touches
            // use the latest position.
            touchOffset = locationOf(target);
            float rotation = ViewUtils.getRotation(target);
            float[] scales = ViewUtils.getScale(target);

            TargetShape shape = shapeOf(target);

            // Punches the hole with clearPaint at the target's window position, with its rotation
            // and scale.
            shape.draw(canvas, touchOffset, clearPaint, rotation, scales[0], scales[1]);

            PointF center = centerOf(target);

            // For OVERLAY the curve starts at the target centre, 5 dp lower, and ends at the top
            // centre of the tooltip.
            if(position == Position.OVERLAY) {
                if(showArrow) {
                    float cx = center.x;
                    float cy = center.y;

                    // When the centre is off-screen horizontally, the visible part's centre x is
                    // used; y keeps the transformed value.
                    if(cx < 0 || cx > getWidth()) {
                        final Rect portionRect = new Rect();
                        target.getGlobalVisibleRect(portionRect);

                        int globalRight = portionRect.right;
                        int globalLeft = portionRect.left;

                        cx = (globalLeft + globalRight)/2f;
                    }

                    startPoint.set(cx, cy);
                    endPoint.set(getWidth() / 2f, tooltipLayout.getY());

                    // Adjust curve control points for nicer or longer curves
                    startPoint.y = startPoint.y + ViewUtils.dpToPx(context, 5f);
                    // Both control points sit halfway down in y, so the curve leaves and enters
                    // vertically. Example: start (100,300), end (540,700): controls (100,500) and
                    // (540,500).
                    controlPoint1.set(startPoint.x, startPoint.y + (endPoint.y - startPoint.y) / 2f);
                    controlPoint2.set(endPoint.x, endPoint.y - (endPoint.y - startPoint.y) / 2f);


                    linePath.reset();
                    // The arms go down from the tip at startPoint, so the V points up toward the
                    // target.
                    linePath.moveTo(startPoint.x - arrowSize, startPoint.y + arrowSize);
                    linePath.lineTo(startPoint.x, startPoint.y);
                    linePath.lineTo(startPoint.x + arrowSize, startPoint.y + arrowSize);

                    curvePath.reset();
                    curvePath.moveTo(startPoint.x, startPoint.y);
                    curvePath.cubicTo(
                            controlPoint1.x, controlPoint1.y,
                            controlPoint2.x, controlPoint2.y,
                            endPoint.x, endPoint.y
                    );

                    canvas.drawPath(curvePath, strokePaint);
                    canvas.drawPath(linePath, strokePaint);


                }
            }

            // For ABOVE the curve runs from the target's top mid-edge, 5 dp higher, up to the
            // bottom centre of the tooltip.
            if(position == Position.ABOVE) {
                if(showArrow) {

                    // The offset uses the unscaled half height, and transformPoint scales it about
                    // the centre, so it lands on the scaled edge. Example: centre y 300, height
                    // 40, scale 2: 280 becomes 260.
                    float[] edges = transformPoint(center.x, center.y - target.getHeight()/2f, rotation, scales, center);

                    float cx = edges[0];
                    float cy = edges[1];

                    if(cx < 0 || cx > getWidth()) {
                        final Rect portionRect = new Rect();
                        target.getGlobalVisibleRect(portionRect);

                        int globalRight = portionRect.right;
                        int globalLeft = portionRect.left;

                        cx = (globalLeft + globalRight)/2f;
                    }

                    startPoint.set(cx, cy);
                    endPoint.set(getWidth()/2f, tooltipLayout.getY() + tooltipLayout.getHeight());
                    float padding = 5f;
                    // Adjust curve control points for nicer or longer curves
                    startPoint.y = startPoint.y - ViewUtils.dpToPx(context, padding);
                    controlPoint1.set(startPoint.x, startPoint.y - (startPoint.y - endPoint.y) / 2f);
                    controlPoint2.set(endPoint.x, endPoint.y + (startPoint.y - endPoint.y) / 2f);


                    linePath.reset();
                    // The arms rise above the tip, so this V points down toward the target below
                    // it.
                    linePath.moveTo(startPoint.x - arrowSize, startPoint.y - arrowSize);
                    linePath.lineTo(startPoint.x, startPoint.y);
                    linePath.lineTo(startPoint.x + arrowSize, startPoint.y - arrowSize);

                    curvePath.reset();
                    curvePath.moveTo(startPoint.x, startPoint.y);
                    curvePath.cubicTo(
                            controlPoint1.x, controlPoint1.y,
                            controlPoint2.x, controlPoint2.y,
                            endPoint.x, endPoint.y
                    );

                    canvas.drawPath(curvePath, strokePaint);
                    canvas.drawPath(linePath, strokePaint);
                }
            }

            // For BELLOW the curve runs from the bottom mid-edge, 5 dp lower, down to the
            // tooltip's top centre.
            if(position == Position.BELLOW) {
                if(showArrow) {

                    float cx = center.x;
                    float cy = center.y;

                    float[] edges = transformPoint(cx, cy + target.getHeight()/2f, rotation, scales, center);

                    cx = edges[0];
                    cy = edges[1];

                    if(cx < 0 || cx > getWidth()) {
                        final Rect portionRect = new Rect();
                        target.getGlobalVisibleRect(portionRect);

                        int globalRight = portionRect.right;
                        int globalLeft = portionRect.left;

                        cx = (globalLeft + globalRight)/2f;
                    }

                    startPoint.set(cx, cy);

                    endPoint.set(getWidth() / 2f, tooltipLayout.getY());

                    float padding = 5f;

                    // Adjust curve control points for nicer or longer curves
                    startPoint.y = startPoint.y + ViewUtils.dpToPx(context, padding);
                    controlPoint1.set(startPoint.x, startPoint.y + (endPoint.y - startPoint.y) / 2f);
                    controlPoint2.set(endPoint.x, endPoint.y - (endPoint.y - startPoint.y) / 2f);


                    linePath.reset();
                    // The arms go down from the tip, so the V points up at the target above.
                    linePath.moveTo(startPoint.x - arrowSize, startPoint.y + arrowSize);
                    linePath.lineTo(startPoint.x, startPoint.y);
                    linePath.lineTo(startPoint.x + arrowSize, startPoint.y + arrowSize);

                    curvePath.reset();
                    curvePath.moveTo(startPoint.x, startPoint.y);
                    curvePath.cubicTo(
                            controlPoint1.x, controlPoint1.y,
                            controlPoint2.x, controlPoint2.y,
                            endPoint.x, endPoint.y
                    );

                    canvas.drawPath(curvePath, strokePaint);
                    canvas.drawPath(linePath, strokePaint);
                }
            }
        }
    }

    /**
     * Runs on the UI thread. Everything that needs measured sizes is deferred to the runnable
     * below, and until it runs ready stays false.
     */
    public void show(TutorialStep step, View target){

        invalidate();

        // Stops the previous step's arrow before animateArrow takes the new step's value.
        hideArrow();
        // Clearing ready here means the next frames draw only the overlay, and DOWN, MOVE and UP
        // are ignored until the delayed runnable.
        ready = false;
        this.step = step;
        this.target = target;
        this.animateArrow = step.isAnimateArrow();
        this.showArrow = step.isShowArrow();

        // Must come before the skippable check, which may hide the skip button this call just
        // showed.
        setupControlButtons(step.getTrigger());

        // Overrides setupControlButtons: a non-skippable step never shows skip, whatever its
        // trigger.
        if(!step.isSkippable()) {
            skipButton.setVisibility(GONE);
        }

        // INVISIBLE rather than GONE keeps the tooltip measured, so positionTooltip reads a real
        // height.
        tooltipLayout.setVisibility(INVISIBLE);
        arrowView.setVisibility(GONE);
        titleView.setText(step.getMessage());


        // Posted to the target's queue 200 ms later. If show runs twice within that time, both
        // runnables read the current target and step fields, so both position for the newest step.
        this.target.postDelayed(new Runnable() {
            @Override
            public void run() {

                ready = true;
                positionTooltip();
                invalidate();

                if (textAnimation != null) {
                    titleView.startAnimation(textAnimation);
                }

                // The window location is offset by this view's screen position, so targetBounds
                // lines up with the raw coordinates tested in onTouch and onLongPress.
                PointF targetTopLeft = locationOf(TooltipView.this.target);
                final int[] overlayLoc = new int[2];
                getLocationOnScreen(overlayLoc);

                targetTopLeft.offset(overlayLoc[0], overlayLoc[1]);

                TargetShape shape = shapeOf(TooltipView.this.target);

                float x = targetTopLeft.x;
                float y = targetTopLeft.y;

                // Built from the shape's unscaled size; scale and rotation are handled per touch
                // by inverseTransform.
                targetBounds = new RectF(x, y, x+shape.getWidth(), y+shape.getHeight());

            }
        }, 200);
    }

}
