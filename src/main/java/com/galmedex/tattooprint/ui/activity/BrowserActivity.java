/*
 * Runs an in-app web page for a URL passed through the launching intent, with a progress bar,
 * pull-to-refresh and an error status that has a retry. Both opening the page (start) and
 * reloading it (reload) are sent through CheckNetAspect with the method's @CheckNet annotation,
 * and the aspect runs the real work inside a closure. The web client drives the progress bar, ends
 * the refresh and clears or shows the status. Back presses go through the page history before
 * leaving the screen.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.action.StatusAware;
import app.base.BaseActivity;
import app.annotation.CheckNet;
import app.annotation.Log;
import app.ui.bridge.BrowserLoadInvoker;
import app.ui.bridge.BrowserRetryCallback;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.CheckNetAspect;
import com.galmedex.tattooprint.widget.BrowserView;
import com.galmedex.tattooprint.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * desc   : 内置浏览器
 */
public final class BrowserActivity extends BaseActivity implements StatusAware, OnRefreshListener {

    /**
     * Intent extra key that launchBrowser writes and initData reads back to load the page.
     */
    private static final String urlKey = "url";

    /** The join points' static parts of start and reload, built once at class load. */
    private static final JoinPoint.StaticPart startStaticPart;
    private static final JoinPoint.StaticPart reloadStaticPart;

    static {
        Factory factory = new Factory("BrowserActivity.java", BrowserActivity.class);
        String type = BrowserActivity.class.getName();
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start", type,
                "android.content.Context:java.lang.String", "context:url", "", "void"), 49);
        reloadStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("2", "reload", type, "", "", "", "void"), 159);
    }

    private BrowserView browserView;

    private StatusLayout statusLayout;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;

    @CheckNet
    @Log
    public static void start(Context context, String url) {
        // No this or target: start is static. CheckNetAspect runs launchBrowser, the body, only
        // with a network.
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null, context, url);
        checkNet(new BrowserLoadInvoker(new Object[]{context, url, joinPoint}), "start",
                Context.class, String.class);
    }

    /**
     * The joinPoint argument is not used; an empty or null url opens nothing.
     */
    public static void launchBrowser(Context context, String url, JoinPoint joinPoint) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(urlKey, url);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    public void initData() {
        // The loading status stays until the first page finishes and onPageFinished calls
        // hideStatus.
        showLoading();
        browserView.setBrowserViewClient(new BrowserWebViewClient());

        browserView.setBrowserChromeClient(new BrowserView.ChromeClient(browserView) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Null titles and icons are skipped, so the current title and right icon are kept.
                if (title == null) {
                    return;
                }
                setTitle(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (icon == null) {
                    return;
                }
                setRightIcon(new BitmapDrawable(getResources(), icon));
            }
        });

        browserView.loadUrl(getString(urlKey));
    }

    /** Follows the page's load: progress bar, refresh and status. */
    public final class BrowserWebViewClient extends BrowserView.WebClient {

        /** The screen whose page BrowserRetryCallback reloads. */
        public final BrowserActivity activity = BrowserActivity.this;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 加载过程中显示进度条
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 隐藏进度条和下拉刷新
            progressBar.setVisibility(View.GONE);
            // Ends a pull-to-refresh that onRefresh started through reload.
            refreshLayout.finishRefresh();

            // 显示正常状态
            hideStatus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // showError is posted to run later instead of inside the callback; the retry callback
            // gets this client, whose activity field leads back to this screen.
            post(() -> showError(new BrowserRetryCallback(this)));
        }
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_browser_hint);
        progressBar = findViewById(R.id.pb_browser_progress);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        browserView = findViewById(R.id.wv_browser_view);

        browserView.setLifecycleOwner(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // 当前网页可以返回，就执行网页返回逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK && browserView.canGoBack()) {
            browserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads only through the network check.
        reload();
    }

    /**
     * 刷新当前的网页
     */
    @CheckNet
    private void reload() {
        // Unlike start, this and target are both this activity, and there are no arguments.
        JoinPoint joinPoint = Factory.makeJP(reloadStaticPart, this, this);
        checkNet(new AroundClosure(new Object[]{this, joinPoint}) {
            @Override
            public Object run(Object[] args) {
                reloadPage();
                return null;
            }
        }, "reload");
    }

    /** The retry on the error status reloads through the network check. */
    public static void reloadFromStatusLayout(BrowserActivity activity) {
        activity.reload();
    }

    /**
     * Hands the closure (its join point is the last of its state) to CheckNetAspect with the
     * method's @CheckNet.
     */
    private static void checkNet(AroundClosure closure, String method, Class<?>... parameterTypes) {
        // getDeclaredMethod also finds private methods such as reload; a wrong name or parameter
        // list throws NoSuchMethodException, which is rethrown wrapped in IllegalStateException.
        try {
            CheckNet checkNet = BrowserActivity.class.getDeclaredMethod(method, parameterTypes)
                    .getAnnotation(CheckNet.class);
            CheckNetAspect.aspectOf().aroundJoinPoint(closure.linkClosureAndJoinPoint(65536), checkNet);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }

    /**
     * Reloads the current page of the web view rather than the url from the intent.
     */
    private void reloadPage() {
        browserView.reload();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
}
