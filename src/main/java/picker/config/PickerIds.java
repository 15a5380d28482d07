/*
 * Gives the media picker layouts' view ids constant names in one place. Each constant is copied
 * from R.id under the same identifier, so picker code can use these names without referring to R
 * itself. A renamed or removed id in a layout breaks compilation here.
 */
package picker.config;

import com.torrolin.tattoomyphoto.R;

/** View ids in the media picker's layouts. */
public final class PickerIds {
    /**
     * Each name matches its R.id entry exactly, so a constant can be traced to its layout view by
     * searching for the same identifier.
     */
    public static final int pickerContainer = R.id.pickerContainer;
    public static final int dialogRoot = R.id.dialogRoot;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogButton = R.id.dialogButton;
    public static final int backButton = R.id.backButton;
    public static final int menuButton = R.id.menuButton;
    public static final int googleButton = R.id.googleButton;
    public static final int googleButtonText = R.id.googleButtonText;
    public static final int titleText = R.id.titleText;
    public static final int headerText = R.id.headerText;
    public static final int selectedHeaderText = R.id.selectedHeaderText;
    public static final int numberText = R.id.numberText;
    public static final int header = R.id.header;
    public static final int footer = R.id.footer;
    public static final int rootLayout = R.id.rootLayout;
    public static final int selectedBackground = R.id.selectedBackground;
    public static final int selectedPanel = R.id.selectedPanel;
    public static final int progressBar = R.id.progressBar;
    public static final int previewPanel = R.id.previewPanel;
    public static final int bottomPanel = R.id.bottomPanel;
    public static final int carousel = R.id.carousel;
    public static final int doneButtonContainer = R.id.doneButtonContainer;

    /**
     * Private, because the class only holds constants and is never instantiated.
     */
    private PickerIds() {
    }
}
