/*
 * 代替定制过的 PhotoSelector 图片选择库中的 com.photoselector.model.PhotoModel。
 * 那个库在这里拿不到，这个类按调用方（MyGridViewAdapter、AlterInfoActivity、MultiPhotoSelectorActivity）写成：
 * 一张图片的路径；isOld 为 1 表示服务器上已有的图片（路径是服务器路径），否则是本机文件。
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private int isOld;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public PhotoModel(String originalPath, int isOld) {
		this.originalPath = originalPath;
		this.isOld = isOld;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public int getIsOld() {
		return isOld;
	}
}
