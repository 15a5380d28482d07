/*
 * Callbacks TooltipView fires for finish, target click, skip, next.
 */
package app.tooltip;

public interface TooltipListener {
    void onFinish();

    void onTargetClick();

    void onSkip();

    void onNext();
}
