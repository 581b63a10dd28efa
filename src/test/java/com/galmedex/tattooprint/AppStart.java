/*
 * Runs the app inside Robolectric against the local TattooServer to capture its first screens. It
 * launches SplashActivity with a launcher intent and idles the main looper until the splash starts
 * its next activity. It then builds that activity from the started intent, waits for the tabs and
 * the first gallery page, and switches to the mine page. At each step show() saves the drawn
 * window as a PNG under target/start and prints the texts that are visible.
 */
package com.galmedex.tattooprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmedex.tattooprint.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import server.TattooServer;

/**
 * The start command (README), not a test: Robolectric hosts the app. With the server stand-in
 * listening, it launches the app from its launcher entry, lets the splash run to the home screen,
 * opens the mine page, and for each screen writes target/start/N-name.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        TattooServer.shared();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        // A launcher intent starts a new task, so the splash is marked as that task's root before
        // setup runs.
        shadowOf(controller.get()).setIsTaskRoot(true);
        controller.setup();
        // The host's window manager shows the app, which Robolectric does not tell the window.
        ((ViewRootImpl) controller.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        Activity splash = controller.get();
        show(splash, "1-splash");
        Intent next = null;
        // Polls up to 100 times, each round advancing the looper 100 ms and sleeping 20 ms in real
        // time so background work can deliver; that is about 10 seconds of looper time at most.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Robolectric records started activities without launching them, so the next screen is
        // built by hand from the recorded intent.
        Activity home = Robolectric.buildActivity(activityOf(next), next).setup().get();
        // The tabs count as loaded once any TextView inside the tab layout has text.
        Await.until("the category tabs", () -> firstText(home.findViewById(R.id.tabLayout)) != null);
        Await.until("the first gallery page", () -> home.findViewById(R.id.rv_content) != null
                && ((ViewGroup) home.findViewById(R.id.rv_content)).getChildCount() > 0);
        show(home, "2-home");
        home.findViewById(R.id.rb_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(home, "3-mine");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches depth-first in child order and returns the first TextView with non-empty text, or
     * null if there is none.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws IOException {
        // 20 rounds of 50 ms looper time plus 50 ms of real sleep give about one second of each.
        for (int i = 0; i < 20; i++) { // lets images arrive and animations end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(50_000_000);
        }
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1 pixel, since createBitmap rejects a zero size,
        // which a window not yet laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start", name + ".png");
        // Creates target/start on first use; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        // Prints one line per screen: the activity's simple name, the file path, then each text in
        // brackets.
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + "):" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Skips views that are hidden, under a hidden ancestor or clipped out entirely, together
        // with all their children, so only texts on screen are printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
