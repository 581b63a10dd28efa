package app.config;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.manager.ActivityStack;

import com.galmedex.tattooprint.R;

/**
 * What the build and the settings say: debug or release (the manifest's debuggable flag), the
 * version name, and the server's address (the app_host setting).
 */
public final class AppEnv {

    private AppEnv() {
    }

    public static boolean isDebug() {
        return (app().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getBuildType() {
        return isDebug() ? "debug" : "release";
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static String getVersionName() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getHost() {
        return app().getString(R.string.app_host);
    }

    private static Application app() {
        return ActivityStack.getInstance().getApplication();
    }
}
