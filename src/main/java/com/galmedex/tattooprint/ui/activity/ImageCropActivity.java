/*
 * Runs a crop in two steps across two activities. start goes through the permissions and log
 * aspects to startCrop. startCrop stores the caller's callback in a static field and starts this
 * activity with the source path, a fresh output path in the app cache and the ratio. onCreate
 * turns those paths into content uris and launches the system crop action. onCropResult clears the
 * stored callback, finishes, and reports either the output file or a cancel. Only one crop can be
 * pending, because a second start replaces the stored callback.
 */
package com.galmedex.tattooprint.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.annotation.Log;
import app.aop.Permissions;
import app.base.BaseActivity;
import app.ui.bridge.ImageCropInvoker;
import app.ui.bridge.ImageCropLegacyInvoker;
import app.ui.bridge.ImageCropNoOpHandler;

import com.galmedex.tattooprint.aop.LogAspect;
import com.galmedex.tattooprint.aop.PermissionsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;

/**
 * Crops an image to an aspect ratio with the system crop into a new file of the app's and hands
 * that file to the callback; the image itself is left as it was.
 */
public final class ImageCropActivity extends AppCompatActivity {

    private static final String INTENT_KEY_FILE = "file";
    private static final String INTENT_KEY_OUTPUT = "output";
    private static final String INTENT_KEY_RATIO_X = "ratioX";
    private static final String INTENT_KEY_RATIO_Y = "ratioY";

    /**
     * Describes start's execution. It is set in the static block when the class loads, and start
     * and logAndStartCrop read start's own annotations through it.
     */
    private static JoinPoint.StaticPart startStaticPart;

    /** The caller's callback, kept while the crop is open. */
    private static ImageCropCallback pendingCallback;

    /**
     * Registered as a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires. Its results arrive at onCropResult.
     */
    private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCropResult);

    /** Hears the cropped file, or that the user left the crop. */
    public interface ImageCropCallback {

        void onCropped(File file);

        default void onCancel() {
            ImageCropNoOpHandler.ignore(this);
        }
    }

    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    @Log
    public static void start(BaseActivity activity, File file, int ratioX, int ratioY, ImageCropCallback callback) {
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null,
                new Object[]{activity, file, Conversions.intObject(ratioX), Conversions.intObject(ratioY), callback});
        // The permissions aspect runs logAndStartCrop, which runs the log aspect around startCrop.
        ProceedingJoinPoint proceedingJoinPoint = new ImageCropLegacyInvoker(new Object[]{activity, file,
                Conversions.intObject(ratioX), Conversions.intObject(ratioY), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        // The Permissions annotation, read from start's reflected method, gives the aspect the
        // permission named on start.
        PermissionsAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Permissions.class));
    }

    public static void logAndStartCrop(BaseActivity activity, File file, int ratioX, int ratioY, ImageCropCallback callback,
                                       JoinPoint joinPoint) {
        ProceedingJoinPoint proceedingJoinPoint = new ImageCropInvoker(new Object[]{activity, file,
                Conversions.intObject(ratioX), Conversions.intObject(ratioY), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        LogAspect.aspectOf().aroundUnchecked(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Log.class));
    }

    public static void startCrop(BaseActivity activity, File file, int ratioX, int ratioY, ImageCropCallback callback,
                                 JoinPoint joinPoint) {
        // Stored before the activity starts because the intent carries only paths and ratios, not
        // the callback.
        pendingCallback = callback;
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(INTENT_KEY_FILE, file.getPath());
        // The name carries the current time in milliseconds, so each crop writes its own file in
        // the cache directory rather than overwriting an earlier one.
        intent.putExtra(INTENT_KEY_OUTPUT, new File(activity.getCacheDir(), "CROP_" + System.currentTimeMillis() + ".jpg").getPath());
        intent.putExtra(INTENT_KEY_RATIO_X, ratioX);
        intent.putExtra(INTENT_KEY_RATIO_Y, ratioY);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the crop is already open and its result still comes back through
        // cropLauncher, so launching again would open a second crop.
        if (savedInstanceState != null) {
            return;
        }
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for this provider authority. Both the cache output and the source file must therefore be
        // covered.
        Uri output = FileProvider.getUriForFile(this, CameraActivity.FILE_PROVIDER,
                new File(getIntent().getStringExtra(INTENT_KEY_OUTPUT)));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileProvider.getUriForFile(this, CameraActivity.FILE_PROVIDER,
                new File(getIntent().getStringExtra(INTENT_KEY_FILE))), "image/*");
        intent.putExtra("crop", "true");
        // Missing ratio extras fall back to 1:1.
        intent.putExtra("aspectX", getIntent().getIntExtra(INTENT_KEY_RATIO_X, 1));
        intent.putExtra("aspectY", getIntent().getIntExtra(INTENT_KEY_RATIO_Y, 1));
        intent.putExtra("scale", true);
        // The crop writes to the output uri instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The crop reads the image and writes the output through the granted uris.
        intent.setClipData(ClipData.newRawUri(null, output));
        // Grant flags cover the data uri and the clip data, not extras, which is why the output
        // uri also goes into the clip data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropLauncher.launch(intent);
    }

    private void onCropResult(ActivityResult result) {
        // The static is cleared so no stale callback survives into the next crop. finish runs
        // before the callback, so a screen the callback starts, such as the print preview, opens
        // while this one is already finishing.
        ImageCropCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (result.getResultCode() == RESULT_OK) {
            // The path is read back from this activity's own intent, the same file the crop was
            // told to write.
            callback.onCropped(new File(getIntent().getStringExtra(INTENT_KEY_OUTPUT)));
        } else {
            callback.onCancel();
        }
    }

    static {
        Factory factory = new Factory("ImageCropActivity.java", ImageCropActivity.class);
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start",
                "com.galmedex.tattooprint.ui.activity.ImageCropActivity",
                "app.base.BaseActivity:java.io.File:int:int:com.galmedex.tattooprint.ui.activity.ImageCropActivity$ImageCropCallback",
                "activity:file:ratioX:ratioY:callback", "", "void"), 67);
    }
}
