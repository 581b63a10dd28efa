/*
 * Passes the selected images list straight to ResourcesActivity.onImagesSelected. Cancelling calls
 * ImageSelectNoOpHandler.ignore, whose body is empty, so cancelling has no effect.
 */
package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.ImageSelectActivity;
import com.galmedex.tattooprint.ui.activity.ResourcesActivity;

import java.util.List;

/**
 * Bridge between ResourcesActivity and ImageSelectActivity to handle image selection callbacks
 */
public final class ResourcesSelectCallback implements ImageSelectActivity.ImageSelectCallback {
    public final ResourcesActivity activity;

    public ResourcesSelectCallback(ResourcesActivity activity) {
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
