/*
 * Holds an HSV default that every callback interface extending it inherits as a constant.
 */
package app.callback;

public interface DefaultValues {
    float[] DEFAULT_HSV = new float[]{0f, 0f, 1f};
}
