/*
 * Runs an image picker in two steps. start goes through the permissions and log aspects to
 * selectImages, which stores the caller's callback in a static field and opens this activity with
 * the limit. The activity lists the media store's images and toggles taps into a selected list
 * that the adapter also reads to draw its checks. It hands either the picked paths or one camera
 * photo's path to the stored callback. finish reports a cancel if the callback is still stored.
 * MediaAdapter and queryPaths are also used by the video picker.
 */
package com.galmedex.tattooprint.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.Log;
import app.aop.Permissions;
import app.base.BaseActivity;
import app.common.AppAdapter;
import app.image.loader.ImageLoader;
import app.ui.bridge.ImageSelectInvoker;
import app.ui.bridge.ImageSelectLegacyInvoker;
import app.ui.bridge.ImageSelectNoOpHandler;

import base.RecyclerAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.LogAspect;
import com.galmedex.tattooprint.aop.PermissionsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks up to a number of the device's images from a grid; the camera button takes a new photo
 * instead, a long press previews. The paths go back to the callback.
 */
public final class ImageSelectActivity extends BaseActivity implements RecyclerAdapter.OnItemClickListener {

    private static final String INTENT_KEY_MAX_SELECT = "maxSelect";

    /**
     * Describes start's execution. The static block sets it, and start and logAndSelectImages read
     * start's annotations through it.
     */
    private static JoinPoint.StaticPart startStaticPart;

    /** The caller's callback, kept while the picker is open. */
    private static ImageSelectCallback pendingCallback;

    /**
     * Shared with the adapter, which reads it on each bind to set the check. It is kept in the
     * order of picking.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Read from the intent in initData; a tap that would pick beyond it is refused.
     */
    private int maxSelect;
    private MediaAdapter adapter;

    /** Hears the picked paths, or that the user left without picking. */
    public interface ImageSelectCallback {

        void onImagesSelected(List<String> data);

        default void onCancel() {
            ImageSelectNoOpHandler.ignore(this);
        }
    }

