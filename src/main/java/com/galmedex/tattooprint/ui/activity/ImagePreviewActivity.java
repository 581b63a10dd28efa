/*
 * Opens a full-screen pager over a list of image paths at a chosen index. start hands its
 * arguments to the log aspect, which runs startPreview. startPreview puts the paths and the index
 * into the intent. initData reads them back and builds a pager adapter whose pages are plain
 * ImageViews loaded from the paths. It then moves to the index once the adapter is set.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.annotation.Log;
import app.base.BaseActivity;
import app.image.loader.ImageLoader;
import app.ui.bridge.ImagePreviewInvoker;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.LogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows images full screen, one a page, swiped left and right.
 */
public final class ImagePreviewActivity extends BaseActivity {

    private static final String INTENT_KEY_IMAGES = "images";
    private static final String INTENT_KEY_INDEX = "index";

    /**
     * Describes start's execution. The static block builds it, and start uses it to read its own
     * Log annotation for the aspect.
     */
    private static JoinPoint.StaticPart startStaticPart;

    private ViewPager viewPager;

    @Log
    public static void start(Context context, List<String> images, int index) {
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null,
                new Object[]{context, images, Conversions.intObject(index)});
        // The log aspect runs startPreview, the body.
        ProceedingJoinPoint proceedingJoinPoint = new ImagePreviewInvoker(
                new Object[]{context, images, Conversions.intObject(index), joinPoint}).linkClosureAndJoinPoint(65536);
        LogAspect.aspectOf().aroundUnchecked(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Log.class));
    }

    public static void startPreview(Context context, List<String> images, int index, JoinPoint joinPoint) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // putStringArrayListExtra needs an ArrayList, so the caller's list is copied into a new
        // one.
        intent.putStringArrayListExtra(INTENT_KEY_IMAGES, new ArrayList<>(images));
        intent.putExtra(INTENT_KEY_INDEX, index);
        // Without an Activity context, FLAG_ACTIVITY_NEW_TASK is needed to start the preview.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_preview_activity;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_image_preview_pager);
    }

    @Override
    public void initData() {
        List<String> images = getIntent().getStringArrayListExtra(INTENT_KEY_IMAGES);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // One page per path; an empty list gives an empty pager.
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key object, so identity is
                // the match test.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page builds a fresh ImageView and adds it to the container. destroyItem
                // removes that same view when the pager drops the page.
                ImageView imageView = new ImageView(container.getContext());
                ImageLoader.with(container.getContext()).load(images.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Must follow setAdapter so the index refers to the adapter's pages. For example, three
        // paths with index 2 open on the third image, and a missing extra opens on the first.
        viewPager.setCurrentItem(getIntent().getIntExtra(INTENT_KEY_INDEX, 0));
    }

    static {
        Factory factory = new Factory("ImagePreviewActivity.java", ImagePreviewActivity.class);
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start",
                "com.galmedex.tattooprint.ui.activity.ImagePreviewActivity", "android.content.Context:java.util.List:int",
                "context:images:index", "", "void"), 45);
    }
}
