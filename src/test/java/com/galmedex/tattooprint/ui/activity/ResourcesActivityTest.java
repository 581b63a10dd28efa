/*
 * Drives ResourcesActivity under Robolectric with native graphics. Each test opens it on a path
 * under app_host, with an optional gallery id, and waits until the image shows the 250/210 aspect.
 * A MediaProvider registered under "media", the MediaStore authority, receives album saves and
 * answers the picker's query, keeping those files in the cache folder. Helpers tap through edit
 * mode, the image picker and print, and send raw touch gestures. State is read back from
 * StickerView and the latest dialog.
 */
package com.galmedex.tattooprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sticker.BaseSticker;

import com.blankj.utilcode.util.ImageUtils;
import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TattooServer;

/** The image screen: a gallery image, its edit mode with stickers, download and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaProvider media;

    @Before
    public void setUp() {
        TattooServer.shared();
        // Registered under MediaStore's authority, so the app's inserts, file opens and queries
        // there reach this provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Test
    public void editModePutsTheImageOnTheTemplateAndRestoreDefaultLeavesIt() {
        ResourcesActivity activity = open("images/7.png", 7L);
        StickerView stickerView = edit(activity);
        // In edit mode the image is the only sticker; its left edge and bottom must sit within one
        // pixel of the template's.
        RectF bounds = stickerView.getStickers().get(0).getMappedBounds();
        assertEquals(stickerView.getTemplateLeft(), bounds.left, 1);
        assertEquals(stickerView.getTemplateTop() + stickerView.getTemplateHeight(), bounds.bottom, 1);
        TextView editButton = activity.findViewById(R.id.rb_edit);
        // In edit mode the edit button reads restore default. Tapping it hides the sticker view
        // and shows sl_container again.
        assertEquals(app.getString(R.string.resources_restore_default), editButton.getText().toString());
        editButton.performClick();
        assertEquals(View.GONE, stickerView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_container).getVisibility());
    }

    @Test
    public void addedPictureDragsRotatesAndScalesByItsHandles() {
        ResourcesActivity activity = open("images/7.png", 7L);
        StickerView stickerView = edit(activity);
        pick(activity);
        // The picked picture joins the image as a second sticker and becomes the current one.
        assertEquals(2, stickerView.getStickers().size());
        BaseSticker sticker = stickerView.getCurrentSticker();
        PointF center = sticker.getMappedCenter();
        float[] corners = sticker.getMappedCorners();
        // Dragging from corner 0 by (30, 20) must move the centre by the same amount.
        touch(stickerView, corners[0], corners[1], corners[0] + 30, corners[1] + 20);
        assertEquals(center.x + 30, sticker.getMappedCenter().x, 0.5);
        assertEquals(center.y + 20, sticker.getMappedCenter().y, 0.5);

        center = sticker.getMappedCenter();
        corners = sticker.getMappedCorners();
        // the top-right handle turned a quarter about the centre
        touch(stickerView, corners[2], corners[3], center.x - (corners[3] - center.y), center.y + (corners[2] - center.x));
        assertEquals(90, sticker.getRotation(), 0.5);

        float scale = sticker.getScale();
        corners = sticker.getMappedCorners();
        // The corner at indices 6 and 7 is pulled to twice its offset from the centre, e.g. (10,
        // 15) to (20, 30). The scale must then double within 0.01.
        touch(stickerView, corners[6], corners[7], 2 * corners[6] - center.x, 2 * corners[7] - center.y);
        assertEquals(2 * scale, sticker.getScale(), 0.01);
    }

    @Test
    public void replaceChangesTheImage() {
        ResourcesActivity activity = open("images/7.png", 7L);
        File picture = pick(activity);
        // Outside edit mode a pick replaces the image: getUrl gives the picked path and the
        // picture shows at 40/60.
        assertEquals(picture.getPath(), ResourcesActivity.getUrl(activity));
        Await.until("the picked 60x40 picture shows", () -> Math.abs(ratio(activity) - 40f / 60) < 0.01);
    }

    @Test
    public void downloadWithoutStickersAsksToAddOne() {
        // This path never loads, so open skips the wait; edit mode then shows the loading failure
        // tip.
        ResourcesActivity activity = open("missing.png", 7L);
        activity.findViewById(R.id.rb_edit).performClick();
        Await.until("the loading failure tip", () -> tip(R.string.resources_picture_loading_fail));
        activity.findViewById(R.id.rb_download).performClick();
        // With no sticker on the template, download only shows a toast asking to add an image.
        assertEquals(app.getString(R.string.resources_pls_add_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenSavesToTheAlbum() {
        ResourcesActivity activity = open("images/7.png", 7L);
        activity.findViewById(R.id.rb_download).performClick();
        // Idling the main looper lets the permission request be made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing may be saved before the permission is granted.
        assertTrue(media.files.isEmpty());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result is delivered by hand with two grants, one per permission the test expects in
        // the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Await.until("the saved tip", () -> tip(R.string.resources_save_album_success));
        // The album file must decode to the image's 250 rows.
        assertEquals(250, BitmapFactory.decodeFile(media.files.get(0).getPath()).getHeight());
    }

    @Test
    public void printPassesTheGalleryIdOnlyForTheUneditedImage() {
        ResourcesActivity activity = open("images/7.png", 7L);
        // The unedited image prints with gallery id 7; after edit mode the intent carries no id.
        assertEquals(7L, print(activity).getExtras().get("id"));
        edit(activity);
        assertNull(print(activity).getExtras().get("id"));
    }

    /** Opens the screen on a server path the way the gallery does and waits for its layout. */
    private ResourcesActivity open(String path, Long id) {
        ResourcesActivity.start(app, app.getString(R.string.app_host) + path, id);
        ResourcesActivity activity = Robolectric.buildActivity(ResourcesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs work the screen posted to the main thread before the image wait begins.
        shadowOf(Looper.getMainLooper()).idle();
        if (!path.startsWith("missing")) {
            Await.until("the 210x250 image shows", () -> Math.abs(ratio(activity) - 250f / 210) < 0.01);
        }
        return activity;
    }

    private static float ratio(ResourcesActivity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.iv_picture)).getDrawable();
        // 0 before any drawable exists, which matches no ratio the tests wait for.
        return drawable == null ? 0 : (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    }

    private static StickerView edit(ResourcesActivity activity) {
        activity.findViewById(R.id.rb_edit).performClick();
        StickerView stickerView = activity.findViewById(R.id.stickerView);
        // Edit mode counts as ready once the sticker view shows and holds exactly one sticker.
        Await.until("the image as a sticker", () -> stickerView.getVisibility() == View.VISIBLE
                && stickerView.getStickers().size() == 1);
        return stickerView;
    }

    /** Picks a new 60x40 picture in the image picker through the add button. */
    private File pick(ResourcesActivity activity) {
        File picture = new File(app.getCacheDir(), "picked.png");
        // A blank bitmap is enough, since only its 60x40 size is checked later.
        ImageUtils.save(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), picture, Bitmap.CompressFormat.PNG);
        // Listing the file in the provider makes the picker's query return it.
        media.files.add(picture);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.rb_add).performClick();
        ImageSelectActivity picker = MediaPickersTest.next(ImageSelectActivity.class);
        MediaPickersTest.item(MediaPickersTest.grid(picker, 1), 0).performClick();
        MediaPickersTest.title(picker, 2).performClick();
        return picture;
    }

    private static Intent print(ResourcesActivity activity) {
        MediaPickersTest.title(activity, 2).performClick();
        // The started intent is awaited because it may not exist right after the tap.
        Await.until("the print preview", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void touch(StickerView view, float x0, float y0, float x1, float y1) {
        // Down, one move and up at 0, 10 and 20 ms make the gesture a single step from the first
        // point to the second.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private boolean tip(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog or tip view gives false instead of throwing.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_tips_message);
        return text != null && app.getString(message).contentEquals(text.getText());
    }

    /** The media store of the run: each insert gets a file; a query lists them all. */
    public static final class MediaProvider extends ContentProvider {

        /**
         * Shared with the test: picks add files here directly, and album inserts append here.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Names the file album plus the old count and returns an id one past it, so the first
            // insert makes album0 with id 1.
            files.add(new File(getContext().getCacheDir(), "album" + files.size()));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ids are 1-based, so id 1 maps to index 0; MODE_CREATE lets the first write create
            // the file.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1),
                    ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and order are ignored: every listed file comes back, one _data
            // path per row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (File file : files) {
                cursor.addRow(new Object[]{file.getPath()});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
