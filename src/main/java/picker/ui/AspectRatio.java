package picker.ui;

/** Width to height ratio of a list thumbnail; toString gives "w:h", which the String form reads back. */
public class AspectRatio {
    final float width;
    final float height;

    public AspectRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public AspectRatio(String ratio) {
        String[] parts = ratio.split(":");
        this.width = Float.parseFloat(parts[0]);
        this.height = Float.parseFloat(parts[1]);
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
