/*
 * Builds the subscription page in code from a PremiumViewBuilder's settings and keeps it in step
 * with the billing source. The constructor lays out the views, registers this object as a billing
 * observer and calls refresh once; each later billing change, and each plan tap, calls refresh
 * again. refresh rewrites both prices, both plan frames and the subscribe button from three
 * inputs: the builder's fields, the billing source and selectedId, the one piece of mutable state.
 * The host shows getView and must call release or onDestroy to stop the observing.
 */
package premium;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.quareto.android_module_billing.BillingDataSource;
import com.torrolin.tattoomyphoto.R;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The subscription page: close icon and title, the features list, a monthly and a yearly plan
 * with the store's prices, the subscribe button and the terms. Subscribing opens the store's
 * purchase flow for the selected plan; once a plan is owned the button becomes "continue".
 */
public class PremiumView implements BillingDataSource.Observer {

    /**
     * Callbacks into the host. The close icon triggers onCloseRequested, and the subscribe button
     * triggers onFinishRequested once the page shows "continue". Both are skipped when the
     * builder's listener is null.
     */
    public interface Listener {
        void onCloseRequested();

        void onFinishRequested();
    }

    /**
     * The builder is kept, not copied. refresh and the click handlers read its fields every time
     * they run, so later changes to the builder show up on the next refresh.
     */
    private final PremiumViewBuilder b;
    private final Activity activity;
    private final FrameLayout root;
    private final LinearLayout features;
    private final LinearLayout monthlyPlan;
    private final LinearLayout yearlyPlan;
    private final TextView monthlyPrice;
    private final TextView yearlyPrice;
    private final Button subscribe;
    private final Typeface headerFont;
    private final Typeface textFont;
    /**
     * The subscription id the subscribe button will buy. It is always either b.monthlyId or
     * b.yearlyId.
     */
    private String selectedId;

