/*
 * A video picker built on the image picker's layout, adapter and media query. start goes through
 * the permissions and log aspects to selectVideos, which stores the caller's callback in a static
 * field and opens this activity with the limit. A tap on a row plays the video, and a tap on its
 * check toggles the path in the selected list that the adapter reads. Done hands a copy of the
 * picks to the stored callback, and finish reports a cancel if the callback is still stored.
 */
package com.galmedex.tattooprint.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Log;
import app.aop.Permissions;
import app.base.BaseActivity;
import app.ui.bridge.VideoSelectInvoker;
import app.ui.bridge.VideoSelectLegacyInvoker;
import app.ui.bridge.VideoSelectNoOpHandler;

import base.RecyclerAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.LogAspect;
import com.galmedex.tattooprint.aop.PermissionsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to a number of the device's videos from a grid: a tap plays one, its check picks it.
 * The paths go back to the callback.
 */
public final class VideoSelectActivity extends BaseActivity implements RecyclerAdapter.OnItemClickListener,
        RecyclerAdapter.OnChildClickListener {

    private static final String INTENT_KEY_MAX_SELECT = "maxSelect";

    /**
     * Describes start's execution. It is set in the static block and used to read start's
     * Permissions and Log annotations.
     */
    private static JoinPoint.StaticPart startStaticPart;

    /** The caller's callback, kept while the picker is open. */
    private static VideoSelectCallback pendingCallback;

    /**
     * Shared with the adapter, which reads it on each bind to set the check.
     */
    private final List<String> selected = new ArrayList<>();
    private int maxSelect;
    private ImageSelectActivity.MediaAdapter adapter;

    /** Hears the picked paths, or that the user left without picking. */
    public interface VideoSelectCallback {

        void onVideosSelected(List<String> data);

        default void onCancel() {
            VideoSelectNoOpHandler.ignore(this);
        }
    }

    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    @Log
    public static void start(BaseActivity activity, int maxSelect, VideoSelectCallback callback) {
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null,
                new Object[]{activity, Conversions.intObject(maxSelect), callback});
        // The permissions aspect runs logAndSelectVideos, which runs the log aspect around selectVideos.
        ProceedingJoinPoint proceedingJoinPoint = new VideoSelectLegacyInvoker(
                new Object[]{activity, Conversions.intObject(maxSelect), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        PermissionsAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Permissions.class));
    }

    public static void logAndSelectVideos(BaseActivity activity, int maxSelect, VideoSelectCallback callback, JoinPoint joinPoint) {
        ProceedingJoinPoint proceedingJoinPoint = new VideoSelectInvoker(
                new Object[]{activity, Conversions.intObject(maxSelect), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        LogAspect.aspectOf().aroundUnchecked(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Log.class));
    }

    public static void selectVideos(BaseActivity activity, int maxSelect, VideoSelectCallback callback, JoinPoint joinPoint) {
        // Only one callback is kept, so a second start replaces one that is still pending.
        pendingCallback = callback;
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra(INTENT_KEY_MAX_SELECT, maxSelect);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Shares the image picker's layout; the camera button it contains is hidden in initView.
        return R.layout.image_select_activity;
    }

    @Override
    public void initView() {
        setTitle(R.string.video_select_title);
        findViewById(R.id.tv_image_select_camera).setVisibility(View.GONE);
        adapter = new ImageSelectActivity.MediaAdapter(this, selected);
        adapter.setOnItemClickListener(this);
        // Only clicks on the check go to onChildClick; taps elsewhere in the row go to
        // onItemClick.
        adapter.setOnChildClickListener(R.id.cb_image_select_check, this);
        RecyclerView recyclerView = findViewById(R.id.rv_image_select_list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        maxSelect = getIntent().getIntExtra(INTENT_KEY_MAX_SELECT, 1);
        // The same query as for images, run against the video table, newest first.
        adapter.setData(ImageSelectActivity.queryPaths(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    /** A tap on a video plays it. */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Opens the player on the file and leaves the pick unchanged.
        new VideoPlayActivity.PlayParams().setFile(new File(adapter.getItem(position))).launch(this);
    }

    /** A tap on its check picks or drops it. */
    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        String path = adapter.getItem(position);
        // At the limit the hint is shown, but the row is still rebound. This resets the check to
        // whether the path is in selected, even when the pick was refused. For example, with
        // maxSelect 2 and two paths picked, tapping a third check shows the hint and the rebind
        // leaves that check unchecked.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSelect) {
            selected.add(path);
        } else {
            toast(R.string.image_select_max_hint);
        }
        adapter.notifyItemChanged(position);
    }

    /** The title bar's "done". */
    @Override
    public void onRightClick(View view) {
        if (selected.isEmpty()) {
            toast(R.string.video_select_empty);
            return;
        }
        VideoSelectCallback callback = pendingCallback;
        // Cleared before finish so the finish override does not also report a cancel. The callback
        // then gets a copy of the picks.
        pendingCallback = null;
        finish();
        callback.onVideosSelected(new ArrayList<>(selected));
    }

    /** Leaving without a pick (back, the title bar's left) is a cancel. */
    @Override
    public void finish() {
        super.finish();
        // The stored callback is cleared before it is called, so onCancel runs at most once per
        // start.
        if (pendingCallback != null) {
            VideoSelectCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onCancel();
        }
    }

    static {
        Factory factory = new Factory("VideoSelectActivity.java", VideoSelectActivity.class);
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start",
                "com.galmedex.tattooprint.ui.activity.VideoSelectActivity",
                "app.base.BaseActivity:int:com.galmedex.tattooprint.ui.activity.VideoSelectActivity$VideoSelectCallback",
                "activity:maxSelect:callback", "", "void"), 62);
    }
}
