/*
 * Exposes the premium container's view id as a plain constant.
 */
package app.billing;

import com.torrolin.tattoomyphoto.R;

public final class BillingIds {
    public static final int premiumContainer = R.id.premium_container;
}
