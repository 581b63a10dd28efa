package com.galmedex.tattooprint;

import android.app.Application;

import app.config.AppEnv;
import app.manager.ActivityStack;
import app.ui.refresh.DefaultRefreshStyle;
import app.ui.refresh.LoadingFooter;
import app.ui.refresh.ToastLogInterceptor;

import c.h.a.TitleBar;

import com.blankj.utilcode.util.Utils;
import com.galmedex.tattooprint.http.model.RequestServer;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * Sets up what every screen relies on: the activity stack, the utilities, storage, logging, the
 * HTTP config with the app's server, toasts, the title-bar style and the refresh views.
 */
public final class TattooApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStack.getInstance().init(this);
        Utils.init(this);
        MMKV.initialize(this);
        if (AppEnv.isLogEnabled()) {
            Timber.plant(new Timber.DebugTree());
        }
        c.h.d.a_2.init(new OkHttpClient(), new RequestServer());
        c.h.g.k.init(this, new ToastLogInterceptor());
        TitleBar.setDefaultStyle(new DefaultRefreshStyle());
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new MaterialHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new LoadingFooter(context));
    }
}
