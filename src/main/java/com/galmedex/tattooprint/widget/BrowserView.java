package com.galmedex.tattooprint.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The app's web view: takes its clients as WebClient and ChromeClient, and pauses, resumes and
 * destroys itself with the screen that owns it.
 */
public final class BrowserView extends WebView implements LifecycleEventObserver {

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the owner: paused and resumed with it, destroyed when it is. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_DESTROY:
                source.getLifecycle().removeObserver(this);
                destroy();
                break;
            default:
                break;
        }
    }

    public void setBrowserViewClient(WebClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(ChromeClient client) {
        setWebChromeClient(client);
    }

    /**
     * Hears the page's load (started, finished, failed) and the links tapped in it; by default
     * links load in this view.
     */
    public static class WebClient extends WebViewClient {
    }

    /** Hears the page's progress, title and icon. */
    public static class ChromeClient extends WebChromeClient {

        /** The client serves the given view; its callbacks name the view again. */
        public ChromeClient(BrowserView view) {
        }
    }
}
