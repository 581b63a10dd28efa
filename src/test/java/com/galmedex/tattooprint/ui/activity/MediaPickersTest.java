package com.galmedex.tattooprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import c.h.a.TitleBar;

import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The pickers, the camera, the crop, the preview and the player, as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickersTest implements ImageSelectActivity.ImageSelectCallback {

    /**
     * Static so that the static helpers, which other test classes call, can reach it.
     */
    static final Application APP = RuntimeEnvironment.getApplication();
    /**
     * Every callback outcome in order; crop results are added here too through results::add.
     */
    private final List<Object> results = new ArrayList<>();
    private Media media;
    private Host host;

    @Before
    public void setUp() throws Exception {
        media = serveMedia();
        host = Robolectric.setupActivity(Host.class);
    }

    @Override
    public void onImagesSelected(List<String> data) {
        results.add(data);
    }

    @Override
    public void onCancel() {
        results.add("cancel");
    }

    @Test
    public void imagePickerPicksUpToItsLimitPreviewsOnLongPressAndReturnsThePaths() {
        // With a limit of 2, the third tap only raises the max hint toast, so just the first two
        // images stay selected.
        ImageSelectActivity.start(host, 2, this);
        ImageSelectActivity picker = next(ImageSelectActivity.class);
        RecyclerView grid = grid(picker, 3);
        for (int i = 0; i < 3; i++) {
            item(grid, i).performClick();
        }
        assertEquals(APP.getString(R.string.image_select_max_hint), ShadowToast.getTextOfLatestToast());
        // A long press previews all three images, opened at the pressed one.
        item(grid, 2).performLongClick();
        ViewPager pager = next(ImagePreviewActivity.class).findViewById(R.id.vp_image_preview_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        title(picker, 2).performClick();
        // One callback with the first two paths in order, after which the picker closes.
        assertEquals(Collections.singletonList(media.images.subList(0, 2)), results);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraButtonReturnsANewPhoto() throws Exception {
        ImageSelectActivity.start(host, this);
        ImageSelectActivity picker = next(ImageSelectActivity.class);
        picker.findViewById(R.id.tv_image_select_camera).performClick();
        // The camera's output is one byte, so the returned photo must lie under the app's external
        // files directory and not be empty.
        answer(next(CameraActivity.class), MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, "file", new byte[]{7});
        String photo = ((List<?>) results.get(0)).get(0).toString();
        assertTrue(photo.startsWith(APP.getExternalFilesDir(null).getPath()) && new File(photo).length() > 0);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cancellingThePickerTheCameraOrTheCropChangesNothing() throws Exception {
        ImageSelectActivity.start(host, this);
        ImageSelectActivity picker = next(ImageSelectActivity.class);
        picker.findViewById(R.id.tv_image_select_camera).performClick();
        // A cancelled camera gives no result and leaves the picker open; the left action then
        // reports "cancel".
        answer(next(CameraActivity.class), MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, "file", null);
        assertTrue(results.isEmpty() && !picker.isFinishing());
        title(picker, 0).performClick();
        assertEquals(Collections.singletonList("cancel"), results);

        ImageCropActivity.start(host, new File(media.images.get(0)), 210, 250, results::add);
        ImageCropActivity crop = next(ImageCropActivity.class);
        // A cancelled crop adds nothing, so results still holds only the earlier "cancel".
        answer(crop, "com.android.camera.action.CROP", Activity.RESULT_CANCELED, "output", null);
        assertTrue(results.size() == 1 && crop.isFinishing());
    }

    @Test
    public void videoPickerPlaysATappedVideoWhichResumesAfterRotationAndFinishesAtTheEnd() {
        VideoSelectActivity.start(host, 1, results::add);
        // Tapping the only video opens the player on that file.
        item(grid(next(VideoSelectActivity.class), 1), 0).performClick();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ShadowVideoView video = shadowOf(video(player.get()));
        assertEquals(media.videos.get(0), video.getVideoPath());
        // The shadow plays nothing, so preparation and completion are fired by hand.
        video.getOnPreparedListener().onPrepared(null);
        video(player.get()).seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After recreation and a new preparation, the player resumes at the 5000 ms position from
        // before; completion then closes it.
        player.recreate();
        video = shadowOf(video(player.get()));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(5000, video(player.get()).getCurrentPosition());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aLoopingVideoStartsAgainAtTheEnd() {
        // A looping player is started directly with its parameters in the extra.
        VideoPlayActivity.PlayParams params = new VideoPlayActivity.PlayParams().setFilePath(media.videos.get(0)).setLoop(true);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(APP, VideoPlayActivity.class).putExtra(VideoPlayActivity.EXTRA_PARAMETERS, params)).setup().get();
        ShadowVideoView video = shadowOf(video(player));
        video.getOnPreparedListener().onPrepared(null);
        // Paused first, so that the START state afterwards shows that the player restarted at 0 on
        // completion instead of closing.
        video(player).pause();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(0, video(player).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());
    }

    /** The media store of the run, listing three images and a video under external storage. */
    static Media serveMedia() throws Exception {
        // FileProvider keeps its roots in a static, but each test has new directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registered under the "media" authority, so media store queries during the run reach this
        // provider.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg", "v.mp4")) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            (name.endsWith(".mp4") ? media.videos : media.images).add(file.getPath());
        }
        shadowOf(APP).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return media;
    }

    /**
     * Fails unless the next recorded intent targets the given class, then creates, starts and
     * resumes that activity with the same intent so its extras arrive.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(APP).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static RecyclerView grid(Activity picker, int count) {
        RecyclerView grid = picker.findViewById(R.id.rv_image_select_list);
        // Loading runs off the main thread, so this waits until the adapter holds count items and
        // the last one has a view holder.
        Await.until(count + " items", () -> grid.getAdapter().getItemCount() == count
                && grid.findViewHolderForAdapterPosition(count - 1) != null);
        return grid;
    }

    static View item(RecyclerView grid, int position) {
        // Needs grid first, since the holder must already exist.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The title bar's left (0) or right (2) action. */
    static View title(Activity activity, int action) {
        View view = activity.findViewById(android.R.id.content);
        while (!(view instanceof TitleBar)) {
            // Follows first children down from the content view until the TitleBar; each level on
            // the way must be a ViewGroup.
            view = ((android.view.ViewGroup) view).getChildAt(0);
        }
        return ((TitleBar) view).getChildAt(action);
    }

    /**
     * Answers the system camera or crop the activity started, writing the output (its file is the
     * activity's extra of that name; the run's file descriptors can't be closed) when OK.
     */
    static void answer(Activity activity, String action, int resultCode, String output, byte[] bytes) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // The output file's path is the activity's own extra, and the request's EXTRA_OUTPUT URI
        // must end with that file's name.
        File file = new File(activity.getIntent().getStringExtra(output));
        assertEquals(file.getName(), request.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK answer writes output; a cancel leaves the file untouched.
            Files.write(file.toPath(), bytes);
        }
        // Delivers the result to the activity as the answer to the same request intent.
        shadowOf(activity).receiveResult(request.intent, resultCode, null);
    }

    private static VideoView video(Activity player) {
        return player.findViewById(R.id.vv_player_view_video);
    }

    public static final class Host extends BaseActivity {
        @Override
        public int getLayoutId() {
            // Borrows the image preview layout only so the host has a layout to show.
            return R.layout.image_preview_activity;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }
    }

    public static final class Media extends ContentProvider {
        final List<String> images = new ArrayList<>();
        final List<String> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so the projection must name exactly one column;
            // MatrixCursor rejects a row whose length differs. URIs whose path contains "/video/"
            // get the videos, and every other URI gets the images.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : uri.getPath().contains("/video/") ? videos : images) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not served and answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
