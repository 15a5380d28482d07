/*
 * Hooks an implementer receives: back presses, activity results, permission results and
 * destruction.
 */
package app.ui;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ActivityCallbacks {
    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onDestroy();
}
