package shader;

import android.content.Context;

/**
 * The eraser magnifier under the name TattooActivity creates; it is also an app.core.ShaderView
 * and a ui.ShaderView, so StickerView and MeshEditView take this very object.
 */
public class ShaderView extends app.core.ShaderView {

    public ShaderView(Context context) {
        super(context);
    }

    public void setShaderVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
