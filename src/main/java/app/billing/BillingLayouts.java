/*
 * Five int constants: four fixed values assigned in a static initializer, and one read from the
 * app's generated layout R class.
 */
package app.billing;

public final class BillingLayouts {
    public static final int first;
    public static final int second;
    public static final int third;
    public static final int fourth;
    public static final int activityPremiumPage = com.torrolin.tattoomyphoto.R.layout.activity_premium_page;
    static {
        first = 2131492897;
        second = 2131492925;
        third = 2131492932;
        fourth = 2131493031;
    }
};
