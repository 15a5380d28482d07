// Stand-in for uz.shift.colorpicker.OnColorChangedListener (LineColorPicker library, not served).
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
