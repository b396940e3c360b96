/*
 * Keeps a static list that activities join and leave. finishAll finishes every listed activity
 * that is not already finishing, then empties the list.
 */
package com.pelrimex.sdk.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，便于一次全部关闭
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Throwing here also stops creation through reflection.
     */
    private ActivityCollector() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterating over a copy keeps a removal during the loop from breaking the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
