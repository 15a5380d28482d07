package app.events;

/** Called when the ad manager is done and the screen may go on. */
public interface AssetDecryptor {
    default void onOpenShare() {
    }

    default void shareImage() {
    }
}
