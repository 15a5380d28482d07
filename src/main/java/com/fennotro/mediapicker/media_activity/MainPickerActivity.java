/*
 * Hosts the media picker in a plain Activity and acts as the view for MediaPickerPresenter.
 * onCreate sets the layout, reads the PickerConfig extra and builds the presenter, whose
 * constructor may at once create the picker and push its view into the container. Back presses,
 * activity results, permission results and destruction are forwarded to the presenter. The
 * presenter calls back through MediaPickerCallbacks to show messages, set the container background
 * or close. A dialogShowing flag keeps at most one message dialog open.
 */
package com.fennotro.mediapicker.media_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import picker.config.PickerConfig;
import picker.config.PickerIds;
import picker.config.PickerLayouts;

import app.ui.ActivityCallbacks;
import app.ui.MediaPickerCallbacks;

public class MainPickerActivity extends Activity implements MediaPickerCallbacks {
    private ActivityCallbacks presenter;
    private PickerConfig pickerInfo;
    /**
     * True from showMessage's show until the dialog is dismissed, either by its button or, since
     * it is cancelable, by back or an outside touch; the dismiss listener resets it.
     */
    private boolean dialogShowing=false;

    @Override
    public void showMessage(final String message) {
        // A call made while a dialog is open drops its message rather than queueing it.
        if (dialogShowing){
            return;
        }
        final Dialog dialog = new Dialog(MainPickerActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(PickerLayouts.messageDialog);
        // getThumbWidth takes priority as the dialog background color. getHeaderColor is used
        // only when the first is null.
        if (pickerInfo.getThumbWidth()!=null) {
            LinearLayout layout = dialog.findViewById(PickerIds.dialogRoot);
            layout.setBackgroundColor(pickerInfo.getThumbWidth());
        }else if (pickerInfo.getHeaderColor()!=null) {
            LinearLayout layout = dialog.findViewById(PickerIds.dialogRoot);
            layout.setBackgroundColor(pickerInfo.getHeaderColor());
        }
        if (pickerInfo.getDialogTextColor()!=null) {
            TextView heading =dialog.findViewById(PickerIds.dialogTitle);
            heading.setTextColor(pickerInfo.getDialogTextColor());
            TextView msg =dialog.findViewById(PickerIds.dialogMessage);
            msg.setTextColor(pickerInfo.getDialogTextColor());
        }
        // The message text is set whether or not a text color was configured.
        TextView msg = dialog.findViewById(PickerIds.dialogMessage);
        Button stopBtn = dialog.findViewById(PickerIds.dialogButton);
        msg.setText(message);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing=false;
            }
        });
        dialogShowing=true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null)
            presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back never finishes the activity directly. It is forwarded to the presenter, and with no
     * presenter it does nothing. The real back navigation happens in closePicker.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null)
            presenter.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the presenter is built: with storage permission already granted, the
        // presenter constructor creates the picker synchronously and calls
        // setDisplayMediaPickerView, which needs pickerContainer from this layout.
        initLayout();
        Intent intent = getIntent();
        // A missing extra leaves pickerInfo null, and the presenter constructor then throws.
        pickerInfo = intent.getParcelableExtra("MediaPickerInfo");
        MediaPickerPresenter.Builder builder = MediaPickerPresenter.builder(this, pickerInfo);
        presenter = builder.build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop its references to this activity.
        if (presenter != null)
            presenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (presenter != null)
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void closePicker() {
        // Calls the superclass back handling and skips this class's override, so the press is not
        // forwarded to the presenter again.
        super.onBackPressed();
    }

    /**
     * Takes a color value, while setPickerBackgroundResource takes a drawable resource id.
     */
    @Override
    public void setPickerBackgroundColor(int color) {
        LinearLayout inputFrame =  findViewById(PickerIds.pickerContainer);
        inputFrame.setBackgroundColor(color);
    }

    @Override
    public void setPickerBackgroundResource(int resId) {
        LinearLayout inputFrame =  findViewById(PickerIds.pickerContainer);
        inputFrame.setBackgroundResource(resId);
    }

    public void initLayout() {
        setContentView(PickerLayouts.activityMainPicker);
    }

    @Override
    public void setDisplayMediaPickerView(View content) {
        LinearLayout inputFrame =  findViewById(PickerIds.pickerContainer);
        // Appends to the container without removing earlier children.
        inputFrame.addView(content);
    }


}
