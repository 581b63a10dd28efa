/*
 * Reacts only to action down, passing the event to the view's markTouchDown, and ignores up and
 * move events.
 */
package app.sticker;

import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

/**
 * Passes ACTION_DOWN events to the view.
 */
public class TouchDownHandler implements TouchHandler {

    @Override
    public void onActionDown(StickerView owner, MotionEvent event) {
        owner.markTouchDown(event);
    }

    @Override
    public void onActionUp(StickerView owner, MotionEvent event) {
        // do nothing
    }

    @Override
    public void onActionMove(StickerView owner, MotionEvent event) {
        // do nothing
    }
}
