/*
 * Connects PremiumPageActivity to a PremiumView. setPremiumData passes the monthly and yearly ids
 * to BillingDataSource.x, builds the view from the data's texts and fixed drawable names, fills in
 * the features and hands the view to the page. Close and finish requests from the view both go
 * through handleBackPressed, which releases the view and finishes the activity.
 */
package app.premium.presenter;

import com.quareto.android_module_billing.BillingDataSource;
import com.quareto.android_module_billing.view.PremiumPageActivity;

import app.premium.data.PremiumData;
import premium.PremiumView;
import premium.PremiumViewBuilder;

/** Drives PremiumPageActivity: builds the premium view from the page's data and closes the page. */
public class PremiumPresenter implements PremiumView.Listener {
    private final PremiumPageActivity page;
    private PremiumView premiumView;

    public PremiumPresenter(PremiumPageActivity page) {
        this.page = page;
    }

    public void setPremiumData(PremiumData data) {
        BillingDataSource billing = BillingDataSource.x(page, null,
                new String[]{data.getMonthlyId(), data.getYearlyId()}, null, null);
        premiumView = PremiumViewBuilder.create(page, this, billing)
                .setMonthlySubscriptionId(data.getMonthlyId())
                .setYearlySubscriptionId(data.getYearlyId())
                .setTitle(data.getTitle())
                .setSupportEmail(data.getSupportEmail())
                .setCloseIcon("ic_close1")
                .setBulletIcon("dot")
                .setOfferBanner("offer_banner")
                .setOfferVisible(true)
                .setSubscribeButtonBackground("header_shadow_background")
                .build();
        premiumView.setFeatures(data.getFeatures());
        page.showPremiumView(premiumView.getView());
    }

    /** Leaves the page. */
    public void handleBackPressed() {
        // premiumView is still null if back is pressed before setPremiumData has run; release is
        // then skipped but the page still finishes.
        if (premiumView != null) premiumView.release();
        page.finish();
    }

    @Override
    public void onCloseRequested() {
        handleBackPressed();
    }

    @Override
    public void onFinishRequested() {
        handleBackPressed();
    }
}
