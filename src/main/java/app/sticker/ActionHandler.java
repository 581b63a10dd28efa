package app.sticker;

import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

/**
 * TouchHandler that passes its action mode to the view on action up
 */
public abstract class ActionHandler implements TouchHandler {

    /** Return the action mode passed to the view */
    public abstract int getActionMode();

    @Override
    public void onActionDown(StickerView owner, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView owner, MotionEvent event) {
        // Acts only when the gesture ends; down and move leave the view's action mode untouched.
        owner.performAction(getActionMode());
    }

    @Override
    public void onActionMove(StickerView owner, MotionEvent event) {
    }
}
