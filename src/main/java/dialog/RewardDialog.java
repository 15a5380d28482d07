/*
 * Builds a Dialog with no title bar entirely in code, styled by a RewardDialogFactory: a vertical
 * stack of title, optional icon, message and a centred row of two equal-width buttons. The
 * constructor leaves all texts empty; applyConfig fills them from a RewardDialogConfig, and can be
 * called again to change them. Both buttons and a cancel report to the factory's Listener, but
 * clicking a button does not dismiss the dialog, so the listener has to call dismissDialog.
 * showDialog and dismissDialog check isShowing first, so repeated calls do nothing extra.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "Watch an ad to unlock" dialog: a title, an optional icon, a message and two buttons. Cancelling
 * it (back) counts as the negative button.
 */
public class RewardDialog {

    public interface Listener {
        void onNegativeClick();

        void onPositiveClick();
    }

    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final Button negative;
    private final Button positive;

    /**
     * Called by RewardDialogFactory.build, which passes itself. All styling is read here, once, so
     * changing the factory afterwards does not alter this dialog.
     */
    RewardDialog(RewardDialogFactory f) {
        final Activity activity = f.activity;
        final Listener listener = f.listener;
        dialog = new Dialog(activity);
        // Window features must be requested before setContentView is called, so this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(f.backgroundColor);

        title = textRow(activity, f, f.titleColor, f.titleBackgroundColor, f.titleSize, f.titleFont);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A resource id of 0 means no icon; the row is then left out rather than added empty.
        if (f.iconResource != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(f.iconResource);
            root.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        message = textRow(activity, f, f.messageColor, f.messageBackgroundColor, f.messageSize, f.messageFont);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        // buttonPadding is ordered left, top, right, bottom, as setButtonPadding stores it. It
        // pads the button row, both text rows and each button.
        buttons.setPadding(f.buttonPadding[0], f.buttonPadding[1], f.buttonPadding[2], f.buttonPadding[3]);
        negative = button(activity, f, f.negativeButtonColor);
        positive = button(activity, f, f.positiveButtonColor);
        // Width 0 with weight 1 splits the row's width equally between the two buttons. The left
        // and right margins add the horizontal padding again around each button. For example,
        // padding 16 puts 32 px between the buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(f.buttonPadding[0], 0, f.buttonPadding[2], 0);
        buttons.addView(negative, lp);
        // The positive button gets its own copy of the same parameters, so the two views do not
        // share one LayoutParams object.
        buttons.addView(positive, new LinearLayout.LayoutParams(lp));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick();
            }
        });
        // Cancelling the dialog, such as with back, is reported as the negative choice, so the
        // listener hears it the same way as the negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onNegativeClick();
            }
        });
        dialog.setContentView(root);
    }

    /**
     * Shared by the title and message rows: centred text sized in sp and padded like the buttons.
     * A non-null font is loaded as a typeface from that assets path; a null font keeps the default
     * typeface.
     */
    private static TextView textRow(Activity activity, RewardDialogFactory f, int color, int background,
                                    int size, String font) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(color);
        text.setBackgroundColor(background);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        text.setPadding(f.buttonPadding[0], f.buttonPadding[1], f.buttonPadding[2], f.buttonPadding[3]);
        if (font != null) text.setTypeface(Typeface.createFromAsset(activity.getAssets(), font));
        return text;
    }

    /**
     * The GradientDrawable background gives the button its fill colour and rounded corners in
     * place of the platform's button background. setAllCaps(false) keeps the label exactly as
     * given.
     */
    private static Button button(Activity activity, RewardDialogFactory f, int color) {
        Button b = new Button(activity);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(f.buttonCornerRadius);
        b.setBackground(bg);
        b.setTextColor(f.buttonTextColor);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, f.buttonTextSize);
        b.setPadding(f.buttonPadding[0], f.buttonPadding[1], f.buttonPadding[2], f.buttonPadding[3]);
        b.setAllCaps(false);
        return b;
    }

    /**
     * Only sets the texts, so it works before or after showDialog. A text never set in the config
     * stays at its empty default.
     */
    public void applyConfig(RewardDialogConfig config) {
        title.setText(config.title);
        message.setText(config.message);
        negative.setText(config.negativeText);
        positive.setText(config.positiveText);
    }

    public void showDialog() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
