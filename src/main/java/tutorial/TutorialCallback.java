package tutorial;

import android.view.View;

/**
 * The host resolves a step's action name to the view the step points at, or null while that view
 * is not available.
 */
public interface TutorialCallback {
    View findTutorialTarget(String action);
}
