/*
 * Touch handler that asks the owning view to perform action mode 3 on action up.
 */
package app.sticker;

public class DragHandler extends ActionHandler {

    @Override
    public int getActionMode() {
        return 3;
    }
}
