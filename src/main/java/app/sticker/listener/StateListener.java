/*
 * Callback with one method for a change and one for a clear.
 */
package app.sticker.listener;

public interface StateListener {

    void onChange();

    void onClear();
}
