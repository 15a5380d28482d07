/*
 * Holds every setting for the premium page, along with the activity, listener and billing source
 * it needs, and hands itself to PremiumView on build. create supplies the three fixed references;
 * chained setters overwrite single fields with no checks, and unset ones keep their initial
 * values. The built page keeps this builder and reads its fields again on every refresh, so the
 * builder stays shared state for as long as the page lives.
 */
package premium;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.quareto.android_module_billing.BillingDataSource;

/**
 * Collects the premium page's subscription ids and style (colours, sizes in sp or dp, fonts as
 * asset names, images as drawable names) and builds its PremiumView. Unset colours and sizes keep
 * readable defaults: light text on a dark page.
 */
public class PremiumViewBuilder {
    /**
     * These three are fixed at create. listener may be null, in which case the page's close and
     * continue taps do nothing; billing is used right away by build.
     */
    final Activity activity;
    final PremiumView.Listener listener;
    final BillingDataSource billing;
    /**
     * The two subscription ids have no default; both must be set before build, or PremiumView's
     * first refresh throws NullPointerException.
     */
    String monthlyId;
    String yearlyId;
    /**
     * Passed as the format argument of the premium_support string in the footer.
     */
    String supportEmail;
    /**
     * Colours are ARGB ints. The accent colour tints the feature bullets and draws the selected
     * plan's stroke.
     */
    int accentColor = 0xFFFFC107;
    /**
     * Font asset paths; null keeps Typeface.DEFAULT.
     */
    String headerFont;
    String textFont;
    int backgroundColor = 0xFF212121;
    /**
     * Null leaves the background ImageView's default scale type.
     */
    ImageView.ScaleType backgroundScaleType;
    /**
     * The solid background of the button in its "continue" state. buttonTextColor is also used for
     * the disabled subscribe state, while buttonTextSize applies only to "continue".
     */
    int buttonColor = 0xFF455A64;
    int buttonTextColor = Color.WHITE;
    int buttonTextSize = 18;
    String closeIcon;
    /**
     * Sizes named padding, margin, spacing, height or width are in dp, and text sizes are in sp;
     * the close icon's padding defaults to no padding.
     */
    int closeIconPadding;
    int closeIconColor = Color.WHITE;
    String title;
    int titleColor = Color.WHITE;
    int titleSize = 20;
    /**
     * Fields such as backgroundImage, bulletIcon, closeIcon, offerBanner, headerBackground and
     * subscribeButtonBackground are drawable names, looked up by name at build time; a null or
     * unmatched name leaves that image or background unset.
     */
    String backgroundImage;
    String bulletIcon;
    int featureTextColor = Color.WHITE;
    int featureTextSize = 16;
    /**
     * The dp gap above every feature row except the first.
     */
    int featureSpacing = 3;
    /**
     * The four margins around the whole features list default to zero dp.
     */
    int featureMarginLeft;
    int featureMarginTop;
    int featureMarginRight;
    int featureMarginBottom;
    /**
     * The fill of an unselected plan box; selectedPlanColor fills the selected one.
     */
    int planBackgroundColor = Color.BLACK;
    String offerBanner;
    int offerTextColor = Color.BLACK;
    int planTitleColor = Color.WHITE;
    int planPriceColor = Color.WHITE;
    int planPeriodColor = Color.WHITE;
    /**
     * When false, the yearly plan has no offer banner and offerBanner and offerTextColor go
     * unused.
     */
    boolean offerVisible;
    int selectedPlanColor = 0xFFFFC107;
    /**
     * The stroke colour of the unselected plan; the selected plan's stroke uses accentColor
     * instead.
     */
    int unselectedPlanColor = Color.WHITE;
    /**
     * The background the subscribe button gets while its plan has no store details, or when its
     * drawable doesn't resolve.
     */
    int disabledColor = Color.GRAY;
    int footerTextColor = Color.WHITE;
    /**
     * A ready Typeface rather than an asset name; null makes the footer use the text font.
     */
    Typeface footerTypeface;
    int headerBackgroundColor = 0xFF37474F;
    String headerBackground;
    /**
     * A fixed dp height for the "choose plan" header text, applied no matter how large
     * headerTextSize is.
     */
    int headerHeight = 35;
    int headerTextColor = Color.WHITE;
    int headerTextSize = 18;
    String subscribeButtonBackground;
    int subscribeButtonTextColor = Color.BLACK;
    int subscribeButtonTextSize = 20;
    int termsTextColor = Color.WHITE;
    int termsTextSize = 12;
    int closeIconWidth = 30;
    int closeIconHeight = 30;
    /**
     * Four dp values in left, top, right, bottom order, all zero by default. The setters replace
     * the whole array rather than editing it.
     */
    int[] closeIconMargins = new int[4];
    int[] headerPadding = new int[4];

