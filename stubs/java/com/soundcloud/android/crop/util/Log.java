package com.soundcloud.android.crop.util;

/**
 * 替身：android-crop（com.soundcloud.android.crop）里的 util.Log（本环境拿不到该库），
 * LoginActivity 用它打日志；转给 android.util.Log。
 */
public class Log {

	private static final String TAG = "android-crop";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
