/*
 * Shows one image and lets the user either replace it or switch to an edit mode where that image
 * and any added images become stickers over a fixed 210:250 template. The result can be saved to
 * the photo album, or written to a PNG in the app cache and handed to PrintPreviewActivity.
 * initView binds the views and posts layoutSticker; initData reads url and id and loads the image.
 * editMode decides which view is visible, where selected images go and how loadBitmap builds the
 * output, which static tasks read on an IO thread. The album path first passes through the
 * permissions aspect, which then calls saveToAlbum.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import app.aop.Permissions;
import app.annotation.SingleClick;
import app.base.BaseActivity;
import app.image.loader.ImageLoader;
import app.sticker.DrawableSticker;
import app.ui.bridge.ResourcesInvoker;
import app.ui.bridge.ResourcesSelectCallback;
import app.ui.dialog.TipsDialog;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.RegexUtils;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.PermissionsAspect;
import com.galmedex.tattooprint.sticker.StickerView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * desc   : 作品展示
 */
public final class ResourcesActivity extends BaseActivity {

    /**
     * Intent extra keys: start writes them and initData reads them back through getString and
     * getLongParameter.
     */
    private static final String URL_KEY = "url";
    private static final String ID_KEY = "id";

    /**
     * 图片地址
     */
    private String url;
    /**
     * 图片 ID
     */
    private Long id;
    /**
     * 图片视图
     */
    private ImageView imageView;
    /**
     * 滚动控件
     */
    private ScrollView scrollView;
    /**
     * 贴纸容器
     */
    private StickerView stickerView;
    /**
     * 编辑模式和恢复默认按钮
     */
    private RadioButton editButton;
    /**
     * 替换添加按钮
     */
    private RadioButton addButton;

    /**
     * Template aspect ratio, width to height; layoutSticker fits this ratio into the sticker view.
     */
    private final float templateWidth = 210;
    private final float templateHeight = 250;

    /**
     * False shows scrollView with the plain image and true shows stickerView; it also picks the
     * branch in applyImages, loadBitmap, the save guards and SaveToFileTask's id check.
     */
    private boolean editMode = false;

    /**
     * The join point part of save2Album, for the permissions aspect.
     */
    private static JoinPoint.StaticPart save2AlbumStaticPart;

