/*
 * Full-screen splash that plays a Lottie animation and, when the animation ends, opens
 * HomeActivity and finishes. Back presses are ignored. If the launcher icon is tapped while the
 * task already holds other activities, the splash closes at once so the existing task stays in
 * front. A ribbon shows the build type, visible only in debug builds.
 */
package com.galmedex.tattooprint.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;

import app.base.BaseActivity;
import app.config.AppEnv;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import com.airbnb.lottie.LottieAnimationView;
import com.galmedex.tattooprint.R;
import com.galmedex.widget.view.SlantedTextView;

/**
 * desc   : 启动页
 */
public final class SplashActivity extends BaseActivity {

    private LottieAnimationView lottieView;
    private SlantedTextView debugView;

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initActivity() {
        if (!isTaskRoot()) {
            //判断当前 Activity 是否是 Task 的根部
            final Intent intent = getIntent();
            // Only a launcher-category MAIN intent on a non-root instance is closed; any other
            // entry continues normally.
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                String action = intent.getAction();
                //判断当前 Activity 是否是从桌面的图标启动
                if (Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    // Returning here skips super.initActivity() for the instance being closed.
                    return;
                }
            }
        }
        super.initActivity();
    }

    @Override
    public void initData() {
        debugView.setText(AppEnv.getBuildType().toUpperCase());
        // The text is always set, but outside debug builds the ribbon is INVISIBLE, so it still
        // takes up its layout space.
        debugView.setVisibility(AppEnv.isDebug() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void initView() {
        lottieView = findViewById(R.id.lav_splash_lottie);
        debugView = findViewById(R.id.iv_splash_debug);

        // 给这个 View 设置一个动画监听
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除这个监听
                lottieView.removeAnimatorListener(this);
                // The listener is removed first so that HomeActivity is started only once.
                HomeActivity.start(getContext());
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // 不允许后退
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // 隐藏状态栏和导航栏，Activity 全屏显示
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
