/*
 * Home screen that waits for camera and storage permissions, then sends a photo from the camera or
 * an image picker through CropActivity and on to TattooActivity. onCreate registers subscription
 * ids with BillingManager, syncs the ad manager's premium flag, and then either wires the views or
 * opens the permission dialog. The same permission check runs again after the system prompt and
 * after a return from app settings. Every image source ends in startCrop, and the crop result
 * carries the cropped Uri and crop points into the editor. Each request code passed out here is
 * matched again in onActivityResult or onRequestPermissionsResult, so each pair must stay in step.
 */
package com.torrolin.tattoomyphoto.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.billing.BillingManager;
import app.callback.UriCallback;
import app.media2.ImageUtils;
import app.mediapicker.PhotoPicker;
import picker.AspectRatio;
import picker.PickerBuilder;
import picker.config.PickerConfig;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.constant.SimpleFontButton;
import com.torrolin.tattoomyphoto.constant.SimpleFontTextview;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, UriCallback {

    /**
     * Stays null until initViews runs, which waits on permissions, so onResume checks it before
     * relabelling.
     */
    SimpleFontTextview premiumText;
    SimpleFontTextview versionText;
    /**
     * One timestamp shared by all menu buttons, so a tap on any button blocks every other button
     * for the same window.
     */
    private long lastClickTime = 0;
    /**
     * Set in onCreate only when the Application object is a TMPApplication and stays null
     * otherwise; other methods check for null, except showExitDialog, where the surrounding catch
     * handles it.
     */
    private TMPApplication tmpApplication;
    /**
     * Request code for CropActivity, checked in onActivityResult to pick up the cropped image.
     */
    private final int cropRequestCode = 1913;
    /**
     * Becomes true after the first denial seen in onRequestPermissionsResult and is never reset,
     * so every later permission dialog also offers the settings button.
     */
    private boolean showSettingsButton = false;

    /**
     * Can run more than once, after onCreate and after each permission recheck; each run only
     * reassigns the same listeners and texts.
     */
    private void initViews() {
        premiumText = findViewById(R.id.txt_gopremium);
        findViewById(R.id.lay_camera).setOnClickListener(this);
        findViewById(R.id.lay_gallery).setOnClickListener(this);
        findViewById(R.id.lay_mycreation).setOnClickListener(this);

        RelativeLayout btnPremium = findViewById(R.id.btn_premium);
        btnPremium.setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);

        versionText = findViewById(R.id.version_txt);
        // The version label is a fixed string, so this shows "V1.9" whatever the installed build
        // is.
        versionText.setText(String.format("V%s", "1.9"));
    }

    /**
     * Reuses the exit alert layout for general messages; "yes" dismisses and finishes the
     * activity, "no" only dismisses. The error calls in this file pass "" as yesValue, so those
     * dialogs show just an OK button that closes the dialog.
     */
    private void showConfirmDialog(String title, String message, String yesValue, String noValue) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        TextView textHeader = dialog.findViewById(R.id.header_text);
        TextView textMessage = dialog.findViewById(R.id.msg);
        TextView textYes = dialog.findViewById(R.id.yes);
        TextView textNo = dialog.findViewById(R.id.no);
        textHeader.setText(title);
        textMessage.setText(message);
        textYes.setText(yesValue);
        textNo.setText(noValue);
        // A null or empty label hides that button entirely instead of showing a blank one.
        if (yesValue == null || yesValue.equals("")) {
            textYes.setVisibility(View.GONE);
        }
        if (noValue == null || noValue.equals("")) {
            textNo.setVisibility(View.GONE);
        }
        textYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Ignores clicks that follow the previous one within 1.5 seconds
    private boolean isClickAllowed() {
        long current = SystemClock.elapsedRealtime();
        // Rejected clicks do not move lastClickTime: with a click accepted at 10,000 ms, a click
        // at 11,200 (gap 1,200) is dropped and one at 11,600 (gap 1,600) is accepted.
        if (current - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * handleCaptureResult in onActivityResult receives this activity as its callback. A non-null
     * Uri goes to cropping, and a null one shows the OK-only error dialog.
     */
    @Override
    public void onUri(final Uri uri) {
        if (uri != null) {
            startCrop(uri);
        }
        else {
            showConfirmDialog(getResources().getString(R.string.error),
                    getResources().getString(R.string.error_txt), "",
                    getResources().getString(R.string.ok));
        }
    }

    /**
     * Called from onBackPressed in place of the default back behaviour; it loads an ad into the
     * dialog's frameLayout, and any failure there is only printed.
     */
    public void showExitDialog() {
        final Dialog exitdialog = new Dialog(MainActivity.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        exitdialog.setContentView(R.layout.exitalert_dialog);
        exitdialog.setCancelable(true);
        try {
            FrameLayout frameLayout = exitdialog.findViewById(R.id.frameLayout);
            tmpApplication.adManager.showAd(frameLayout, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The layout's "no" view acts as the confirm button here and "yes" as cancel
        SimpleFontButton bYes = exitdialog.findViewById(R.id.no);
        SimpleFontButton bNo = exitdialog.findViewById(R.id.yes);
        bYes.setText(getResources().getString(R.string.yes));
        bNo.setText(getResources().getString(R.string.no));

        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                MainActivity.this.finish();
                exitdialog.dismiss();
            }
        });
        bNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitdialog.dismiss();
            }
        });
        exitdialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the user leaves it only through OK, which asks again, or,
     * after a denial, through the settings button.
     */
    public void showPermissionDialog() {
        // Create custom dialog object
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setCancelable(false);
        TextView tv = dialog.findViewById(R.id.permission_des);
        TextView tv1 = dialog.findViewById(R.id.permission_des1);
        ((ImageView) dialog.findViewById(R.id.camera)).setColorFilter(ContextCompat.getColor(this, R.color.black));
        ((ImageView) dialog.findViewById(R.id.gallery)).setColorFilter(ContextCompat.getColor(this, R.color.black));
        ((SimpleFontTextview) dialog.findViewById(R.id.camera_access_reason)).setText("(" + getResources().getString(R.string.camera_access_reason) + ")");
        ((SimpleFontTextview) dialog.findViewById(R.id.storage_access_reason)).setText("(" + getResources().getString(R.string.storage_access_reason) + ")");
        // The message is permission_des followed by the app name, joined by a space.
        tv.setText(String.format("%s %s", getResources().getString(R.string.permission_des), getResources().getString(R.string.app_name)));
        tv1.setText(String.format("%s %s %s", getResources().getString(R.string.permission_des1),
                getResources().getString(R.string.app_name), getResources().getString(R.string.txt_permissions)));
        Button positiveBtn = dialog.findViewById(R.id.ok);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            // requestPermissions exists from API 23; every caller of this dialog opens it only
            // after checking SDK_INT >= M.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // All three permissions are asked together under 1921, and
                // onRequestPermissionsResult answers that code.
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1921);
                dialog.dismiss();
            }
        });
        if (showSettingsButton) {
            Button setting = dialog.findViewById(R.id.settings);
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Code 1922 makes onActivityResult re-read the three permissions directly; the
                    // result code from the settings screen is not consulted.
                    startActivityForResult(i, 1922);
                    dialog.dismiss();
                }
            });
        }
        // The window animation is set before show so it applies when the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Every captured or picked image passes through here; the cropped result comes back under
     * cropRequestCode.
     */
    public void startCrop(final Uri imageUri) {
        Intent cropIntent = new Intent(MainActivity.this, CropActivity.class);
        cropIntent.setData(imageUri);
        cropIntent.putExtra("from", "main");
        startActivityForResult(cropIntent, cropRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // handleCaptureResult is given every result, whatever its request or result code.
        ImageUtils.handleCaptureResult(this, requestCode, resultCode, this);
        // The permission recheck runs whatever the resultCode is, so backing out of settings still
        // re-evaluates the permissions.
        if (requestCode == 1922) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {
                    showPermissionDialog();
                } else {
                    initViews();
                }
            }
        }
        // The picker, crop and premium branches need RESULT_OK, so a cancelled screen changes
        // nothing here.
        if (resultCode == RESULT_OK) {
            //gallery activity result
            if (requestCode == 1911) {
                try {
                    // The picker returns its selection under "imageUriList", and with single
                    // selection only the first entry is used. A null intent or a missing list
                    // throws, and the catch only prints it, so no dialog appears.
                    ArrayList<Uri> list = intent.getParcelableArrayListExtra("imageUriList");
                    if (list.size() > 0 && list.get(0) != null) {
                        startCrop(list.get(0));
                    } else {
                        showConfirmDialog(getResources().getString(R.string.error),
                                getResources().getString(R.string.error_txt), "",
                                getResources().getString(R.string.ok));
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
            //crop activity result
            if (requestCode == cropRequestCode) {
                try {
                    Bundle extras = intent.getExtras();
                    // When the crop result has no extras, nothing happens: no editor opens and no
                    // error is shown.
                    if (extras != null) {
                        Uri imageUri = intent.getData();
                        // The crop points string is passed to TattooActivity unchanged under the
                        // same key.
                        String cropPoints = extras.getString("imageCropPoints");
                        if (imageUri != null) {
                            Intent photoEditIntent = new Intent(MainActivity.this, TattooActivity.class);
                            photoEditIntent.setData(imageUri);
                            photoEditIntent.putExtra("imageCropPoints", cropPoints);
                            startActivity(photoEditIntent);
                        } else {
                            showConfirmDialog(getResources().getString(R.string.error),
                                    getResources().getString(R.string.error_txt), "",
                                    getResources().getString(R.string.ok));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showConfirmDialog(getResources().getString(R.string.error),
                            getResources().getString(R.string.error_txt), "",
                            getResources().getString(R.string.ok));
                }
            }

            // When the premium screen returns OK, the premium flag is pushed to the ad manager
            // only if a subscription is active; this branch never clears it.
            if (requestCode == 1111) {
                if (tmpApplication != null && tmpApplication.hasActiveSubscription()) {
                    tmpApplication.adManager.setPremium(tmpApplication.hasActiveSubscription());
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Every case goes through the shared click throttle before acting.
        switch (v.getId()) {
            case R.id.lay_camera:
                if (isClickAllowed()) {
                    ImageUtils.captureImageFromCamera(this);
                }
                break;
            case R.id.lay_gallery:
                if (isClickAllowed()) {
                    // Upper- and lower-case spellings are listed separately rather than relying on
                    // a case-insensitive match.
                    String[] extensions = {"png", "PNG", "jpg", "jpeg", "JPG", "JPEG"};
                    // Single selection without a multi-select toggle; the chosen list returns
                    // under 1911 to onActivityResult.
                    PickerConfig.builder().setMediaType(PhotoPicker.MediaType.IMAGE).setShowFolderBackButton(true).setFileExtensions(
                            extensions).setGooglePhotosButton(true, true, ContextCompat.getColor(this, R.color.colorMainDark), "drawable_curve").setHeaderIcons("ic_back",
                            "ic_done", 40, 40, 10).setMediaGrid(3, new AspectRatio(1f,
                            1f)).setFolderGrid(3, new AspectRatio(1f, 1f)).setDisabledTint(
                            3).setTitleMaxLines(3).setPlaceholderColor(
                            2).setHeaderColor(
                            ContextCompat.getColor(this, R.color.colorMainLight)).setDialogTextColor(Color.WHITE).setBackgroundResource(
                            R.drawable.black_gradient).setHeaderFont("AARDC__.TTF").setTextFont(
                            "STRYDE-REGULAR_0.OTF").setStrokeWidth(2).setAlwaysShowCheckbox(false).setLoadingImage("loading1",
                            -1, -1).setErrorImage("img_error").setDialogTextColor(Color.BLACK).setTitleTextSize(12).setTitlePadding(
                            1).setScaleType(ImageView.ScaleType.CENTER_CROP).setSelectionMode(PickerBuilder.SelectionMode.SINGLE,
                            false).build().launch(this, 1911);
                }
                break;
            case R.id.lay_mycreation:
                if (isClickAllowed()) {
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                }
                break;
            case R.id.btn_premium:
                if (isClickAllowed()) {
                    Intent intent = new Intent(this, PremiumActivity.class);
                    // Opens the premium screen without its reward-video dialog; the return is
                    // handled under 1111.
                    intent.putExtra("showRewardVideoDialog", false);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.btn_privacy:
                if (isClickAllowed()) {
                    try {
                        // The privacy URL comes from a string resource; any failure, such as
                        // having no app to view it, is caught and printed.
                        String url = getResources().getString(R.string.privacy_policy);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView so the first layout already fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The product list stays empty, so only the monthly and yearly subscription ids are
        // registered.
        List<String> skuList = new ArrayList<>();
        List<String> subsSkuList = new ArrayList<>();
        subsSkuList.add(this.getResources().getString(R.string.monthly_subs));
        subsSkuList.add(this.getResources().getString(R.string.yearly_subs));
        BillingManager.builder(this).setProductIds(skuList).setSubscriptionIds(subsSkuList).build();

        if (getApplication() instanceof TMPApplication) {
            tmpApplication = ((TMPApplication) getApplication());
        }

        // The premium flag is set before initialize, so the ad manager knows the subscription
        // state when it starts.
        if (tmpApplication != null) {
            tmpApplication.adManager.setPremium(tmpApplication.hasActiveSubscription());
            tmpApplication.adManager.initialize(this, true);
        }

        // Below API 23, permissions are granted at install time, so the views are wired straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                showPermissionDialog();
            } else {
                initViews();
            }
        } else {
            initViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only 1921 is handled. The current state is re-read with checkSelfPermission instead of
        // grantResults, and any missing permission reopens the dialog with the settings button
        // until all three are granted.
        switch (requestCode) {
            case 1921: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                            || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)) {
                        showSettingsButton = true;
                        showPermissionDialog();
                    } else {
                        initViews();
                    }
                } else {
                    initViews();
                }
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a subscription is active, the premium label switches to the manage-purchase text;
        // premiumText is still null while permissions are pending.
        if (tmpApplication != null && tmpApplication.hasActiveSubscription() && premiumText != null) {
            premiumText.setText(getResources().getString(R.string.managePurchase));
        }
        if (tmpApplication != null) {
            ViewGroup frameLayout = findViewById(R.id.frameLayout);
            // An ad is shown in the main layout's frameLayout on every resume, including returns
            // from crop, editor and premium screens.
            tmpApplication.adManager.showAd(frameLayout, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving goes through the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