    /**
     * 启动作品展示界面
     */
    public static void start(Context context, String url, Long id) {
        Intent intent = new Intent(context, ResourcesActivity.class);
        intent.putExtra(URL_KEY, url);
        // The id extra is written only when non-null, so the receiving side must cope with a
        // missing id.
        if (id != null)
            intent.putExtra(ID_KEY, id);
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * These static accessors give the nested static tasks access to private state; getBitmap
     * blocks until the image is ready, as loadBitmap does.
     */
    public static Bitmap getBitmap(ResourcesActivity activity) throws ExecutionException, InterruptedException {
        return activity.loadBitmap();
    }


    public static boolean isEditMode(ResourcesActivity activity) {
        return activity.editMode;
    }

    public static String getUrl(ResourcesActivity activity) {
        return activity.url;
    }

    public static Long getId(ResourcesActivity activity) {
        return activity.id;
    }

    public static StickerView getStickerView(ResourcesActivity activity) {
        return activity.stickerView;
    }

    public static ScrollView getScrollView(ResourcesActivity activity) {
        return activity.scrollView;
    }

    public void onImagesSelected(List<String> imagePath) {
        applyImages(imagePath);
    }

    private void applyImages(List<String> imagePath) {
        // Only the first path is used and an empty list is ignored.
        if (imagePath.isEmpty()) {
            return;
        }
        String path = imagePath.get(0);
        // In edit mode the image is decoded and added as one more sticker on top of the existing
        // ones; otherwise it replaces url, so later saves and the id check in SaveToFileTask use
        // the new path.
        if (editMode) {
            Bitmap bitmap = ImageUtils.getBitmap(path);
            DrawableSticker sticker = new DrawableSticker(bitmap);
            stickerView.addSticker(sticker);
        } else {
            url = path;
            // skipMemoryCache(true) makes the loader bypass its memory cache for this request.
            ImageLoader.with(this)
                    .load(url)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.resources_activity;
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.iv_picture);
        scrollView = findViewById(R.id.sl_container);
        stickerView = findViewById(R.id.stickerView);
        editButton = findViewById(R.id.rb_edit);
        addButton = findViewById(R.id.rb_add);
        // Each of these ids is dispatched in onClick.
        setOnClickListener(R.id.rl_canvas, R.id.rb_edit, R.id.rb_add, R.id.rb_download);

        // Posted so layoutSticker runs after the view has been measured; before layout getWidth
        // and getHeight return 0.
        stickerView.post(this::layoutSticker);
    }

    @Override
    public void initData() {
        url = getString(URL_KEY);
        id = getLongParameter(ID_KEY);

        if (url != null) {
            ImageLoader.with(this)
                    .load(url)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_canvas) {
            // A tap on the canvas in edit mode only deselects the current sticker.
            if (editMode) {
                stickerView.clearSelection();
            }
        } else if (view.getId() == R.id.rb_edit) {
            toggleEditMode();
        } else if (view.getId() == R.id.rb_add) {
            ImageSelectActivity.start(this, new ResourcesSelectCallback(this));
        } else if (view.getId() == R.id.rb_download) {
            // In edit mode at least one sticker is required, and the selection is cleared so
            // loadBitmap captures the view with no sticker selected.
            if (editMode) {
                if (stickerView.getStickers().size() <= 0) {
                    toast(R.string.resources_pls_add_image);
                    return;
                }
                stickerView.clearSelection();
            }
            save2Album();
        }
    }

    @SingleClick
    @Override
    public void onRightClick(View view) {
        // Same guard as the download button, then a loading dialog and SaveToFileTask after a 50
        // ms delay; the task's onSuccess hides the dialog.
        if (editMode) {
            if (stickerView.getStickers().size() <= 0) {
                toast(R.string.resources_pls_add_image);
                return;
            }
            stickerView.clearSelection();
        }
        showDialog();
        ThreadUtils.executeByIoWithDelay(new SaveToFileTask(this), 50, TimeUnit.MILLISECONDS);
    }

    @Permissions({"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    private void save2Album() {
        // The permissions aspect asks for the storage permissions and then runs saveToAlbum.
        JoinPoint joinPoint = Factory.makeJP(save2AlbumStaticPart, this, this);
        // The aspect receives the Permissions annotation read by reflection from the method in the
        // static part's signature, so the permission list comes from the annotation on save2Album.
        PermissionsAspect.aspectOf().aroundJoinPoint(
                new ResourcesInvoker(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(65536),
                ((MethodSignature) save2AlbumStaticPart.getSignature()).getMethod().getAnnotation(Permissions.class));
    }

    /**
     * The body of save2Album.
     */
    public static void saveToAlbum(ResourcesActivity activity, JoinPoint joinPoint) {
        // The loading dialog stays up until SaveToAlbumTask.onSuccess hides it.
        activity.showDialog(activity.getString(R.string.common_loading));

        ThreadUtils.executeByIoWithDelay(new SaveToAlbumTask(activity), 50, TimeUnit.MILLISECONDS);
    }

    /**
     * 后台耗时将图片保存到Album
     */
    public static class SaveToAlbumTask extends ThreadUtils.SimpleTask<Bitmap> {

        private final ResourcesActivity activity;

        public SaveToAlbumTask(ResourcesActivity activity) {
            this.activity = activity;
        }

        @Override
        public Bitmap doInBackground() {
            // Any failure is printed and turned into null, so onSuccess hides the dialog and shows
            // nothing else.
            try {
                return getBitmap(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            activity.hideDialog();

            if (bitmap != null) {
                // save2Album returns null on failure, which selects the error icon and message
                // instead of the success ones.
                File file = ImageUtils.save2Album(bitmap, "TattooPrinter", Bitmap.CompressFormat.JPEG);

                new TipsDialog.Builder(activity)
                        .setIcon(file != null ? R.drawable.tips_finish_ic : R.drawable.tips_error_ic)
                        .setMessage(file != null ? R.string.resources_save_album_success : R.string.resources_save_album_fail)
                        .setDuration(1500)
                        .show();
            }
        }

    }

    /**
     * Saves the current image as a PNG in the app's external cache directory, then opens the print
     * preview with that path.
     */
    public static class SaveToFileTask extends ThreadUtils.SimpleTask<String> {

        private final ResourcesActivity activity;

        public SaveToFileTask(ResourcesActivity activity) {
            this.activity = activity;
        }

        @Override
        public String doInBackground() {
            try {
                Bitmap bitmap = getBitmap(activity);
                // A random UUID name without an extension means each save writes a new file.
                File file = new File(PathUtils.getExternalAppCachePath(), UUID.randomUUID().toString());
                ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG);
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onSuccess(String filePath) {
            activity.hideDialog();

            Long id = null;
            // An id is passed only for the unedited image and only when the url passes the RegexUtils.isURL
            // check. Otherwise the preview gets null. filePath is null when doInBackground() failed.
            if (!ResourcesActivity.isEditMode(activity)) {
                if (RegexUtils.isURL(getUrl(activity))) {
                    id = getId(activity);
                }
            }
            PrintPreviewActivity.start(activity, id, filePath);
        }

    }

    /**
     * Turning edit mode off restores the labels and shows the plain image while leaving the
     * stickers in place. Turning it on loads url as a Drawable on an IO thread. onSuccess then
     * replaces any stickers with that image as the single base sticker.
     */
    private void toggleEditMode() {
        if (editMode) {
            editButton.setText(R.string.resources_edit_mode);
            addButton.setText(R.string.resources_replace_image);
            scrollView.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.GONE);
            editMode = false;
        } else {
            // The flag is set before the asynchronous load finishes, so applyImages and loadBitmap
            // already take their edit-mode paths while stickerView is still hidden.
            editMode = true;
            editButton.setText(R.string.resources_restore_default);
            addButton.setText(R.string.resources_add_image);

            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Drawable>() {
                @Override
                public void onDone() {
                    super.onDone();

                    // The view swap is kept out of onSuccess, so it is not skipped by onSuccess's
                    // early return when drawable is null.
                    scrollView.setVisibility(View.GONE);
                    stickerView.setVisibility(View.VISIBLE);
                }

                @Override
                public Drawable doInBackground() {
                    try {
                        return ImageLoader.with(ResourcesActivity.this)
                                .asDrawable()
                                .load(url)
                                .submit()
                                .get();
                    } catch (ExecutionException | InterruptedException e) {
                        // A load failure is logged and becomes null, which onSuccess reports with
                        // an error tip.
                        Timber.e(e);
                    }
                    return null;
                }

                @Override
                public void onSuccess(Drawable drawable) {
                    if (drawable == null) {
                        new TipsDialog.Builder(ResourcesActivity.this)
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(R.string.resources_picture_loading_fail)
                                .setDuration(1500)
                                .show();
                        return;
                    }
                    // Stickers left from an earlier edit session are cleared so the base image
                    // starts alone.
                    if (getStickerView(ResourcesActivity.this).getStickers().size() > 0) {
                        getStickerView(ResourcesActivity.this).clearStickers(false);
                    }
                    DrawableSticker sticker = new DrawableSticker(drawable);
                    getStickerView(ResourcesActivity.this).addSticker(sticker);
                }
            });
        }
    }

    /**
     * Blocks the calling thread until the bitmap is ready, so it is only called from the tasks'
     * doInBackground(). In edit mode it captures the sticker view and crops it to the template rectangle.
     * Otherwise it loads the current url.
     */
    private Bitmap loadBitmap() throws ExecutionException, InterruptedException {
        if (editMode) {
            // The capture is cropped to the template rectangle that layoutSticker set, so only the
            // template area is saved.
            Bitmap bitmap = ImageUtils.view2Bitmap(stickerView);
            return ImageUtils.clip(bitmap, stickerView.getTemplateLeft(), stickerView.getTemplateTop(),
                    stickerView.getTemplateWidth(), stickerView.getTemplateHeight());
        } else {
            // submit().get() blocks the calling thread and throws if loading fails; both tasks
            // catch this.
            return ImageLoader.with(this)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get();
        }
    }

    /**
     * 设置贴纸容器大小
     */
    private void layoutSticker() {
        int paddingHorizontal = SizeUtils.dp2px(10);
        int paddingVertical = SizeUtils.dp2px(10);
        // For a 1080x1500 view with 30 px padding, width is 1020 and the 210:250 ratio gives a
        // template height of 1214, which fits in 1440, so left is 30 and top is 143.
        int width = stickerView.getWidth() - paddingHorizontal * 2;
        int height = stickerView.getHeight() - paddingVertical * 2;
        int templateHeight = (int) (width * this.templateHeight / this.templateWidth);

        // When the view is too short the template is fitted to the height instead: for a 1080x1000
        // view, height 940 gives width 789, left 145 and top 30.
        if (templateHeight > height) {
            width = (int) (height * templateWidth / this.templateHeight);
            templateHeight = height;
        }

        int left = (stickerView.getWidth() - width) / 2;
        int top = (stickerView.getHeight() - templateHeight) / 2;

        // The ratio plus the pixel size and offset are stored in the view, and it stays hidden
        // until edit mode is turned on.
        stickerView.setTemplate(210, 250, width, templateHeight, left, top);
        stickerView.setVisibility(View.GONE);
    }

    static {
        // Builds, once at class load, the static join-point part that every save2Album call passes
        // to the permissions aspect.
        Factory factory = new Factory("ResourcesActivity.java", ResourcesActivity.class);
        save2AlbumStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "save2Album",
                "com.galmedex.tattooprint.ui.activity.ResourcesActivity", "", "", "", "void"), 217);
    }
}
