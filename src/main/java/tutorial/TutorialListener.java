package tutorial;

import tutorialmodel.TutorialStep;

/**
 * Hears how a tutorial run ends: finished with the done button, or stopped on a step whose target
 * could not be found.
 */
public interface TutorialListener {
    void onTutorialFinished();

    void onTutorialError(TutorialStep step);
}
