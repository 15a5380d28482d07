/*
 * Contract of four callbacks: open, close, show message, reset.
 */
package app.events;

public interface StepListener {
    void onOpen();

    void onClose();

    void showMessage(String msg);

    void reset();
}
