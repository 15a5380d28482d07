/*
 * Holds a single integer constant, assigned once in a static initializer.
 */
package app.billing;

public final class BillingResourceIds {
    public static final int resourceId;
    static{
        resourceId = 2131099716;
    }
};
