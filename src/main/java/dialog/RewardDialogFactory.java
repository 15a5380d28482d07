/*
 * Fluent builder for RewardDialog. with() fixes the activity and listener, and each setter records
 * one style value and returns this for chaining. build() hands the factory to RewardDialog, which
 * reads the package-private fields directly. An int left unset stays 0, so an unset colour draws
 * fully transparent and an unset size is zero. A font left null keeps the default typeface.
 */
package dialog;

import android.app.Activity;

/** Builds a RewardDialog with its fonts (asset names), colours and sizes. */
public class RewardDialogFactory {
    final Activity activity;
    final RewardDialog.Listener listener;
    String titleFont;
    String messageFont;
    int titleColor;
    int titleBackgroundColor;
    int titleSize;
    int backgroundColor;
    int iconResource;
    int messageColor;
    int messageSize;
    int messageBackgroundColor;
    int buttonTextColor;
    int buttonTextSize;
    int positiveButtonColor;
    int negativeButtonColor;
    /**
     * Left, top, right and bottom padding in pixels. It starts as four zeros, so nothing is padded
     * unless setButtonPadding is called.
     */
    int[] buttonPadding = new int[4];
    int buttonCornerRadius;

    /**
     * Private, so instances come only from with().
     */
    private RewardDialogFactory(Activity activity, RewardDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogFactory with(Activity activity, RewardDialog.Listener listener) {
        return new RewardDialogFactory(activity, listener);
    }

    public RewardDialogFactory setTitleFont(String asset) { titleFont = asset; return this; }

    public RewardDialogFactory setMessageFont(String asset) { messageFont = asset; return this; }

    public RewardDialogFactory setTitleColor(int color) { titleColor = color; return this; }

    public RewardDialogFactory setTitleBackgroundColor(int color) { titleBackgroundColor = color; return this; }

    /**
     * Text sizes here and in setMessageSize and setButtonTextSize are in sp, because RewardDialog
     * applies them with COMPLEX_UNIT_SP.
     */
    public RewardDialogFactory setTitleSize(int sp) { titleSize = sp; return this; }

    public RewardDialogFactory setBackgroundColor(int color) { backgroundColor = color; return this; }

    /** 0 shows no icon. */
    public RewardDialogFactory setIconResource(int resId) { iconResource = resId; return this; }

    public RewardDialogFactory setMessageColor(int color) { messageColor = color; return this; }

    public RewardDialogFactory setMessageSize(int sp) { messageSize = sp; return this; }

    public RewardDialogFactory setMessageBackgroundColor(int color) { messageBackgroundColor = color; return this; }

    public RewardDialogFactory setButtonTextColor(int color) { buttonTextColor = color; return this; }

    public RewardDialogFactory setButtonTextSize(int sp) { buttonTextSize = sp; return this; }

    public RewardDialogFactory setPositiveButtonColor(int color) { positiveButtonColor = color; return this; }

    public RewardDialogFactory setNegativeButtonColor(int color) { negativeButtonColor = color; return this; }

    public RewardDialogFactory setButtonPadding(int left, int top, int right, int bottom) {
        // Replaces the array rather than writing into it. RewardDialog reads indexes 0 to 3 in
        // this order.
        buttonPadding = new int[]{left, top, right, bottom};
        return this;
    }

    /**
     * Radius in pixels, passed to GradientDrawable.setCornerRadius for both buttons.
     */
    public RewardDialogFactory setButtonCornerRadius(int px) { buttonCornerRadius = px; return this; }

    /**
     * Each call builds a new dialog from the current values, so the factory can be adjusted and
     * built again.
     */
    public RewardDialog build() {
        return new RewardDialog(this);
    }
}
