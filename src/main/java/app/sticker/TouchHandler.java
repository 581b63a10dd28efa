package app.sticker;

import android.view.MotionEvent;

import com.galmedex.tattooprint.sticker.StickerView;

/**
 * The owning view is passed on every call rather than stored in the handler.
 */
public interface TouchHandler {

    /** Handle action down events */
    void onActionDown(StickerView stickerView, MotionEvent event);

    /** Handle action up events */
    void onActionUp(StickerView stickerView, MotionEvent event);

    /** Handle action move events */
    void onActionMove(StickerView stickerView, MotionEvent event);
}
