package com.beltemex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The school screens that are open, oldest first. BaseActivity adds each screen when it is
 * created and removes it when it is destroyed; finishAllActivity closes them all.
 */
public class AppManager {

    private static AppManager sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** Finishes every screen still open, newest first, and forgets them. */
    public synchronized void finishAllActivity() {
        List<Activity> open = new ArrayList<>(mActivities);
        mActivities.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
