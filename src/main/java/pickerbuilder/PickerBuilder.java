package pickerbuilder;

/** The picker's PickerBuilder under the name this package's callers import (SelectionMode, CheckStyle). */
public class PickerBuilder extends picker.ui.PickerBuilder {
    private PickerBuilder() {
    }
}
