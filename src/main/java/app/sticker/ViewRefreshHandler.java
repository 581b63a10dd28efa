package app.sticker;

import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

/**
 * Refreshes the view on action up.
 */
public class ViewRefreshHandler implements TouchHandler {

    @Override
    public void onActionDown(StickerView owner, MotionEvent event) {
        // do nothing
    }

    @Override
    public void onActionUp(StickerView owner, MotionEvent event) {
        // Refresh happens once per gesture, on release, not during move events.
        owner.refresh();
    }

    @Override
    public void onActionMove(StickerView owner, MotionEvent event) {
        // do nothing
    }
}
