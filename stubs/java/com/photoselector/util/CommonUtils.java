/*
 * 代替定制过的 PhotoSelector 图片选择库中的 com.photoselector.util.CommonUtils。
 * 那个库在这里拿不到，这里只有调用方（MainActivity、IssueFragment 拍照）用到的 launchActivityForResult。
 */
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {

	/** 以 requestCode 启动 intent，结果回到 activity 的 onActivityResult */
	public static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}
}
