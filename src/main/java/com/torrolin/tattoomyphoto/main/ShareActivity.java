/*
 * Shows a finished image in a zoomable view, with buttons to share, return home or open the
 * developer's store page, plus a three-step rating panel. The image comes from the intent data;
 * the "from" extra only decides whether a saved-location notice is shown. Picking bad, good or
 * excellent, from either the tab or its _Hide twin, swaps the icons, highlights one label and
 * shows the matching action layout. Tapping that action stores "feedBack" and opens email or the
 * store page under request code 2299. When that returns, the panel gives way to the more-apps ad
 * area, and the stored flag makes later launches start that way. isClickAllowed debounces all
 * guarded buttons through one shared timestamp.
 */
package com.torrolin.tattoomyphoto.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.scale.ImageSourceFactory;
import com.torrolin.tattoomyphoto.scale.SubsamplingScaleImageView;

import ads.AdBannerConfig;
import app.events.AssetDecryptor;
import app.media2.ImageUtils;
import app.media2.MediaStoreUtils;

public class ShareActivity extends Activity  implements View.OnClickListener, AssetDecryptor {

  /**
   * Null unless the Application is a TMPApplication; with null, ads are skipped and sharing runs
   * directly.
   */
  private TMPApplication app = null;

  SubsamplingScaleImageView imageView;
  ImageButton homeButton;
  Button shareButton;
  Button moreButton;

  /**
   * Set from the "from" extra only when image data is present; getStringExtra can return null,
   * hence the null check before use.
   */
  private String fromActivity = "";

  /**
   * Set only when the launch intent carries data; shareImage hands it to ImageUtils.shareMedia.
   */
  private Uri imageUri;

  SharedPreferences preferences;
  /**
   * One editor is created in onCreate and reused for every commit of "feedBack".
   */
  SharedPreferences.Editor preferencesEditor;

  /**
   * Each of the three arrays uses the same order, 0 bad, 1 good, 2 excellent, and is filled in
   * onCreate before any click can reach the loops.
   */
  View[] icon_iv = new View[3];
  RelativeLayout[] lay_Use = new RelativeLayout[3];
  TextView[] tv_des = new TextView[3];
  LinearLayout helpFeedbackLay;
  LinearLayout instructionLay;

  /**
   * One timestamp shared by every guarded button, so a tap on one blocks taps on the others for
   * 1500 ms.
   */
  private long mLastClickTime = 0;

  /**
   * Encodes the recipient, an empty cc, the subject and the body into a single mailto URI rather
   * than using intent extras.
   */
  private void sendFeedbackEmail() {
    String address = getResources().getString(R.string.email_id);
    String subject = getResources().getString(R.string.app_name) + " V1.9 10";
    String message = getResources().getString(R.string.email_msg);
    // Uri.encode escapes spaces and reserved characters, so a subject of "a b" becomes "a%20b" in
    // the query.
    String mailto = "mailto:" + address + "?cc=" + "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message);
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    emailIntent.setData(Uri.parse(mailto));
    try {
      // Uses 2299, the same code as the store intent, so either return swaps the feedback panel
      // out in onActivityResult.
      startActivityForResult(emailIntent, 2299);
    }
    catch (ActivityNotFoundException e) {
      // Only a toast; "feedBack" was already committed by the caller, so the panel is hidden on
      // the next launch even though no mail was sent.
      Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
    }
  }

  //###########################################################################################################################

