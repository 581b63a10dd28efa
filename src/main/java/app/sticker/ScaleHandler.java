/*
 * Touch handler that asks the owning view to perform action mode 2 on action up.
 */
package app.sticker;

public class ScaleHandler extends ActionHandler {

    @Override
    public int getActionMode() {
        return 2;
    }
}
