/*
 * 代替定制过的 PhotoSelector 图片选择库中的 com.photoselector.listener.OnCameraListener。
 * 那个库在这里拿不到；MainActivity 和 IssueFragment 实现它，在用户选“拍照”时调用自己的 onCamera()。
 */
package com.photoselector.listener;

public interface OnCameraListener {

	void onCamera();
}
