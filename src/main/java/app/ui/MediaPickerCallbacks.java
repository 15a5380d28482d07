/*
 * Operations an implementer supplies to close the picker, show a message, set its background and
 * set its view.
 */
package app.ui;

import android.view.View;

public interface MediaPickerCallbacks {
    void closePicker();

    void showMessage(String message);

    void setPickerBackgroundColor(int color);

    void setPickerBackgroundResource(int resId);

    void setDisplayMediaPickerView(View pickerView);
}
