/*
 * Builds Universal Image Loader DisplayImageOptions from resource ids for the empty-URI and
 * failure placeholders, plus two cache flags. isUseCache switches the memory cache and isSaveCache
 * the disk cache.
 */
package com.jalbetia.ulife.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BitmapImageUtil {

	/**
	 * 创建原尺寸显示Bitmap的 DisplayImageOption
	 * 
	 * @param loadingImg
	 *            加载中显示图片
	 * @param emptyImg
	 *            所加载图片不存在时显示图片
	 * @param failImg
	 *            加载失败的时候显示图片
	 * @param isSaveCache
	 *            是否本地缓存
	 * @param isUseCache
	 *            是否使用缓存
	 */
	public static DisplayImageOptions createNoneScaleOption(int loadingImg,
			int emptyImg, int failImg, boolean isSaveCache, boolean isUseCache) {

		// Scales decoded images with ImageScaleType.EXACTLY and applies the EXIF orientation tag.
		// Each image fades in over the platform's config_mediumAnimTime, which
		// Resources.getSystem() reads without needing a Context.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emptyImg).showImageOnFail(failImg)
				.cacheInMemory(isUseCache).cacheOnDisk(isSaveCache)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(Resources.getSystem().getInteger(android.R.integer.config_mediumAnimTime))).build();
	}

	/**
	 * 创建缩放的DisplayImageOption
	 * 
	 * @param loadingImg
	 *            加载中显示图片
	 * @param emptyImg
	 *            所加载图片不存在时显示图片
	 * @param failImg
	 *            加载失败的时候显示图片
	 * @param radio
	 *            如果是显示圆角 这里不为0 是圆角数值 为0是不是圆角
	 * @param isSaveCache
	 *            是否本地缓存
	 * @param isUseCache
	 *            是否使用缓存
	 */
	@SuppressWarnings("deprecation")
	public static DisplayImageOptions createOption(int loadingImg, int emptyImg, int failImg,int radio,
			boolean isSaveCache, boolean isUseCache) {
		// Any nonzero radio, negative included, takes the first branch. That branch rounds the
		// corners by a radius of radio pixels, so radio 10 gives RoundedBitmapDisplayer(10). It
		// also decodes as RGB_565, at two bytes per pixel with no alpha channel, and shows the
		// image without a fade. Zero takes the second branch, which keeps the default bitmap
		// config and fades in the same way createNoneScaleOption does.
		return  radio != 0 ? new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emptyImg)
				.showImageOnFail(failImg)
				.cacheInMemory(isUseCache)
				.cacheOnDisk(isSaveCache)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radio))
				.build()
				:
				new DisplayImageOptions.Builder()
						.showImageForEmptyUri(emptyImg).showImageOnFail(failImg)
						.cacheInMemory(isUseCache).cacheOnDisk(isSaveCache)
						.displayer(new FadeInBitmapDisplayer(Resources.getSystem().getInteger(android.R.integer.config_mediumAnimTime))).build()

						;
	}
}
