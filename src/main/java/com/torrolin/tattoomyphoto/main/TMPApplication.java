/*
 * Creates a billing source and an ad manager once per process in onCreate; the activities reach
 * both through this Application object. hasActiveSubscription ORs the results for the monthly and
 * yearly ids.
 */
package com.torrolin.tattoomyphoto.main;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.quareto.android_module_billing.BillingDataSource;
import com.torrolin.tattoomyphoto.R;

import ads.AdManager;

public class TMPApplication extends Application {

  public BillingDataSource billing;
  /**
   * Package-private, so only classes in this package, such as the activities, reach it directly.
   */
  AdManager adManager;
  boolean adsEnabled = false;

  public boolean hasActiveSubscription() {
    // billing is set only in onCreate, so this must not run earlier; true when either subscription
    // id's check returns true.
    return billing.D(this.getResources().getString(R.string.monthly_subs))
      || billing.D(this.getResources().getString(R.string.yearly_subs));
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex must be installed in attachBaseContext, before onCreate runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    billing = BillingDataSource.x(
      this,
      null,
      new String[]{
        getResources().getString(R.string.monthly_subs),
        getResources().getString(R.string.yearly_subs)
      },
      null,
      getResources().getString(R.string.base64encodedKey)
    );

    // Passes adsEnabled, which is false as declared, together with the package name and the unit
    // ids read from resources.
    adManager = AdManager.builder(this,adsEnabled, getPackageName())
    .setBannerAdUnitId(getString(R.string.banner_ad_unit_id))
    .setInterstitialAdUnitId(getString(R.string.interstitial_ad_unit_id))
    .setNativeAdUnitId(getString(R.string.native_ad_unit_id))
    .setVideoAdUnitId(getString(R.string.video_ad_unit_id))
    .setRewardedPollfishAdUnitId(getString(R.string.rewarded_pollfish_ad_unit_id))
    .build();

  }
}
