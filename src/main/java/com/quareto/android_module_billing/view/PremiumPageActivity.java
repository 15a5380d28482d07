/*
 * Shows a premium page in a full-screen activity with no title or action bar. onCreate reads the
 * "dataParcel" extra and passes its premium data to a PremiumPresenter built with this activity.
 * showPremiumView adds a given view into premiumContainer. Back goes to the presenter when one
 * exists.
 */
package com.quareto.android_module_billing.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingIds;
import app.billing.BillingLayouts;

import app.premium.data.PremiumDataParcel;

import app.premium.presenter.PremiumPresenter;

public class PremiumPageActivity extends AppCompatActivity {
    private PremiumPresenter presenter;

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView in initLayout, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initLayout(this);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        PremiumDataParcel parcel = intent.getParcelableExtra("dataParcel");
        presenter = new PremiumPresenter(this);
        // The extra must be present; getParcelableExtra returns null otherwise, and this call
        // throws.
        presenter.setPremiumData(parcel.getPremiumData());
    }

    public void initLayout(Context context) {
        setContentView(BillingLayouts.activityPremiumPage);
    }

    public void showPremiumView(View view) {
        FrameLayout container = findViewById(BillingIds.premiumContainer);
        container.addView(view);
    }

}
