/*
 * Shows a subscription paywall and can instead offer a reward-video dialog. onCreate reads two
 * extras, "showRewardVideoDialog" and "rewardVideoDialogType", and builds the paywall view from
 * the application's billing source. It also builds a reward dialog whose texts depend on the type.
 * Back, close and finish requests all run through onBackPressed: if the caller asked for the
 * reward offer and no subscription is active, the paywall is hidden and the dialog shown;
 * otherwise the screen closes. Each path that closes the screen goes through finishWithResult,
 * which returns isGetRewarded (set only by onOpen) and the type to the caller. Without a
 * TMPApplication, an error dialog with a report option replaces the paywall.
 */
package com.torrolin.tattoomyphoto.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrolin.tattoomyphoto.R;

import dialog.RewardDialog;
import dialog.RewardDialogConfig;
import dialog.RewardDialogFactory;
import app.events.StepListener;
import app.media2.DeviceInfoUtils;
import premium.PremiumView;
import premium.PremiumViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements PremiumView.Listener, StepListener {

    /**
     * Request code for the report email activity; onActivityResult compares against it to close
     * the screen once the mail app returns.
     */
    private final int reportRequestCode = 4444;
    /**
     * Stays null unless the Application object is a TMPApplication, so every use of it is
     * null-guarded.
     */
    private TMPApplication app = null;

    /**
     * When true, and no subscription is active, back hides the paywall and shows the reward dialog
     * instead of finishing.
     */
    private boolean showRewardVideo = false;

    /**
     * Built at the end of onCreate, so hidePremiumView and the dialog listener depend on onCreate
     * having completed.
     */
    private RewardDialog rewardDialog;
    private RewardDialog.Listener dialogListener;
    /**
     * Travels as a Serializable extra under "rewardVideoDialogType", both in the launch intent and
     * in the result, and picks which texts the reward dialog shows.
     */
    public enum RewardDialogType {
        WATERMARK,
        STICKER
    }
    /**
     * Returned as "isGetRewarded"; false unless onOpen ran before the screen closed.
     */
    private boolean isRewarded = false;
    /**
     * Stays WATERMARK when the extra is missing or holds some other type.
     */
    private RewardDialogType rewardType = RewardDialogType.WATERMARK;

    /**
     * Null when app is null, which is why release and onDestroy are guarded.
     */
    private PremiumView premiumView;

    /**
     * Releases the paywall, then always reports RESULT_OK, even when nothing was rewarded, so
     * callers must read the extras to learn the outcome.
     */
    private void finishWithResult() {
        if(premiumView != null) premiumView.release();

        Intent i = new Intent();
        i.putExtra("isGetRewarded",isRewarded);
        i.putExtra("rewardVideoDialogType",rewardType);
        setResult(RESULT_OK, i);
        finish();
    }

    //########################################################################################################

    private void showErrorDialog(String title, String message, final String errCode) {

        // Not cancelable, so back cannot dismiss it; the user has to take one of the two buttons,
        // and both close the screen.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.exitalert_dialog);

        TextView header_text = dialog.findViewById(R.id.header_text);
        header_text.setText(title);

        Typeface font = Typeface.createFromAsset(getAssets(), "STRYDE-REGULAR_0.OTF");
        header_text.setTypeface(font);

        TextView msg = dialog.findViewById(R.id.msg);
        msg.setText(message);
        msg.setTypeface(font);

        // The view with id yes carries the no1 label and simply closes the screen with the current
        // result.
        Button yes = dialog.findViewById(R.id.yes);
        yes.setText(this.getResources().getString(R.string.no1));
        yes.setTypeface(font);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithResult();
            }
        });

        // The second button is forced visible here and becomes the report action.
        Button no = dialog.findViewById(R.id.no);
        no.setText(this.getResources().getString(R.string.report));
        no.setTypeface(font);
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report button finishes the screen via onActivityResult, once the mail
                // activity returns under reportRequestCode, or at once when no mail app is found.
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // A bare mailto: with ACTION_SENDTO limits the handlers to email apps; the
                // recipient is passed separately through EXTRA_EMAIL.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" V1.9 10");
                // Body order: report message, the error code passed in, a do-not-edit notice, then
                // device details, with blank lines between the parts.
                String body = getResources().getString(R.string.purchase_report_message)+"\n\n"+errCode+"\n\n"+ getResources().getString(R.string.do_not_edit_info)+"\n"+ DeviceInfoUtils.getDeviceInfo(PremiumActivity.this);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    startActivityForResult(emailIntent,reportRequestCode);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // With no mail app no result ever arrives, so the screen has to finish here.
                    finishWithResult();
                }
            }
        });

        // Transparent window background so only the dialog layout's own background is drawn.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

    }

    //###########################################################################################################

    private void hidePremiumView() {

        // The container is only hidden, not removed; premiumView stays alive until
        // finishWithResult releases it.
        ViewGroup viewGroup = findViewById(R.id.premiumViewContainer);
        viewGroup.setVisibility(View.GONE);

        // From here the dialog listener decides whether the screen closes or a rewarded ad is
        // requested.
        rewardDialog.showDialog();

    }

    //###########################################################################################################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancelled mail, closes the screen; other request codes are
        // ignored.
        if (requestCode == reportRequestCode ) {
            finishWithResult();
        }
    }

    //###########################################################################################################

    @Override
    public void onBackPressed() {

        // Pushes the current subscription state to the ad manager on every back press, including
        // those routed from onCloseRequested and onFinishRequested.
        if (app != null) app.adManager.setPremiumUser(app.hasActiveSubscription());

        // The reward offer needs all three: an application object, no active subscription, and the
        // caller's request.
        if (app != null && !app.hasActiveSubscription() && showRewardVideo){

            hidePremiumView();

        }
        else{
            finishWithResult();
        }

    }

    //##################################################################################################################

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_premium);

        // The orientation is locked to portrait only below Android O; newer versions keep whatever
        // the manifest or system sets.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            PremiumActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both extras are optional; missing ones leave false and WATERMARK.
        if(getIntent() != null && getIntent().getExtras() != null){
            showRewardVideo = getIntent().getBooleanExtra("showRewardVideoDialog",false);
            Object obj = getIntent().getSerializableExtra("rewardVideoDialogType");
            // instanceof also rejects null, so rewardType is never null.
            if(obj instanceof RewardDialogType) rewardType = (RewardDialogType) obj;
        }

        if (getApplication() instanceof TMPApplication) app = (TMPApplication) getApplication();

        // Feature lines are passed to the paywall in this order: txt_3, then txt_2, then txt_1.
        List<String> subItems = new ArrayList<>();
        Resources res = this.getResources();

        subItems.add(this.getResources().getString(R.string.txt_3));
        subItems.add(this.getResources().getString(R.string.txt_2));
        subItems.add(this.getResources().getString(R.string.txt_1));

        if(app != null){

            // The activity serves as both the context and the PremiumView listener, so close and
            // finish requests come back to onCloseRequested and onFinishRequested.
            premiumView = PremiumViewBuilder.create(this,this, app.billing)
                    .setMonthlySubscriptionId(res.getString(R.string.monthly_subs))
                    .setYearlySubscriptionId(res.getString(R.string.yearly_subs))
                    .setSupportEmail(res.getString(R.string.email_id))
                    .setAccentColor(res.getColor(R.color.yellow))
                    .setHeaderFont("STRYDE-REGULAR_0.OTF")
                    .setTextFont("AARDC__.TTF")
                    .setBackgroundColor(res.getColor(R.color.background_dark_updaown))
                    .setBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setButtonColor(res.getColor(R.color.colorMainLight))
                    .setButtonTextColor(res.getColor(R.color.white))
                    .setButtonTextSize(18)
                    .setCloseIcon("ic_close1")
                    .setCloseIconSize(30, 30)
                    .setCloseIconMargins(10, 0, 0, 0)
                    .setCloseIconPadding(0)
                    .setCloseIconColor(res.getColor(R.color.white))
                    .setTitle(res.getString(R.string.premium_access))
                    .setTitleColor(res.getColor(R.color.white))
                    .setTitleSize(20)
                    .setBackgroundImage("premium_bg")
                    .setBulletIcon("dot")
                    .setFeatureTextColor(res.getColor(R.color.white))
                    .setFeatureTextSize(18)
                    .setFeatureSpacing(3)
                    .setFeatureMarginLeft(0)
                    .setFeatureMarginTop(2)
                    .setFeatureMarginRight(0)
                    .setFeatureMarginBottom(0)
                    .setPlanBackgroundColor(res.getColor(R.color.colorBlack))
                    .setOfferBanner("offer_banner")
                    .setOfferTextColor(res.getColor(R.color.colorBlack))
                    .setPlanTitleColor(res.getColor(R.color.white))
                    .setPlanPriceColor(res.getColor(R.color.white))
                    .setPlanPeriodColor(res.getColor(R.color.white))
                    .setOfferVisible(true)
                    .setSelectedPlanColor(res.getColor(R.color.colorBlack))
                    .setUnselectedPlanColor(res.getColor(R.color.white))
                    .setDisabledColor(Color.GRAY)
                    .setFooterTextColor(res.getColor(R.color.white))
                    .setFooterTypeface(null)
                    .setHeaderBackgroundColor(res.getColor(R.color.background_light_mid))
                    .setHeaderBackground("header_shadow_background")
                    .setHeaderHeight(35)
                    .setHeaderPadding(5, 5, 5, 5)
                    .setHeaderTextColor(res.getColor(R.color.white))
                    .setHeaderTextSize(18)
                    .setSubscribeButtonBackground("header_shadow_background")
                    .setSubscribeButtonTextColor(res.getColor(R.color.colorBlack))
                    .setSubscribeButtonTextSize(20)
                    .setTermsTextColor(res.getColor(R.color.colorBlack))
                    .setTermsTextSize(15)
                    .build();
            // Features are applied after build, not through the builder.
            premiumView.setFeatures(subItems);

            RelativeLayout layout = findViewById(R.id.premiumViewContainer);
            // Placed in premiumViewContainer, the same container that hidePremiumView later hides.
            layout.addView(premiumView.getView());
        }

        else showErrorDialog(getResources().getString(R.string.error),this.getResources().getString(R.string.purchase_report_message),"ERROR CODE:4444");

        // Negative leaves isRewarded false and closes the screen; positive dismisses the dialog
        // and requests a rewarded ad, handing over this activity.
        dialogListener = new RewardDialog.Listener() {
            @Override
            public void onNegativeClick() {
                if(rewardDialog != null) rewardDialog.dismissDialog();
                finishWithResult();
            }
            @Override
            public void onPositiveClick() {
                if(rewardDialog != null) rewardDialog.dismissDialog();
                // The activity itself is passed to showRewardedAd, so its onOpen and onClose
                // callbacks drive the result.
                if(app != null) app.adManager.showRewardedAd(
                  PremiumActivity.this,true,PremiumActivity.this
                );
            }
        };

        // Built even when app is null, so hidePremiumView always has a dialog to show.
        rewardDialog = RewardDialogFactory.with(this,dialogListener)
        .setTitleFont("STRYDE-REGULAR_0.OTF")
        .setMessageFont("AARDC__.TTF")
        .setTitleColor(getResources().getColor(R.color.white))
        .setTitleBackgroundColor(getResources().getColor(R.color.colorMainLight))
        .setTitleSize(20)
        .setBackgroundColor(this.getResources().getColor(R.color.colorPrimary))
        .setIconResource(0)
        .setMessageColor(this.getResources().getColor(R.color.black))
        .setMessageSize(18)
        .setMessageBackgroundColor(getResources().getColor(R.color.background_light_mid))
        .setButtonTextColor(getResources().getColor(R.color.white))
        .setButtonTextSize(16)
        .setPositiveButtonColor(this.getResources().getColor(R.color.colorMainLight))
        .setNegativeButtonColor(getResources().getColor(R.color.colorMainLight))
        .setButtonPadding(DeviceInfoUtils.dpToPx(this, 10.0f), DeviceInfoUtils.dpToPx(this, 5.0f), DeviceInfoUtils.dpToPx(this, 10.0f), DeviceInfoUtils.dpToPx(this, 5.0f))
        .setButtonCornerRadius(DeviceInfoUtils.dpToPx(this, 30.0f))
        .build();

        // rewardType is never null and the enum has two values, so exactly one of the two blocks
        // below fills the config.
        RewardDialogConfig config = new RewardDialogConfig();

        if(rewardType == RewardDialogType.WATERMARK){
            config.setTitle(getString(R.string.remove_watermark));
            config.setMessage(getString(R.string.remove_watermark_vid_msg));
            config.setNegativeText(getString(R.string.no_thanks));
            config.setPositiveText(getResources().getString(R.string.watch_ad));
        }
        if(rewardType == RewardDialogType.STICKER){
            config.setTitle(getString(R.string.useart));
            config.setMessage(getString(R.string.useart_msg));
            config.setNegativeText(getString(R.string.no_thanks));
            config.setPositiveText(getResources().getString(R.string.watchnow));
        }

        // Texts are applied after build, through the config object.
        rewardDialog.applyConfig(config);

    }

    //#################################################################################################################

    @Override
    protected void onDestroy() {
        // Forwards the lifecycle end to the paywall; this is separate from release, which
        // finishWithResult calls.
        if(premiumView != null) premiumView.onDestroy();
        super.onDestroy();
    }

    //#################################################################################################################

    @Override
    public void showMessage(String message) {

    }

    /**
     * Left empty; this screen acts only on onOpen and onClose.
     */
    @Override
    public void reset() {

    }

    //####################################################################################################

    @Override
    public void onCloseRequested() {
        // Routed through onBackPressed so the close icon gets the same subscription refresh and
        // reward-offer choice as the back key.
        PremiumActivity.this.onBackPressed();
    }

    @Override
    public void onFinishRequested() {
        // Same routing as onCloseRequested.
        PremiumActivity.this.onBackPressed();
    }

    @Override
    public void onOpen() {
        // Must run before onClose for the result to carry isGetRewarded true; if onClose runs
        // alone, false is returned.
        this.isRewarded = true;
    }

    @Override
    public void onClose() {
        // Closes the screen with whatever isRewarded holds at this point.
        finishWithResult();
    }

}