    public static void start(BaseActivity activity, ImageSelectCallback callback) {
        // Allows one image at most.
        start(activity, 1, callback);
    }

    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    @Log
    public static void start(BaseActivity activity, int maxSelect, ImageSelectCallback callback) {
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null,
                new Object[]{activity, Conversions.intObject(maxSelect), callback});
        // The permissions aspect runs logAndSelectImages, which runs the log aspect around selectImages.
        ProceedingJoinPoint proceedingJoinPoint = new ImageSelectLegacyInvoker(
                new Object[]{activity, Conversions.intObject(maxSelect), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        // The Permissions annotation, read from start's reflected method, gives the aspect the
        // permission to check.
        PermissionsAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Permissions.class));
    }

    public static void logAndSelectImages(BaseActivity activity, int maxSelect, ImageSelectCallback callback, JoinPoint joinPoint) {
        ProceedingJoinPoint proceedingJoinPoint = new ImageSelectInvoker(
                new Object[]{activity, Conversions.intObject(maxSelect), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        LogAspect.aspectOf().aroundUnchecked(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Log.class));
    }

    public static void selectImages(BaseActivity activity, int maxSelect, ImageSelectCallback callback, JoinPoint joinPoint) {
        // Kept in a static because the intent carries only the limit. A second start replaces a
        // callback that is still pending.
        pendingCallback = callback;
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra(INTENT_KEY_MAX_SELECT, maxSelect);
        activity.startActivity(intent);
    }

    /** The paths of the media store's files under uri, newest first. */
    static List<String> queryPaths(Context context, Uri uri) {
        List<String> paths = new ArrayList<>();
        // Only the DATA column is asked for, so index 0 is the path. Try-with-resources closes the
        // cursor, and a null cursor, which has nothing to close, yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_select_activity;
    }

    @Override
    public void initView() {
        setTitle(R.string.image_select_title);
        adapter = new MediaAdapter(this, selected);
        adapter.setOnItemClickListener(this);
        // A long press previews the whole list, not only the picked paths, opening at the pressed
        // position.
        adapter.setOnItemLongClickListener((recyclerView, itemView, position) ->
                ImagePreviewActivity.start(this, adapter.getData(), position));
        RecyclerView recyclerView = findViewById(R.id.rv_image_select_list);
        recyclerView.setAdapter(adapter);
        setOnClickListener(R.id.tv_image_select_camera);
    }

    @Override
    public void initData() {
        // A missing extra limits the pick to one.
        maxSelect = getIntent().getIntExtra(INTENT_KEY_MAX_SELECT, 1);
        // Positions in this list are the positions that taps and long presses report.
        adapter.setData(queryPaths(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        String path = adapter.getItem(position);
        // Tapping a picked path unpicks it; an unpicked path is added only while fewer than
        // maxSelect are picked. For example, with maxSelect 1 and one path picked, tapping another
        // shows the hint and returns without a rebind, while tapping the picked one empties the
        // list.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSelect) {
            selected.add(path);
        } else {
            toast(R.string.image_select_max_hint);
            return;
        }
        // Rebinds the row so its check reflects the new state of selected.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_image_select_camera) {
            // A camera photo ends the pick on its own, bypassing selected and the limit, and
            // returns only that photo's path.
            CameraActivity.start(this, false, file -> finishWith(Collections.singletonList(file.getPath())));
        }
    }

    /** The title bar's "done". */
    @Override
    public void onRightClick(View view) {
        if (selected.isEmpty()) {
            toast(R.string.image_select_empty);
            return;
        }
        finishWith(selected);
    }

    private void finishWith(List<String> data) {
        // Cleared before finish, so the finish override sees nothing pending and does not also
        // report a cancel.
        ImageSelectCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        // The callback gets a copy, separate from this activity's list.
        callback.onImagesSelected(new ArrayList<>(data));
    }

    /** Leaving without a pick (back, the title bar's left) is a cancel. */
    @Override
    public void finish() {
        super.finish();
        // Reports a cancel only while the callback is still stored. Because the field is cleared
        // first, onCancel runs at most once per start.
        if (pendingCallback != null) {
            ImageSelectCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onCancel();
        }
    }

    /** The grid of images (or videos), each with a check that shows whether it is picked. */
    static final class MediaAdapter extends AppAdapter<String> {

        /**
         * The owning picker's list, read on every bind; the adapter never changes it.
         */
        private final List<String> selected;
        /**
         * Long presses reuse the click listener type; while it is null, long presses are not
         * handled.
         */
        private OnItemClickListener longClickListener;

        MediaAdapter(Context context, List<String> selected) {
            super(context);
            this.selected = selected;
        }

        void setOnItemLongClickListener(OnItemClickListener listener) {
            longClickListener = listener;
        }

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaViewHolder(parent);
        }

        final class MediaViewHolder extends RecyclerAdapter<?>.ViewHolder {

            private final ImageView imageView;
            private final CheckBox checkView;

            MediaViewHolder(ViewGroup parent) {
                super(R.layout.image_select_item);
                imageView = findViewById(R.id.iv_image_select_image);
                checkView = findViewById(R.id.cb_image_select_check);
                itemView.setOnLongClickListener(view -> {
                    if (longClickListener != null) {
                        // getLayoutPosition is the row's current position, which matches the index
                        // into the adapter's data.
                        longClickListener.onItemClick((RecyclerView) parent, view, getLayoutPosition());
                    }
                    // Returning false when no listener is set leaves the long press unconsumed.
                    return longClickListener != null;
                });
            }

            @Override
            public void onBind(int position) {
                ImageLoader.with(getContext()).load(getItem(position)).into(imageView);
                // The check is recomputed from selected on every bind, so a recycled row never
                // keeps another row's state.
                checkView.setChecked(selected.contains(getItem(position)));
            }
        }
    }

    static {
        Factory factory = new Factory("ImageSelectActivity.java", ImageSelectActivity.class);
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start",
                "com.galmedex.tattooprint.ui.activity.ImageSelectActivity",
                "app.base.BaseActivity:int:com.galmedex.tattooprint.ui.activity.ImageSelectActivity$ImageSelectCallback",
                "activity:maxSelect:callback", "", "void"), 74);
    }
}
