/*
 * On action down, passes the event to the view's handleStickerTouch. On action up, reports the
 * view's current sticker to the sticker listener, only if the view has one. Move events are
 * ignored.
 */
package app.sticker;

import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

/**
 * Calls the view's sticker listener when the action ends
 */
public class StickerCallbackHandler implements TouchHandler {

    @Override
    public void onActionDown(StickerView owner, MotionEvent event) {
        owner.handleStickerTouch(event);
    }

    @Override
    public void onActionUp(StickerView owner, MotionEvent event) {
        if (owner.getStickerListener() != null) {
            owner.getStickerListener().onActionFinished(owner.getCurrentSticker());
        }
    }

    @Override
    public void onActionMove(StickerView owner, MotionEvent event) {
        // do nothing
    }
}
