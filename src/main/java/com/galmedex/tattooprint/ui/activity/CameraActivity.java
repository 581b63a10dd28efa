/*
 * Opens the system camera through a small activity of its own. start runs a chain of wrappers: the
 * permission aspect asks for CAMERA and, once granted, logAndStartCamera runs the log aspect
 * around startCamera. startCamera stores the callback in a static field and starts this activity
 * with the capture kind and a target file path. onCreate launches the capture intent for that file
 * through the FileProvider, and onCameraResult finishes the activity and reports the file or a
 * cancel.
 */
package com.galmedex.tattooprint.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.annotation.Log;
import app.aop.Permissions;
import app.base.BaseActivity;
import app.ui.bridge.CameraNoOpHandler;
import app.ui.bridge.CameraStartInvoker;
import app.ui.bridge.CameraStopInvoker;

import com.galmedex.tattooprint.aop.LogAspect;
import com.galmedex.tattooprint.aop.PermissionsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;

/**
 * Takes a photo (or a video) with the system camera into a file of the app's and hands the file
 * to the callback.
 */
public final class CameraActivity extends AppCompatActivity {

    /** The app's FileProvider (manifest). */
    static final String FILE_PROVIDER = "com.galmedex.tattooprint.provider";

    private static final String INTENT_KEY_VIDEO = "video";
    private static final String INTENT_KEY_FILE = "file";

    /**
     * Describes start for the aspects. It is set in the static block and read in start and
     * logAndStartCamera to look up the Permissions and Log annotations on start.
     */
    private static JoinPoint.StaticPart startStaticPart;

    /** The caller's callback, kept while the camera is open. */
    private static CameraCallback pendingCallback;

    /**
     * Registered as a field initializer, before the activity is created, as the result API
     * requires. Every camera result goes to onCameraResult.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);

    /** Hears the new file, or that the user left the camera without one. */
    public interface CameraCallback {

        void onCaptured(File file);

        default void onCancel() {
            CameraNoOpHandler.ignore(this);
        }
    }

    @Permissions(Manifest.permission.CAMERA)
    @Log
    public static void start(BaseActivity activity, boolean video, CameraCallback callback) {
        // Packs the arguments, with video boxed, into the join point that the log aspect prints.
        JoinPoint joinPoint = Factory.makeJP(startStaticPart, null, null,
                new Object[]{activity, Conversions.booleanObject(video), callback});
        // The permissions aspect runs logAndStartCamera, which runs the log aspect around startCamera.
        ProceedingJoinPoint proceedingJoinPoint = new CameraStopInvoker(
                new Object[]{activity, Conversions.booleanObject(video), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        PermissionsAspect.aspectOf().aroundJoinPoint(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Permissions.class));
    }

    public static void logAndStartCamera(BaseActivity activity, boolean video, CameraCallback callback, JoinPoint joinPoint) {
        ProceedingJoinPoint proceedingJoinPoint = new CameraStartInvoker(
                new Object[]{activity, Conversions.booleanObject(video), callback, joinPoint}).linkClosureAndJoinPoint(65536);
        LogAspect.aspectOf().aroundUnchecked(proceedingJoinPoint,
                ((MethodSignature) startStaticPart.getSignature()).getMethod().getAnnotation(Log.class));
    }

    public static void startCamera(BaseActivity activity, boolean video, CameraCallback callback, JoinPoint joinPoint) {
        // Only one capture can be pending; a second start before the first returns replaces the
        // stored callback.
        pendingCallback = callback;
        // For example, a photo goes to the Pictures folder of the app's external files as IMG_
        // plus the current milliseconds plus .jpg, and a video goes to Movies as VID_ plus the
        // milliseconds plus .mp4.
        File file = new File(activity.getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES),
                (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO, video);
        intent.putExtra(INTENT_KEY_FILE, file.getPath());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the capture is not launched again; the launcher registered anew still
        // receives the camera's result.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(getIntent().getBooleanExtra(INTENT_KEY_VIDEO, false)
                ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, FILE_PROVIDER, new File(getIntent().getStringExtra(INTENT_KEY_FILE))));
        cameraLauncher.launch(intent);
    }

    private void onCameraResult(ActivityResult result) {
        // The callback is taken and cleared first, so it is used once and not kept past this
        // result.
        CameraCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        // Only RESULT_OK reports the file; any other code, including the user backing out, calls
        // onCancel.
        if (result.getResultCode() == RESULT_OK) {
            callback.onCaptured(new File(getIntent().getStringExtra(INTENT_KEY_FILE)));
        } else {
            callback.onCancel();
        }
    }

    static {
        // Builds startStaticPart when the class loads, before any call to start can read it.
        Factory factory = new Factory("CameraActivity.java", CameraActivity.class);
        startStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "start",
                "com.galmedex.tattooprint.ui.activity.CameraActivity",
                "app.base.BaseActivity:boolean:com.galmedex.tattooprint.ui.activity.CameraActivity$CameraCallback",
                "activity:video:callback", "", "void"), 63);
    }
}
