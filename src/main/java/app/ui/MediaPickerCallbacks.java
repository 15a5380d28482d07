package app.ui;

import android.view.View;

public interface MediaPickerCallbacks {
    void onShowPicker();

    void onMediaPathReady(String path);

    void onSelectMedia(int itemId);

    void onMediaCountChanged(int numItems);

    void setDisplayMediaPickerView(View pickerView);
}
