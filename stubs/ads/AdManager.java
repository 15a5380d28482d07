// Stand-in for the ad network's manager (an outside ad service that is not rebuilt here).
// It shows no ad: each call that waits for an ad hands straight on to its callback, so saving and
// sharing go on, and a rewarded ad closes without a reward.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.events.AssetDecryptor;
import app.events.StepListener;

public class AdManager {
    private AdManager() {
    }

    public static Builder builder(Context context, boolean adsEnabled, String packageName) {
        return new Builder();
    }

    public void initialize(Activity activity, boolean consent) {
    }

    public void setPremium(boolean premium) {
    }

    public void setPremiumUser(boolean premium) {
    }

    public void updateAdState(boolean premium) {
    }

    public void showAd(ViewGroup container, boolean large) {
    }

    public void showAd(Activity activity, AssetDecryptor listener) {
        listener.onOpenShare();
    }

    public void showInterstitialAd(Activity activity, AssetDecryptor listener) {
        listener.shareImage();
    }

    public void showRewardedAd(Activity activity, boolean showLoading, StepListener listener) {
        listener.onClose();
    }

    public void showMoreAppsAd(Activity activity, ViewGroup container, AdBannerConfig.Settings settings) {
    }

    public void showBannerAd(ViewGroup container) {
    }

    public static class Builder {
        public Builder setBannerAdUnitId(String id) {
            return this;
        }

        public Builder setInterstitialAdUnitId(String id) {
            return this;
        }

        public Builder setNativeAdUnitId(String id) {
            return this;
        }

        public Builder setVideoAdUnitId(String id) {
            return this;
        }

        public Builder setRewardedPollfishAdUnitId(String id) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }
}
