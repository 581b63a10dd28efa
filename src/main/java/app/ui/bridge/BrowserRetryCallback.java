/*
 * On retry, reloads through BrowserActivity.reloadFromStatusLayout using the activity held by the
 * wrapped web view client. The StatusLayout passed to onRetry is not used.
 */
package app.ui.bridge;

import com.galmedex.tattooprint.ui.activity.BrowserActivity;
import com.galmedex.tattooprint.widget.StatusLayout;

/**
 * Bridge between BrowserActivity and StatusLayout to handle retry callbacks
 */
public final class BrowserRetryCallback implements StatusLayout.RetryListener {
    public final BrowserActivity.BrowserWebViewClient callback;

    @Override
    public final void onRetry(StatusLayout statusLayout) {
        BrowserActivity.reloadFromStatusLayout(callback.activity);
    }

    public BrowserRetryCallback(BrowserActivity.BrowserWebViewClient callback) {
        this.callback = callback;
    }
}
