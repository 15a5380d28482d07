package app.file;

/** The order of a folder walk, mapped by SortOrderSwitchMap. */
public enum WalkDirection {
    TOP_DOWN,
    BOTTOM_UP
}
