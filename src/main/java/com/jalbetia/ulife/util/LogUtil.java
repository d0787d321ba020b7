/*
 * Thin wrappers over Android error logging, under a fixed or a given tag, plus a short toast.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "ulife";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
