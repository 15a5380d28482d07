package panel;

/**
 * The editor's side of the catalogue callback: a free item is applied as a sticker, a locked one
 * asks for the premium screen.
 */
public interface GestureListener extends app.gesture.GestureListener {
    void onStickerApplied(String title, String data);

    void onRewardRequested(String title, String data);

    @Override
    default void onItemSelected(String assetName, String colorMode) {
        onStickerApplied(assetName, colorMode);
    }

    @Override
    default void onLockedItemSelected(String assetName, String colorMode) {
        onRewardRequested(assetName, colorMode);
    }
}
