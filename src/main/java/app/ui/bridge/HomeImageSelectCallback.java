/*
 * Passes the selected images list straight to HomeActivity.onImagesSelected. Cancelling calls
 * ImageSelectNoOpHandler.ignore, whose body is empty, so cancelling has no effect.
 */
package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.HomeActivity;
import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;

import java.util.List;

/**
 * Bridge between HomeActivity and ImageSelectActivity to handle image selection callbacks
 */
public final class HomeImageSelectCallback implements ImageSelectActivity.ImageSelectCallback {
    public final HomeActivity activity;

    public HomeImageSelectCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImagesSelected(List images) {
        activity.onImagesSelected(images);
    }

    @Override
    public void onCancel() {
        ImageSelectNoOpHandler.ignore(this);
    }
}
