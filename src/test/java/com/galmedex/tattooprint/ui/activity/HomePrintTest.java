/*
 * Follows the home print button through the image picker and the crop screen into the print
 * preview. It reuses MediaPickersTest's media provider and helpers. The second image is picked and
 * confirmed with the title bar's right action. The crop request must ask for a 210:250 aspect, and
 * it is answered with the picture's own bytes. The preview must then receive a different file with
 * identical content.
 */
package com.galmedex.tattooprint.ui.activity;

import static com.galmedex.tattooprint.ui.activity.MediaPickersTest.answer;
import static com.galmedex.tattooprint.ui.activity.MediaPickersTest.grid;
import static com.galmedex.tattooprint.ui.activity.MediaPickersTest.item;
import static com.galmedex.tattooprint.ui.activity.MediaPickersTest.next;
import static com.galmedex.tattooprint.ui.activity.MediaPickersTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.galmedex.tattooprint.R;

/** The home print button → pick → crop to 210:250 → the print preview with the cropped copy. */
@RunWith(RobolectricTestRunner.class)
public class HomePrintTest {

    @Test
    public void aPickedPictureReachesThePrintPreviewAsACroppedCopy() throws Exception {
        // The second listed image is the one at grid position 1, because the provider lists images
        // in the order they were written.
        File picture = new File(MediaPickersTest.serveMedia().images.get(1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_home_print).performClick();
        ImageSelectActivity picker = next(ImageSelectActivity.class);
        item(grid(picker, 3), 1).performClick();
        // The title bar's right action confirms the selection.
        title(picker, 2).performClick();

        ImageCropActivity crop = next(ImageCropActivity.class);
        // Peeked, not taken, so answer can still take the same request afterwards.
        ShadowActivity.IntentForResult request = shadowOf(crop).peekNextStartedActivityForResult();
        assertEquals(210, request.intent.getIntExtra("aspectX", 0));
        assertEquals(250, request.intent.getIntExtra("aspectY", 0));
        // The bytes are written to the crop's output file before RESULT_OK is delivered.
        answer(crop, "com.android.camera.action.CROP", Activity.RESULT_OK, "output", Files.readAllBytes(picture.toPath()));

        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File copy = new File(preview.getStringExtra("filePath"));
        // The preview gets a copy at another path, but its bytes match the picked picture.
        assertNotEquals(picture.getCanonicalPath(), copy.getCanonicalPath());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
