package app.gesture;

/**
 * What a catalogue page tells its host activity when an item is tapped: the item's asset name and
 * its colour mode ("white" or "colored").
 */
public interface GestureListener {
    void onItemSelected(String assetName, String colorMode);

    void onLockedItemSelected(String assetName, String colorMode);
}
