/*
 * Callback with two events: a message string arrives, or a deletion happens.
 */
package app.callback;

public interface TextCallback {
    void onMessage(String message);

    void onDeleted();
}
