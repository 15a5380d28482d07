package color;

import uz.shift.colorpicker.OnColorChangedListener;

/**
 * The editor's name for the colour picker's listener; LineColorPicker takes it as its own type.
 */
public interface ColorChangeListener extends OnColorChangedListener {
}
