package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;

/**
 * No-op used for image selection cancellation
 */
public final class ImageSelectNoOpHandler {

    /**
     * Empty body. Both image selection callbacks route cancellation here.
     */
    public static void ignore(ImageSelectActivity.ImageSelectCallback callback) {
    }
}
