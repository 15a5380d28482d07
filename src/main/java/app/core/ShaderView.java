package app.core;

import android.content.Context;

/**
 * The eraser magnifier under the name StickerView takes; the same object as ui.ShaderView and
 * shader.ShaderView.
 */
public class ShaderView extends ui.ShaderView {

    public ShaderView(Context context) {
        super(context);
    }
}
