/*
 * Maps each WalkDirection ordinal to a case number: TOP_DOWN to 1 and BOTTOM_UP to 2. Any other
 * constant keeps 0.
 */
package app.file;

public final class SortOrderSwitchMap {
    public static final int[] $SwitchMap$app$file$WalkDirection = new int[WalkDirection.values().length];

    static {
        $SwitchMap$app$file$WalkDirection[WalkDirection.TOP_DOWN.ordinal()] = 1;
        $SwitchMap$app$file$WalkDirection[WalkDirection.BOTTOM_UP.ordinal()] = 2;
    }
}
