/*
 * Callback interface that receives a String result and inherits the DEFAULT_HSV constant.
 */
package app.callback;

public interface StringCallback extends DefaultValues {
    void onText(String text);
}
