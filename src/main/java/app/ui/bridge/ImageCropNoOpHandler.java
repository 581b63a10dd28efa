package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.ImageCropActivity;

/**
 * Static no-op taking an image crop callback
 */
public final class ImageCropNoOpHandler {

    /**
     * Empty body: calling it has no effect on the callback.
     */
    public static void ignore(ImageCropActivity.ImageCropCallback callback) {
    }
}