  private void showDialog(String title, String message, String positiveLabel, String negativeLabel) {

    // Uses a platform light dialog theme without an action bar; the content comes from the shared
    // exitalert_dialog layout.
    final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    dialog.setContentView(R.layout.exitalert_dialog);
    // Cancelable, so back or an outside tap dismisses the dialog without finishing the activity.
    dialog.setCancelable(true);
    TextView header_text = dialog.findViewById(R.id.header_text);
    TextView msg = dialog.findViewById(R.id.msg);
    TextView yes = dialog.findViewById(R.id.yes);
    TextView no = dialog.findViewById(R.id.no);

    header_text.setText(title);
    msg.setText(message);
    yes.setText(positiveLabel);
    no.setText(negativeLabel);

    // A null or empty label hides that button. The error dialog passes "" as negative, leaving
    // only the finishing button; the saved notice passes "" as positive, leaving only a dismiss.
    if(positiveLabel == null || positiveLabel.equals("")) yes.setVisibility(View.GONE);
    if(negativeLabel == null || negativeLabel.equals("")) no.setVisibility(View.GONE);

    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The positive button closes the whole screen, not just the dialog.
        finish();
      }
    });

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  //###########################################################################################################################

  private boolean isClickAllowed() {
    // Example: last accepted tap at 10000 ms, a new tap at 11200 gives 1200 < 1500 and is rejected
    // with the timestamp unchanged; a tap at 11600 passes and becomes the new mark.
    if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
      return false;
    }
    mLastClickTime = SystemClock.elapsedRealtime();
    return true;
  }

  //###########################################################################################################################

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result, even a cancel, counts, so returning from either email or the store always hides
    // the feedback panel.
    if (requestCode == 2299) {
      helpFeedbackLay.setVisibility(View.GONE);
      findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);

    }
  }

  //###########################################################################################################################

  @Override
  public void onClick(View view) {
    // Each _Hide id repeats the effect of its plain twin; the first choice also hides the
    // instructions for good.
    switch (view.getId()) {
      case R.id.lay_bad:
        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad_2);
        icon_iv[1].setBackgroundResource(R.drawable.good);
        icon_iv[2].setBackgroundResource(R.drawable.excellent);
        highlightTextViews(R.id.txt_b);
        showSelectedLayout(R.id.lay_UseBad);
        break;

      case R.id.lay_good:
        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad);
        icon_iv[1].setBackgroundResource(R.drawable.good_2);
        icon_iv[2].setBackgroundResource(R.drawable.excellent);
        highlightTextViews(R.id.txt_g);
        showSelectedLayout(R.id.lay_UseGood);
        break;

      case R.id.lay_excellent:
        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad);
        icon_iv[1].setBackgroundResource(R.drawable.good);
        icon_iv[2].setBackgroundResource(R.drawable.excellent_2);
        highlightTextViews(R.id.txt_e);
        showSelectedLayout(R.id.lay_UseExcellent);
        break;

      case R.id.lay_bad_Hide:
        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad_2);
        icon_iv[1].setBackgroundResource(R.drawable.good);
        icon_iv[2].setBackgroundResource(R.drawable.excellent);
        highlightTextViews(R.id.txt_b);
        showSelectedLayout(R.id.lay_UseBad);

        break;

      case R.id.lay_good_Hide:

        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad);
        icon_iv[1].setBackgroundResource(R.drawable.good_2);
        icon_iv[2].setBackgroundResource(R.drawable.excellent);
        highlightTextViews(R.id.txt_g);
        showSelectedLayout(R.id.lay_UseGood);

        break;

      case R.id.lay_excellent_Hide:

        instructionLay.setVisibility(View.GONE);
        icon_iv[0].setBackgroundResource(R.drawable.bad);
        icon_iv[1].setBackgroundResource(R.drawable.good);
        icon_iv[2].setBackgroundResource(R.drawable.excellent_2);
        highlightTextViews(R.id.txt_e);
        showSelectedLayout(R.id.lay_UseExcellent);
        break;

      // commit writes synchronously, so the flag is stored before the email app takes over.
      case R.id.lay_TabBad:

        if (isClickAllowed()) {
          preferencesEditor.putBoolean("feedBack", true);
          preferencesEditor.commit();

          sendFeedbackEmail();
        }

        break;

      case R.id.lay_TabExcelent:

        if (isClickAllowed()) {
          preferencesEditor.putBoolean("feedBack", true);
          preferencesEditor.commit();

          // Points to this package's store page; the result comes back under the same 2299 code as
          // the email path.
          String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          startActivityForResult(intent, 2299);
        }
        break;

      case R.id.lay_TabGood:

        if (isClickAllowed()) {
          preferencesEditor.putBoolean("feedBack", true);
          preferencesEditor.commit();
          sendFeedbackEmail();
        }
        break;
    }

  }

  //###########################################################################################################################

  public void highlightTextViews(int id) {

    // Highlight the selected label
    for (int i = 0; i < tv_des.length; i++) {
      // Matches on view id; an id not among the three labels turns all of them black.
      if (tv_des[i].getId() == id) {
        tv_des[i].setTextColor(ContextCompat.getColor(this,R.color.white));
      }
      else {
        tv_des[i].setTextColor(ContextCompat.getColor(this,R.color.black));
      }
    }
  }

  //###########################################################################################################################

  public void showSelectedLayout(int id) {
    // Show the selected layout and hide the others
    for (int i = 0; i < lay_Use.length; i++) {
      // Same id matching as highlightTextViews, so exactly the matching action layout stays
      // visible.
      if (lay_Use[i].getId() == id) {
        lay_Use[i].setVisibility(View.VISIBLE);
      }
      else {
        lay_Use[i].setVisibility(View.GONE);
      }
    }
  }

  //###########################################################################################################################

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The no-title feature is requested before setContentView, as requestWindowFeature requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_share);

    if (getApplication() instanceof TMPApplication) app = (TMPApplication) getApplication();

    // Default shared preferences of the app context; the "feedBack" key lives here and persists
    // across launches.
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    preferencesEditor = preferences.edit();

    if (app != null) {

      // Colors and fonts for the more-apps ad; it is only requested when the application object
      // exists.
      AdBannerConfig.Settings settings = new AdBannerConfig.Settings();
      settings.mainColor = getResources().getColor(R.color.colorMainLight);
      settings.font = "AARDC__.TTF";
      settings.backgroundColor = getResources().getColor(R.color._transparent);
      settings.textFont = "STRYDE-REGULAR_0.OTF";

      app.adManager.showMoreAppsAd(this,findViewById(R.id.moreAppAd_rel),settings);
    }

    RelativeLayout rate_good_tabBar = findViewById(R.id.lay_good);
    rate_good_tabBar.setOnClickListener(this);

    RelativeLayout rate_bad_tabBar = findViewById(R.id.lay_bad);
    rate_bad_tabBar.setOnClickListener(this);

    RelativeLayout rate_excellent_tabBar = findViewById(R.id.lay_excellent);
    rate_excellent_tabBar.setOnClickListener(this);

    RelativeLayout rate_good_Hide = findViewById(R.id.lay_good_Hide);
    rate_good_Hide.setOnClickListener(this);

    RelativeLayout rate_bad_Hide = findViewById(R.id.lay_bad_Hide);
    rate_bad_Hide.setOnClickListener(this);

    RelativeLayout rate_excellent_Hide = findViewById(R.id.lay_excellent_Hide);
    rate_excellent_Hide.setOnClickListener(this);

    RelativeLayout lay_TabBad = findViewById(R.id.lay_TabBad);
    lay_TabBad.setOnClickListener(this);

    RelativeLayout lay_TabGood = findViewById(R.id.lay_TabGood);
    lay_TabGood.setOnClickListener(this);

    RelativeLayout lay_TabExcelent = findViewById(R.id.lay_TabExcelent);
    lay_TabExcelent.setOnClickListener(this);

    icon_iv[0] = findViewById(R.id.img_b);
    icon_iv[1] = findViewById(R.id.img_g);
    icon_iv[2] = findViewById(R.id.img_e);

    tv_des[0] = findViewById(R.id.txt_b);
    tv_des[1] = findViewById(R.id.txt_g);
    tv_des[2] = findViewById(R.id.txt_e);

    lay_Use[0] = findViewById(R.id.lay_UseBad);
    lay_Use[1] = findViewById(R.id.lay_UseGood);
    lay_Use[2] = findViewById(R.id.lay_UseExcellent);

    helpFeedbackLay = findViewById(R.id.lay_helpFeedback);
    instructionLay = findViewById(R.id.lay_instructions);

    // The stored flag picks the starting state: the feedback panel if no rating action was ever
    // taken, otherwise the more-apps area.
    if (preferences.getBoolean("feedBack", false)) {
      helpFeedbackLay.setVisibility(View.GONE);
      findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
    }
    else {
      helpFeedbackLay.setVisibility(View.VISIBLE);
      findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
    }

    imageView = findViewById(R.id.image);
    homeButton = findViewById(R.id.home);
    shareButton = findViewById(R.id.share);
    moreButton = findViewById(R.id.more);

    getIntent().getExtras();
    // Image data is required; without it an error dialog appears whose only button finishes the
    // screen.
    if (getIntent() != null && getIntent().getData() != null) {

      imageUri = getIntent().getData();
      fromActivity = getIntent().getStringExtra("from");

      try {
        // Error is caught as well as Exception, so a failed image load, including an
        // OutOfMemoryError, only logs and leaves the view empty.
        imageView.setImage(ImageSourceFactory.uri(imageUri));
      }
      catch (Error | Exception e) {
        e.printStackTrace();
      }

    }
    else showDialog(getResources().getString(R.string.error),
                    getResources().getString(R.string.error_txt),
                    getResources().getString(R.string.ok), "");

    // fromActivity stays "" when there is no data, so the error dialog and this notice never both
    // appear.
    if (fromActivity != null && fromActivity.equals("TattooActivity")) {
      // The path is built from the DIRECTORY_PICTURES constant plus a fixed suffix; it is display
      // text only.
      String msg = getResources().getString(R.string.saved) + " " + Environment.DIRECTORY_PICTURES + " :-> Tattoo My Photo";
      showDialog(getResources().getString(R.string.save_img_title), msg, "", getResources().getString(R.string.ok));
    }

    findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    homeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isClickAllowed()) {
          // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
          // above it; this screen then finishes itself.
          Intent intent = new Intent(getApplicationContext(), MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);

          finish();
        }

      }
    });

    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (isClickAllowed()) {

          // With an application object, sharing goes through the interstitial call, with this
          // activity handed over as the AssetDecryptor; otherwise shareImage runs at once.
          if(app != null) app.adManager.showInterstitialAd(ShareActivity.this,ShareActivity.this);
          else shareImage();
        }
      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isClickAllowed()) {
          // Opens the developer listing named by the dev_name string in whichever app handles the
          // URL.
          String url = "https://play.google.com/store/apps/developer?id="+getResources().getString(R.string.dev_name);
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          startActivity(intent);
        }
      }
    });

  }

  @Override
  public void shareImage() {
    String msg = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + " " +
                 getResources().getString(R.string.sharetext1);

    ImageUtils.shareMedia(
      ShareActivity.this,
      imageUri,
      getResources().getString(R.string.app_name),
      msg,
      app != null && app.hasActiveSubscription(),
      MediaStoreUtils.MediaType.IMAGE
    );

  }

  @Override
  protected void onResume() {
    super.onResume();

    if (app != null) {
      // The banner is requested again on every resume.
      app.adManager.showBannerAd(findViewById(R.id.ad_container));
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

}
