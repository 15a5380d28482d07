/*
 * Holds a single integer constant, assigned once in a static initializer.
 */
package app.resources;

public final class BillingStringIds {
    public static final int resourceId;
    static{
        resourceId = 2131493032;
    }
};
