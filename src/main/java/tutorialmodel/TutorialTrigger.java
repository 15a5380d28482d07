package tutorialmodel;

/**
 * What completes a tutorial step: a tap on the target (CLICK), a whole touch gesture on it
 * (TOUCH), the next button (NEXT), a long click (LONG_CLICK), the done button (DONE) or a touch
 * gesture that includes a long press (LONG_PRESS).
 */
public enum TutorialTrigger {
    CLICK, NEXT, TOUCH, LONG_CLICK, DONE, LONG_PRESS
}
