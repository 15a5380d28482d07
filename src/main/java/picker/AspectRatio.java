package picker;

/** The picker's AspectRatio under the name this package's callers import. */
public class AspectRatio extends picker.ui.AspectRatio {
    public AspectRatio(float width, float height) {
        super(width, height);
    }
}
