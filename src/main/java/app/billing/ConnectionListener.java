/*
 * BillingManager calls onConnectionChanged when setup or a details request fails, or when setup
 * finishes.
 */
package app.billing;

public interface ConnectionListener {
    public void onConnectionChanged(boolean connected);
}
