/*
 * Reads and writes single string, boolean and int settings in one app-private SharedPreferences
 * file. Each put writes one key with apply(), which updates the in-memory values at once and saves
 * to disk in the background, so a get right after a put sees the new value. A get for a missing
 * key returns the supplied default.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具（统一存在一个文件中）
 */
public class SharedUtil {

    private static final String FILE_NAME = "ulife_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}
