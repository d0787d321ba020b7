/*
 * Tracks open activities in a stack that callers push and pop, and can finish every one except the
 * activity on top.
 */
package com.jalbetia.ulife.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈
 */
public class ActivityManager {

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes by object rather than popping, so an activity can leave from any position; one
        // that is not in the stack changes nothing.
        activityStack.remove(activity);
    }

    /**
     * 关闭除栈顶（当前界面）以外的所有Activity
     */
    public void popAllActivityExceptOne() {
        if (activityStack.isEmpty()) {
            return;
        }
        Activity current = activityStack.peek();
        // Loops over a copy because the stack is changed inside the loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != current) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }
}
