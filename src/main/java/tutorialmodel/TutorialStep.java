package tutorialmodel;

/**
 * One step of the tutorial: the action name the host resolves to a target view, what completes
 * the step, how the arrow is shown and the message. A step that is not required is passed over
 * when its target cannot be found; a required one ends in an error.
 */
public class TutorialStep {
    private final String action;
    private final TutorialTrigger trigger;
    private final boolean animateArrow;
    private final boolean showArrow;
    private final String message;
    private boolean required = true;
    private boolean skippable = true;

    public TutorialStep(String action, TutorialTrigger trigger, boolean animateArrow, boolean showArrow, String message) {
        this.action = action;
        this.trigger = trigger;
        this.animateArrow = animateArrow;
        this.showArrow = showArrow;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public TutorialTrigger getTrigger() {
        return trigger;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAnimateArrow() {
        return animateArrow;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
