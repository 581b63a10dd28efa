/*
 * Hosts a web view that loads the URL given at creation, with pull-to-refresh and a status layout
 * for the loading and error states. newInstance hands a closure holding the URL to the log aspect,
 * and that closure ends in createWithUrl, which stores the URL in the arguments that updateViews
 * later loads. Pull-to-refresh and error retries both go through reload, which checks the active
 * network before it reloads the web view. The page client finishes the refresh and hides the
 * status when a page loads, shows an error with a retry when loading fails, and loads no link in
 * place.
 */
package app.ui.fragment;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.action.StatusAware;
import app.annotation.CheckNet;
import app.annotation.Log;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.manager.ActivityStack;

import androidx.annotation.NonNull;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.CheckNetAspect;
import com.galmedex.tattooprint.aop.LogAspect;
import com.galmedex.tattooprint.ui.activity.BrowserActivity;
import com.galmedex.tattooprint.widget.BrowserView;
import com.galmedex.tattooprint.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

/**
 * desc   : 简单的浏览器定制
 */
public final class BrowserFragment extends BaseFragment<BaseActivity>
        implements StatusAware, OnRefreshListener {

    /**
     * Key shared by createWithUrl, which writes the URL into the arguments, and updateViews, which
     * loads it.
     */
    private static final String URL_KEY = "url";

    /**
     * Join point descriptors are built once in the static block. The annotation fields start null,
     * are filled by reflection on the first call of their method, and are then reused.
     */
    private static JoinPoint.StaticPart newInstanceStaticPart = null;
    private static Annotation newInstanceAnnotation;
    private static JoinPoint.StaticPart reloadStaticPart = null;
    private static Annotation reloadAnnotation;

    private StatusLayout mStatusLayout;
    private SmartRefreshLayout mRefreshLayout;
    private BrowserView mBrowserView;

    @Log
    public static BrowserFragment newInstance(String url) throws Throwable {
        JoinPoint joinPoint = Factory.makeJP(newInstanceStaticPart, null, null, url);
        LogAspect aspect = LogAspect.aspectOf();
        // Order matters: NewInstanceCall reads the URL back from index 0 and the join point from
        // index 1.
        Object[] args = {url, joinPoint};
        ProceedingJoinPoint proceedingJoinPoint = new NewInstanceCall(args).linkClosureAndJoinPoint(65536);
        Annotation annotation = newInstanceAnnotation;
        if (annotation == null) {
            // Runs on the first call only. It reads the @Log annotation of newInstance(String) and
            // caches it. Renaming the method or changing its parameter makes getDeclaredMethod
            // throw NoSuchMethodException, which leaves through the throws clause.
            annotation = BrowserFragment.class.getDeclaredMethod("newInstance", String.class).getAnnotation(Log.class);
            newInstanceAnnotation = annotation;
        }
        // The result is whatever the log aspect's around advice returns; that advice receives the
        // closure that calls createWithUrl, and the cast expects a BrowserFragment back.
        return (BrowserFragment) aspect.aroundJoinPoint(proceedingJoinPoint, (Log) annotation);
    }

    /**
     * The join point parameter is unused; only the URL goes into the argument bundle.
     */
    public static final BrowserFragment createWithUrl(String url, JoinPoint joinPoint) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_fragment;
    }

    @Override
    public void initView() {
        mStatusLayout = findViewById(R.id.hl_browser_hint);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);
        mBrowserView.setLifecycleOwner(this);
        // Sends pull-to-refresh gestures to onRefresh, so they reach the reload that checks the
        // network first.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void updateViews() {
        // The clients are set before loadUrl so the first load already reports to
        // BrowserWebViewClient; showLoading keeps the loading status up until onPageFinished hides
        // it.
        mBrowserView.setBrowserViewClient(new BrowserWebViewClient());
        mBrowserView.setBrowserChromeClient(new BrowserView.ChromeClient(mBrowserView));
        mBrowserView.loadUrl(getString(URL_KEY));
        showLoading();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    /**
     * Goes through reload so a refresh reloads only after the network check in reloadAdvice.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reload();
    }

    // 方法名会被反射查找，需与下方字符串保持一致
    @CheckNet
    private void reload() {
        try {
            // Builds this call's join point from the static part made at class load, then casts it
            // to ProceedingJoinPoint for the advice.
            JoinPoint joinPoint = Factory.makeJP(reloadStaticPart, this, this);
            CheckNetAspect aspect = CheckNetAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = reloadAnnotation;
            if (annotation == null) {
                annotation = BrowserFragment.class.getDeclaredMethod("reload").getAnnotation(CheckNet.class);
                reloadAnnotation = annotation;
            }
            reloadAdvice(this, joinPoint, aspect, proceedingJoinPoint, (CheckNet) annotation);
        } catch (Throwable throwable) {
            // Any throwable is rethrown unwrapped, including a checked NoSuchMethodException from
            // the annotation lookup.
            throw sneakyThrow(throwable);
        }
    }

    private static final void reloadAdvice(BrowserFragment fragment, JoinPoint joinPoint,
                                           CheckNetAspect aspect, ProceedingJoinPoint pjp, CheckNet checkNet) {
        // If the application or the ConnectivityManager is unavailable, the check is skipped and
        // the reload still runs; only a missing or disconnected active network blocks it.
        Application application = ActivityStack.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    // Passes the network hint string resource to c.h.g.k.t and returns, so the web
                    // view is not reloaded.
                    c.h.g.k.t(R.string.common_network_hint);
                    return;
                }
            }
        }
        reloadBody(fragment, pjp);
    }

    private static final void reloadBody(BrowserFragment fragment, JoinPoint joinPoint) {
        fragment.mBrowserView.reload();
    }

    /**
     * Casts to the generic T so a checked throwable can leave a method that declares none. It
     * never returns; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // 加载页面时，拦截作用
    public class BrowserWebViewClient extends BrowserView.WebClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the pull-to-refresh indicator and hides the loading status left by updateViews
            // or by a retry.
            getRefreshLayout(BrowserFragment.this).finishRefresh();
            hideStatus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error status is shown through post; its retry action calls refreshPage, which
            // runs reload with its network check.
            post(() -> showError(layout -> refreshPage(BrowserFragment.this)));
        }

        /**
         * http / https 链接交由新的浏览器界面打开，所有链接都不在当前 WebView 内加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Example: a URL with scheme HTTPS lowercases to "https" and opens in a new
            // BrowserActivity, while an "about:" URL or a string without a scheme is consumed by
            // returning true and loads nowhere.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return true;
            }

            switch (scheme.toLowerCase()) {
                case "http":
                case "https":
                    BrowserActivity.start(getAttachActivity(), url);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Static accessors let the inner client and the error retry lambda reach the fragment's
     * refresh layout and reload.
     */
    public static SmartRefreshLayout getRefreshLayout(BrowserFragment browserFragment) {
        return browserFragment.mRefreshLayout;
    }

    public static void refreshPage(BrowserFragment browserFragment) {
        browserFragment.reload();
    }

    static {
        // Built once at class load; the static parts must exist before newInstance or reload first
        // runs.
        Factory factory = new Factory("BrowserFragment.java", BrowserFragment.class);
        newInstanceStaticPart = factory.makeSJP(org.aspectj.lang.JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "newInstance", "app.ui.fragment.BrowserFragment", "java.lang.String", "url", "", "app.ui.fragment.BrowserFragment"), 32);
        reloadStaticPart = factory.makeSJP(org.aspectj.lang.JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "reload", "app.ui.fragment.BrowserFragment", "", "", "", "void"), 68);
    }
}
