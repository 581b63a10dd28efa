package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.CameraActivity;

/**
 * Static no-op taking a camera callback
 */
public final class CameraNoOpHandler {

    /**
     * Empty body: calling it has no effect on the callback.
     */
    public static void ignore(CameraActivity.CameraCallback callback) {
    }
}
