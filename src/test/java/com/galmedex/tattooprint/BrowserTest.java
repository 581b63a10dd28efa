/*
 * Robolectric tests of the in-app browser activity and fragment, pointed at pages from the shared
 * test server. No real web engine runs. The tests call the shadowed web view's chrome and view
 * clients by hand to play progress, title, icon, page finish and load errors. They then check the
 * progress bar, the title bar, the status layout and the shadow's reload and go-back counters.
 * Helpers build page URLs, read a page's title over HTTP, trigger pull-to-refresh and find shown
 * views by their text.
 */
package com.galmedex.tattooprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.base.BaseActivity;
import app.config.AppEnv;
import app.ui.fragment.BrowserFragment;

import com.galmedex.tattooprint.ui.activity.BrowserActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import server.TattooServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void browserShowsTheServersPageRefreshesRetriesAndGoesBack() throws Exception {
        String url = page("about.html");
        // start only records an intent; the activity is built from that recorded intent, so the
        // URL must survive the trip through the extras.
        BrowserActivity.start(app, url);
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        BrowserActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.wv_browser_view);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        String loading = app.getString(R.string.common_loading);
        // The loading status stays up until the view client reports the page finished.
        assertTrue(hasText(activity.getStatusLayout(), loading));

        // what the web view reports while it loads the page the server serves
        web.getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.pb_browser_progress)).getProgress());
        web.getWebChromeClient().onReceivedTitle(view, titleOf(url));
        web.getWebChromeClient().onReceivedIcon(view, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        web.getWebViewClient().onPageFinished(view, url);
        // Reaches the title bar as the first child of the content view's first child; the casts
        // and child indexes follow the current layout order.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) bar.getChildAt(0);
        assertTrue(hasText(bar, "About Tattoo Print"));
        // The received icon is expected as the start drawable of the bar's third child.
        assertNotNull(((TextView) bar.getChildAt(2)).getCompoundDrawablesRelative()[0]);
        assertFalse(hasText(activity.getStatusLayout(), loading));

        // One pull-to-refresh makes exactly one reload.
        pull(activity);
        assertEquals(1, web.getReloadInvocations());
        // Finishing the page ends the refresh, and two seconds of looper time let its delayed
        // steps run before the error is played.
        web.getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A host-lookup error replaces the page with the request-error status.
        web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", url);
        shadowOf(Looper.getMainLooper()).idle();
        String error = app.getString(R.string.status_layout_error_request);
        assertTrue(hasText(activity.getStatusLayout(), error));
        ((View) found(activity.getStatusLayout(), error).getParent()).performClick();
        assertEquals(2, web.getReloadInvocations());

        // With history, back steps the web view back once and the activity stays open.
        web.setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Pausing and destroying the activity reach the web view.
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void withoutANetworkStartAndRefreshOnlyShowTheHint() {
        String url = page("about.html");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", url)).setup().get();
        // The network is taken away only after setup, so the activity itself was created normally.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        BrowserActivity.start(app, url);
        // Without a network, start launches nothing and only shows the hint toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.common_network_hint), ShadowToast.getTextOfLatestToast());

        // Cleared so that the next toast check sees a toast raised by the pull, not the one from
        // start.
        ShadowToast.reset();
        pull(activity);
        WebView view = activity.findViewById(R.id.wv_browser_view);
        // A pull without a network does not reload; it shows the hint instead.
        assertEquals(0, shadowOf(view).getReloadInvocations());
        assertEquals(app.getString(R.string.common_network_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentShowsThePageAndOpensHttpLinksInANewBrowser() throws Throwable {
        String url = page("about.html");
        Host host = Robolectric.setupActivity(Host.class);
        BrowserFragment fragment = BrowserFragment.newInstance(url);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView view = fragment.requireView().findViewById(R.id.wv_browser_view);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, url);
        assertFalse(hasText(fragment.getStatusLayout(), app.getString(R.string.common_loading)));

        // A non-http link is consumed, and nothing is started.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
        assertNull(shadowOf(host).getNextStartedActivity());
        // An http link is consumed too, but it opens a new BrowserActivity that carries the link
        // as its url extra.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, page("help.html")));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page("help.html"), next.getStringExtra("url"));
    }

    /** A plain host activity for the fragment. */
    public static class Host extends BaseActivity {
        @Override
        public void initActivity() {
        }

        /**
         * Returns layout id 0; the fragment is added straight into android.R.id.content.
         */
        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }
    }

    /**
     * Makes sure the shared test server exists before the URL is built from AppEnv's host, e.g.
     * "about.html" gives the host followed by "pages/about.html".
     */
    private static String page(String name) {
        TattooServer.shared();
        return AppEnv.getHost() + "pages/" + name;
    }

    /**
     * Fetches the page and returns the text between the title tags; the 7 skips the length of
     * "<title>", so the page must contain both tags.
     */
    private static String titleOf(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    /**
     * The two seconds of looper time let the refresh header run its timed steps and call the
     * refresh listener.
     */
    private static void pull(BrowserActivity activity) {
        ((SmartRefreshLayout) activity.findViewById(R.id.sl_browser_refresh)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Collects the views whose text contains the string, then keeps only the first one actually
     * shown, so hidden status views do not count; returns null when none is shown.
     */
    private static View found(View view, String text) {
        ArrayList<View> views = new ArrayList<>();
        view.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.stream().filter(View::isShown).findFirst().orElse(null);
    }

    private static boolean hasText(View view, String text) {
        return found(view, text) != null;
    }
}