    /**
     * Private, so create is the only way to get a builder.
     */
    private PremiumViewBuilder(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PremiumViewBuilder create(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        return new PremiumViewBuilder(activity, listener, billing);
    }

    public PremiumViewBuilder setMonthlySubscriptionId(String value) {
        monthlyId = value;
        return this;
    }

    public PremiumViewBuilder setYearlySubscriptionId(String value) {
        yearlyId = value;
        return this;
    }

    public PremiumViewBuilder setSupportEmail(String value) {
        supportEmail = value;
        return this;
    }

    public PremiumViewBuilder setAccentColor(int value) {
        accentColor = value;
        return this;
    }

    public PremiumViewBuilder setHeaderFont(String value) {
        headerFont = value;
        return this;
    }

    public PremiumViewBuilder setTextFont(String value) {
        textFont = value;
        return this;
    }

    public PremiumViewBuilder setBackgroundColor(int value) {
        backgroundColor = value;
        return this;
    }

    public PremiumViewBuilder setBackgroundScaleType(ImageView.ScaleType value) {
        backgroundScaleType = value;
        return this;
    }

    public PremiumViewBuilder setButtonColor(int value) {
        buttonColor = value;
        return this;
    }

    public PremiumViewBuilder setButtonTextColor(int value) {
        buttonTextColor = value;
        return this;
    }

    public PremiumViewBuilder setButtonTextSize(int value) {
        buttonTextSize = value;
        return this;
    }

    public PremiumViewBuilder setCloseIcon(String value) {
        closeIcon = value;
        return this;
    }

    public PremiumViewBuilder setCloseIconPadding(int value) {
        closeIconPadding = value;
        return this;
    }

    public PremiumViewBuilder setCloseIconColor(int value) {
        closeIconColor = value;
        return this;
    }

    public PremiumViewBuilder setTitle(String value) {
        title = value;
        return this;
    }

    public PremiumViewBuilder setTitleColor(int value) {
        titleColor = value;
        return this;
    }

    public PremiumViewBuilder setTitleSize(int value) {
        titleSize = value;
        return this;
    }

    public PremiumViewBuilder setBackgroundImage(String value) {
        backgroundImage = value;
        return this;
    }

    public PremiumViewBuilder setBulletIcon(String value) {
        bulletIcon = value;
        return this;
    }

    public PremiumViewBuilder setFeatureTextColor(int value) {
        featureTextColor = value;
        return this;
    }

    public PremiumViewBuilder setFeatureTextSize(int value) {
        featureTextSize = value;
        return this;
    }

    public PremiumViewBuilder setFeatureSpacing(int value) {
        featureSpacing = value;
        return this;
    }

    public PremiumViewBuilder setFeatureMarginLeft(int value) {
        featureMarginLeft = value;
        return this;
    }

    public PremiumViewBuilder setFeatureMarginTop(int value) {
        featureMarginTop = value;
        return this;
    }

    public PremiumViewBuilder setFeatureMarginRight(int value) {
        featureMarginRight = value;
        return this;
    }

    public PremiumViewBuilder setFeatureMarginBottom(int value) {
        featureMarginBottom = value;
        return this;
    }

    public PremiumViewBuilder setPlanBackgroundColor(int value) {
        planBackgroundColor = value;
        return this;
    }

    public PremiumViewBuilder setOfferBanner(String value) {
        offerBanner = value;
        return this;
    }

    public PremiumViewBuilder setOfferTextColor(int value) {
        offerTextColor = value;
        return this;
    }

    public PremiumViewBuilder setPlanTitleColor(int value) {
        planTitleColor = value;
        return this;
    }

    public PremiumViewBuilder setPlanPriceColor(int value) {
        planPriceColor = value;
        return this;
    }

    public PremiumViewBuilder setPlanPeriodColor(int value) {
        planPeriodColor = value;
        return this;
    }

    public PremiumViewBuilder setOfferVisible(boolean value) {
        offerVisible = value;
        return this;
    }

    public PremiumViewBuilder setSelectedPlanColor(int value) {
        selectedPlanColor = value;
        return this;
    }

    public PremiumViewBuilder setUnselectedPlanColor(int value) {
        unselectedPlanColor = value;
        return this;
    }

    public PremiumViewBuilder setDisabledColor(int value) {
        disabledColor = value;
        return this;
    }

    public PremiumViewBuilder setFooterTextColor(int value) {
        footerTextColor = value;
        return this;
    }

    public PremiumViewBuilder setFooterTypeface(Typeface value) {
        footerTypeface = value;
        return this;
    }

    public PremiumViewBuilder setHeaderBackgroundColor(int value) {
        headerBackgroundColor = value;
        return this;
    }

    public PremiumViewBuilder setHeaderBackground(String value) {
        headerBackground = value;
        return this;
    }

    public PremiumViewBuilder setHeaderHeight(int value) {
        headerHeight = value;
        return this;
    }

    public PremiumViewBuilder setHeaderTextColor(int value) {
        headerTextColor = value;
        return this;
    }

    public PremiumViewBuilder setHeaderTextSize(int value) {
        headerTextSize = value;
        return this;
    }

    public PremiumViewBuilder setSubscribeButtonBackground(String value) {
        subscribeButtonBackground = value;
        return this;
    }

    public PremiumViewBuilder setSubscribeButtonTextColor(int value) {
        subscribeButtonTextColor = value;
        return this;
    }

    public PremiumViewBuilder setSubscribeButtonTextSize(int value) {
        subscribeButtonTextSize = value;
        return this;
    }

    public PremiumViewBuilder setTermsTextColor(int value) {
        termsTextColor = value;
        return this;
    }

    public PremiumViewBuilder setTermsTextSize(int value) {
        termsTextSize = value;
        return this;
    }

    /**
     * Sets the close icon's width and height in dp together; they default to 30 each.
     */
    public PremiumViewBuilder setCloseIconSize(int widthDp, int heightDp) {
        closeIconWidth = widthDp;
        closeIconHeight = heightDp;
        return this;
    }

    public PremiumViewBuilder setCloseIconMargins(int left, int top, int right, int bottom) {
        closeIconMargins = new int[]{left, top, right, bottom};
        return this;
    }

    public PremiumViewBuilder setHeaderPadding(int left, int top, int right, int bottom) {
        headerPadding = new int[]{left, top, right, bottom};
        return this;
    }

    /**
     * Each call makes a new page that registers itself with the billing source and reads this
     * builder live. Setter calls after build therefore affect the next refresh of every page built
     * from it.
     */
    public PremiumView build() {
        return new PremiumView(this);
    }
}
