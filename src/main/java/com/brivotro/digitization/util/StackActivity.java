/*
 * Keeps one process-wide list of open screens, shared through the single instance that newInstance
 * returns, so any screen can finish all the others. Screens are pushed with add and removed from
 * the end with delete, and deleteAll finishes them in the order they were opened.
 */
package com.brivotro.digitization.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one course's making, in the order they were opened.
 */
public class StackActivity {
    private static final StackActivity instance = new StackActivity();
    private final List<Activity> activities = new ArrayList<>();

    public static StackActivity newInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops the last added screen; harmless on an empty stack.
     */
    public void delete() {
        if (!activities.isEmpty()) {
            // Removes the last entry whatever screen calls it, so calls to delete must mirror the
            // order of the adds.
            activities.remove(activities.size() - 1);
        }
    }

    /**
     * Finishes every stacked screen and empties the stack.
     */
    public void deleteAll() {
        // Iterating over a copy lets the list change during the finish calls without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
