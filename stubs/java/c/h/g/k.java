package c.h.g;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import c.h.g.m.c_2;

/**
 * Stand-in for the unserved toast library (its shortened names kept): t(id) shows a short toast on
 * the main thread, unless the interceptor given at start swallows it.
 */
public final class k {

    private static Application application;
    private static c_2 interceptor;

    private k() {
    }

    public static void init(Application app, c_2 toastInterceptor) {
        application = app;
        interceptor = toastInterceptor;
    }

    public static void t(int id) {
        show(application.getString(id));
    }

    private static void show(CharSequence text) {
        if (interceptor != null && interceptor.a(text)) {
            return;
        }
        Runnable toast = () -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