    PremiumView(PremiumViewBuilder builder) {
        b = builder;
        activity = builder.activity;
        headerFont = font(b.headerFont);
        textFont = font(b.textFont);
        // The yearly plan starts as the selected one, so the first refresh frames it as selected.
        selectedId = b.yearlyId;

        root = new FrameLayout(activity);
        root.setBackgroundColor(b.backgroundColor);
        ImageView background = new ImageView(activity);
        setImage(background, b.backgroundImage);
        // A null scale type leaves the ImageView's own default in place.
        if (b.backgroundScaleType != null) background.setScaleType(b.backgroundScaleType);
        root.addView(background, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        root.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView close = new ImageView(activity);
        close.setContentDescription(activity.getString(R.string.premium_close));
        setImage(close, b.closeIcon);
        close.setColorFilter(b.closeIconColor, PorterDuff.Mode.SRC_IN);
        int p = dp(b.closeIconPadding);
        close.setPadding(p, p, p, p);
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(b.closeIconWidth), dp(b.closeIconHeight));
        // closeIconMargins needs four dp entries in left, top, right, bottom order; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        closeLp.setMargins(dp(b.closeIconMargins[0]), dp(b.closeIconMargins[1]), dp(b.closeIconMargins[2]), dp(b.closeIconMargins[3]));
        top.addView(close, closeLp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.listener != null) b.listener.onCloseRequested();
            }
        });
        TextView title = text(b.title, b.titleColor, b.titleSize, headerFont);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title fill whatever space the close icon leaves. Its
        // centring is therefore within that space, not across the whole row.
        top.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        content.addView(top, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        features = new LinearLayout(activity);
        features.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams featuresLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        featuresLp.setMargins(dp(b.featureMarginLeft), dp(b.featureMarginTop), dp(b.featureMarginRight), dp(b.featureMarginBottom));
        content.addView(features, featuresLp);

        LinearLayout header = new LinearLayout(activity);
        header.setBackgroundColor(b.headerBackgroundColor);
        TextView headerText = text(activity.getString(R.string.premium_choose_plan), b.headerTextColor, b.headerTextSize, headerFont);
        headerText.setGravity(Gravity.CENTER);
        setBackground(headerText, b.headerBackground);
        headerText.setPadding(dp(b.headerPadding[0]), dp(b.headerPadding[1]), dp(b.headerPadding[2]), dp(b.headerPadding[3]));
        header.addView(headerText, new LinearLayout.LayoutParams(MATCH_PARENT, dp(b.headerHeight)));
        content.addView(header, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        LinearLayout plans = new LinearLayout(activity);
        // The prices start empty and are filled by refresh at the end of the constructor; their 20
        // sp size is fixed and not taken from the builder.
        monthlyPrice = text("", b.planPriceColor, 20, textFont);
        yearlyPrice = text("", b.planPriceColor, 20, textFont);
        monthlyPlan = plan(R.string.premium_monthly_plan, R.string.premium_per_month, monthlyPrice, b.monthlyId, false);
        // Only the yearly plan can show the offer banner, and only when offerVisible is set; the
        // monthly plan always passes false.
        yearlyPlan = plan(R.string.premium_yearly_plan, R.string.premium_per_year, yearlyPrice, b.yearlyId, b.offerVisible);
        LinearLayout.LayoutParams planLp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f);
        planLp.setMargins(dp(8), dp(8), dp(8), dp(8));
        plans.addView(monthlyPlan, planLp);
        // The yearly plan gets its own copy of the monthly plan's params, with the same zero
        // width, weight and 8 dp margins.
        plans.addView(yearlyPlan, new LinearLayout.LayoutParams(planLp));
        content.addView(plans, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        subscribe = new Button(activity);
        subscribe.setAllCaps(false);
        subscribe.setTypeface(headerFont);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at click time rather than trusting the label, so the button acts
                // on the billing state as it is now.
                if (owned()) {
                    if (b.listener != null) b.listener.onFinishRequested();
                } else {
                    // refresh enables the button in this branch only while
                    // getSkuDetails(selectedId) is non-null, so the flow normally starts for a
                    // listed id.
                    b.billing.launchBillingFlow(activity, selectedId);
                }
            }
        });
        LinearLayout.LayoutParams subscribeLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        subscribeLp.setMargins(dp(16), dp(8), dp(16), dp(8));
        content.addView(subscribe, subscribeLp);

        TextView terms = text(activity.getString(R.string.premium_terms), b.termsTextColor, b.termsTextSize, textFont);
        terms.setGravity(Gravity.CENTER);
        content.addView(terms, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The support line is the premium_support resource formatted with supportEmail. It reuses
        // the terms text size, and footerTypeface, when set, overrides the text font.
        TextView footer = text(activity.getString(R.string.premium_support, b.supportEmail), b.footerTextColor, b.termsTextSize,
                b.footerTypeface != null ? b.footerTypeface : textFont);
        footer.setGravity(Gravity.CENTER);
        content.addView(footer, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // Registering before the first refresh means any later billing change triggers a refresh.
        // The matching removeObserver happens only in release.
        b.billing.addObserver(this);
        refresh();
    }

    /**
     * Builds one plan box: an optional offer banner, then title, price and period. The given price
     * view is the one refresh later rewrites. A tap stores this plan's id and re-runs refresh,
     * which moves the selected frame and re-checks whether the new id is listed before enabling
     * the button.
     */
    private LinearLayout plan(int titleRes, int periodRes, TextView price, final String id, boolean offer) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dp(8), dp(8), dp(8), dp(8));
        if (offer) {
            FrameLayout banner = new FrameLayout(activity);
            setBackground(banner, b.offerBanner);
            TextView offerText = text(activity.getString(R.string.premium_offer), b.offerTextColor, 14, textFont);
            offerText.setGravity(Gravity.CENTER);
            banner.addView(offerText, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            box.addView(banner, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
        box.addView(text(activity.getString(titleRes), b.planTitleColor, 18, headerFont));
        box.addView(price);
        box.addView(text(activity.getString(periodRes), b.planPeriodColor, 14, textFont));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = id;
                refresh();
            }
        });
        return box;
    }

    /** Shows each feature as a bulleted line, replacing any earlier list. */
    public void setFeatures(List<String> items) {
        features.removeAllViews();
        // An index loop lets the first row have no top margin, so featureSpacing only separates
        // rows. For example, with three items and spacing 3, rows two and three each get dp(3)
        // above them. A null list throws NullPointerException at items.size().
        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView bullet = new ImageView(activity);
            setImage(bullet, b.bulletIcon);
            bullet.setColorFilter(b.accentColor, PorterDuff.Mode.SRC_IN);
            row.addView(bullet, new LinearLayout.LayoutParams(dp(8), dp(8)));
            TextView line = text(items.get(i), b.featureTextColor, b.featureTextSize, textFont);
            line.setPadding(dp(8), 0, 0, 0);
            row.addView(line);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.topMargin = i == 0 ? 0 : dp(b.featureSpacing);
            features.addView(row, lp);
        }
    }

    public View getView() {
        return root;
    }

    /** Stops following the billing source; the page no longer changes. */
    public void release() {
        b.billing.removeObserver(this);
    }

    /**
     * Stops observing, then detaches the page from its parent when that parent is a ViewGroup; a
     * page with no parent is only released.
     */
    public void onDestroy() {
        release();
        if (root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
    }

    @Override
    public void onBillingChanged() {
        refresh();
    }

    private boolean owned() {
        // True when D returns true for either subscription id; the result picks the "continue"
        // branch in refresh and in the subscribe click.
        return b.billing.D(b.monthlyId) || b.billing.D(b.yearlyId);
    }

    /**
     * Both ids must be set before build, because the equals calls below are made on them and a
     * null monthlyId or yearlyId throws NullPointerException in the constructor's first refresh.
     */
    private void refresh() {
        showPrice(monthlyPrice, b.monthlyId);
        showPrice(yearlyPrice, b.yearlyId);
        frame(monthlyPlan, b.monthlyId.equals(selectedId));
        frame(yearlyPlan, b.yearlyId.equals(selectedId));
        if (owned()) {
            subscribe.setText(R.string.premium_continue);
            // In this branch the button is always enabled with the solid buttonColor, whether or
            // not the store lists any plan.
            subscribe.setEnabled(true);
            subscribe.setBackgroundColor(b.buttonColor);
            subscribe.setTextColor(b.buttonTextColor);
            subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.buttonTextSize);
        } else {
            boolean listed = b.billing.getSkuDetails(selectedId) != null;
            subscribe.setText(R.string.premium_subscribe);
            subscribe.setEnabled(listed);
            // Short-circuit order matters: an unlisted plan never touches the drawable and gets
            // disabledColor. A listed plan whose subscribeButtonBackground doesn't resolve also
            // falls to disabledColor with buttonTextColor, yet stays enabled.
            if (listed && setBackground(subscribe, b.subscribeButtonBackground)) {
                subscribe.setTextColor(b.subscribeButtonTextColor);
            } else {
                subscribe.setBackgroundColor(b.disabledColor);
                subscribe.setTextColor(b.buttonTextColor);
            }
            subscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.subscribeButtonTextSize);
        }
    }

    private void showPrice(TextView view, String id) {
        SkuDetails details = b.billing.getSkuDetails(id);
        // Shows the store's formatted price when details exist for the id, and otherwise the
        // price-unavailable string.
        view.setText(details != null ? details.getPrice() : activity.getString(R.string.premium_price_unavailable));
    }

    /**
     * A fresh drawable is made on each refresh. A selected plan gets the selectedPlanColor fill
     * with a 3 dp accentColor stroke; an unselected one gets the planBackgroundColor fill with a 1
     * dp unselectedPlanColor stroke. Both have 8 dp corners.
     */
    private void frame(View plan, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(selected ? b.selectedPlanColor : b.planBackgroundColor);
        bg.setStroke(dp(selected ? 3 : 1), selected ? b.accentColor : b.unselectedPlanColor);
        bg.setCornerRadius(dp(8));
        plan.setBackground(bg);
    }

    private TextView text(String s, int color, int sp, Typeface typeface) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTypeface(typeface);
        return t;
    }

    private Typeface font(String asset) {
        // A null asset name gives Typeface.DEFAULT; otherwise the name is a path under the app's
        // assets, and createFromAsset throws when no such font exists.
        return asset == null ? Typeface.DEFAULT : Typeface.createFromAsset(activity.getAssets(), asset);
    }

    private int drawable(String name) {
        if (name == null) return 0;
        // Looks the name up as a drawable in the app's own package; getIdentifier returns 0 when
        // nothing matches, and a null name returns 0 without a lookup.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private void setImage(ImageView view, String name) {
        int id = drawable(name);
        if (id != 0) view.setImageResource(id);
    }

    /**
     * Returns whether a drawable was found and applied; when it wasn't, the view's current
     * background stays.
     */
    private boolean setBackground(View view, String name) {
        int id = drawable(name);
        if (id != 0) view.setBackgroundResource(id);
        return id != 0;
    }

    private int dp(int value) {
        // applyDimension returns pixels as a float, and the cast truncates them. For example, at
        // density 2.75, dp(3) gives 8.25, which becomes 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
