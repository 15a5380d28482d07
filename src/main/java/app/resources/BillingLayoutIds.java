/*
 * Holds a single integer constant, assigned once in a static initializer.
 */
package app.resources;

public final class BillingLayoutIds {
    public static final int resourceId;
    static{
        resourceId = 2131296881;
    }
};
