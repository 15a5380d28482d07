package tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.torrolin.tattoomyphoto.R;

import java.util.ArrayList;

import app.tooltip.TooltipListener;
import app.tooltip.TooltipView;
import k1.TooltipStyle;
import tutorialmodel.TutorialStep;

/**
 * Walks the tutorial steps over a TooltipView laid across the whole window. Each step's target
 * comes from the host's findTutorialTarget; while it is null, hidden or less than half on screen,
 * the helper looks again every RETRY_DELAY_MS, up to MAX_ATTEMPTS times. A step that still has no target is
 * passed over when it is not required, and otherwise reported through onTutorialError (the
 * overlay stays until the host calls reset or dismiss). The step's trigger, or the next button,
 * moves on; after the last step, or on skip, the final step is shown, and its done button ends
 * the run with onTutorialFinished.
 */
public class TutorialHelper implements TooltipListener {
    static final long RETRY_DELAY_MS = 200;
    static final int MAX_ATTEMPTS = 10;
    static final float MIN_VISIBLE_PERCENT = 50f;

    private final Activity activity;
    private final TutorialListener listener;
    private final TutorialCallback callback;
    private final TooltipStyle style;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            showCurrent();
        }
    };

    private ArrayList<TutorialStep> steps = new ArrayList<>();
    private TutorialStep finalStep;
    private TooltipView tooltipView;
    /** Index into steps; steps.size() stands for the final step. */
    private int index;
    private int attempts;
    private boolean showing;

    private TutorialHelper(Activity activity, TutorialListener listener, TutorialCallback callback, TooltipStyle style) {
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
        this.style = style;
    }

    public static Builder create(Activity activity, TutorialListener listener, TutorialCallback callback) {
        return new Builder(activity, listener, callback);
    }

    public void setSteps(ArrayList<TutorialStep> steps, TutorialStep finalStep) {
        this.steps = steps;
        this.finalStep = finalStep;
    }

    /**
     * Starts the run from the first step.
     */
    public void show() {
        dismiss();
        if (tooltipView == null) {
            tooltipView = new TooltipView(activity, this, style);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(tooltipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        showStep(0);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Takes the overlay off the window.
     */
    public void dismiss() {
        handler.removeCallbacks(retry);
        showing = false;
        if (tooltipView != null) {
            tooltipView.hide();
            ViewGroup parent = (ViewGroup) tooltipView.getParent();
            if (parent != null) {
                parent.removeView(tooltipView);
            }
        }
    }

    /**
     * Dismisses and drops the overlay, so the next show starts from a fresh one.
     */
    public void reset() {
        dismiss();
        tooltipView = null;
        index = 0;
    }

    private void showStep(int stepIndex) {
        index = stepIndex;
        attempts = 0;
        showCurrent();
    }

    private void showCurrent() {
        if (!showing) {
            return;
        }
        TutorialStep step = index < steps.size() ? steps.get(index) : finalStep;
        if (step == null) {
            finish();
            return;
        }
        View target = callback.findTutorialTarget(step.getAction());
        if (target != null && target.isShown() && tooltipView.isViewVisible(target, MIN_VISIBLE_PERCENT)) {
            tooltipView.show(step, target);
            return;
        }
        tooltipView.hide();
        attempts++;
        if (attempts < MAX_ATTEMPTS) {
            handler.postDelayed(retry, RETRY_DELAY_MS);
        } else if (!step.isRequired()) {
            showStep(index + 1);
        } else {
            listener.onTutorialError(step);
        }
    }

    private void next() {
        if (index < steps.size()) {
            showStep(index + 1);
        } else {
            finish();
        }
    }

    private void finish() {
        dismiss();
        listener.onTutorialFinished();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onTargetClick() {
        next();
    }

    @Override
    public void onSkip() {
        showStep(steps.size());
    }

    @Override
    public void onNext() {
        next();
    }

    /**
     * Collects the overlay's look. Text sizes are in dp; the dim alpha (0 to 1) scales the
     * overlay's darkening, DIM of black at 1; the two backgrounds are drawable names.
     */
    public static class Builder {
        static final float DIM = 0.7f;
        private final Activity activity;
        private final TutorialListener listener;
        private final TutorialCallback callback;
        private Animation shakeAnimation;
        private String fontName;
        private int textSize = 16;
        private int subtextSize = 12;
        private int textColor = Color.WHITE;
        private float dimAlpha = 1f;
        private String textLayoutBackground;
        private String buttonBackground;

        Builder(Activity activity, TutorialListener listener, TutorialCallback callback) {
            this.activity = activity;
            this.listener = listener;
            this.callback = callback;
        }

        public Builder setShakeAnimation(Animation shakeAnimation) {
            this.shakeAnimation = shakeAnimation;
            return this;
        }

        public Builder setFontName(String fontName) {
            this.fontName = fontName;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setSubtextSize(int subtextSize) {
            this.subtextSize = subtextSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setDimAlpha(float dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public Builder setTextLayoutBackground(String textLayoutBackground) {
            this.textLayoutBackground = textLayoutBackground;
            return this;
        }

        public Builder setButtonBackground(String buttonBackground) {
            this.buttonBackground = buttonBackground;
            return this;
        }

        public TutorialHelper build() {
            int overlayColor = Color.argb(Math.round(dimAlpha * DIM * 255), 0, 0, 0);
            TooltipStyle style = new TooltipStyle(overlayColor, Color.WHITE, textSize, fontName, shakeAnimation,
                    textColor, buttonBackground, ContextCompat.getColor(activity, R.color.tooltip_button),
                    textColor, textLayoutBackground, subtextSize,
                    ContextCompat.getColor(activity, R.color.tooltip_divider), 1f);
            return new TutorialHelper(activity, listener, callback, style);
        }
    }
}
