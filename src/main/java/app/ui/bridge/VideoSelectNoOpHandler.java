package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.VideoSelectActivity;

/**
 * Static no-op taking a video selection callback
 */
public final class VideoSelectNoOpHandler {

    /**
     * Empty body: calling it has no effect on the callback.
     */
    public static void ignore(VideoSelectActivity.VideoSelectCallback callback) {
    }
}
