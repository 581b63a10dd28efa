/*
 * Singleton that records activities through lifecycle callbacks once init registers it with the
 * application. Creating an activity appends it, each resume moves it to the end, and destroying it
 * removes it. The last entry is therefore the most recently resumed living activity. init must run
 * first, since getApplication returns null until then.
 */
package app.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application and its living activities, newest last.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Ordered oldest first by last resume, and holds each activity only until it is destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    /** The newest activity that is still alive, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllExcept(Class<? extends Activity> kept) {
        // Iterates a copy, so lifecycle callbacks that remove entries cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares the exact class, so subclasses of kept are finished as well.
            if (activity.getClass() != kept) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing and then adding moves the activity to the end without leaving a duplicate
        // entry.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
