/*
 * Setup stages that BillingManager moves through: INITIALIZE, IN_PROGRESS, then FAILED or
 * COMPLETED.
 */
package app.billing;

public enum BillingState {
    INITIALIZE,
    CONNECTED,
    IN_PROGRESS,
    FAILED,
    COMPLETED
};
