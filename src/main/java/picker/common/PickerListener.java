package picker.common;

/** Callbacks of a picker panel supplied by a FileEnums.Provider. */
public final class PickerListener {
    private PickerListener() {
    }

    public interface Callbacks {
        /** The panel item at index was tapped; checked tells its new state. */
        void onItemChanged(int index, boolean checked);
    }
}
