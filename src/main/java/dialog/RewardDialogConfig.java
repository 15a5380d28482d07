/*
 * Holds the four texts that RewardDialog.applyConfig copies into the title, message and button
 * labels. RewardDialog reads the fields directly, and each stays empty until its setter is called.
 */
package dialog;

/** The texts of a RewardDialog. */
public class RewardDialogConfig {
    String title = "";
    String message = "";
    String negativeText = "";
    String positiveText = "";

    public void setTitle(String title) { this.title = title; }

    public void setMessage(String message) { this.message = message; }

    public void setNegativeText(String negativeText) { this.negativeText = negativeText; }

    public void setPositiveText(String positiveText) { this.positiveText = positiveText; }
}
