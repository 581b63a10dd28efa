/*
 * Touch handler that asks the owning view to perform action mode 1 on action up.
 */
package app.sticker;

public class RotateHandler extends ActionHandler {

    @Override
    public int getActionMode() {
        return 1;
    }
}
