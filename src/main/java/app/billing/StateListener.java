/*
 * Two callbacks: one for a connection being made and one for a failure.
 */
package app.billing;

public interface StateListener {
    public void onConnected();
    public void onFailed();
}
