/*
 * Loads images from the app's assets as BitmapDrawables through one shared instance that caches
 * them by soft reference. The garbage collector may drop cached drawables under memory pressure,
 * and they are then read again from assets. Both loadAssets methods share one map, and the sized
 * variant keys its entries by path plus size.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderOther {

	private Map<String, SoftReference<BitmapDrawable>> map = new HashMap<String, SoftReference<BitmapDrawable>>();
	private static ImageLoaderOther instance;
	private Context mContext;

	private ImageLoaderOther(Context mContext) {
		this.mContext = mContext;
	}

	public static ImageLoaderOther create(Context mContext) {
		// The instance keeps the context from the first call; contexts passed in later calls are
		// ignored.
		if (instance == null) {
			instance = new ImageLoaderOther(mContext);
		}
		return instance;
	}

	public BitmapDrawable loadAssets(String path) {
		SoftReference<BitmapDrawable> softBitmapDrawble = map.get(path);
		BitmapDrawable bmDrawable;
		// A key whose reference was cleared counts as a miss, and the reload overwrites that stale
		// entry.
		if (softBitmapDrawble != null && softBitmapDrawble.get() != null) {
			bmDrawable = softBitmapDrawble.get();
		}
		else {
			try {
				InputStream is = mContext.getAssets().open(path);
				bmDrawable = new BitmapDrawable(mContext.getResources(), is);
				softBitmapDrawble = new SoftReference<BitmapDrawable>(bmDrawable);
				map.put(path, softBitmapDrawble);
				bmDrawable = softBitmapDrawble.get();
			} catch (IOException e) {
				e.printStackTrace();
				bmDrawable = null;
			}
		}
		return bmDrawable;
	}

	public BitmapDrawable loadAssets(String path, int resize) {
		// The key appends the size to the path, so "icon.png" with 48 gives "icon.png48" and each
		// size is cached separately.
		SoftReference<BitmapDrawable> softBitmapDrawble = map.get(path + resize);
		BitmapDrawable bmDrawable;
		if (softBitmapDrawble != null && softBitmapDrawble.get() != null) {
			bmDrawable = softBitmapDrawble.get();
		}
		else {
			try {
				InputStream is = mContext.getAssets().open(path);
				bmDrawable = new BitmapDrawable(mContext.getResources(), is);
				// When drawn, the drawable fills a square with sides of resize.
				bmDrawable.setBounds(0, 0, resize, resize);
				softBitmapDrawble = new SoftReference<BitmapDrawable>(bmDrawable);
				map.put(path + resize, softBitmapDrawble);
				bmDrawable = softBitmapDrawble.get();
			} catch (IOException e) {
				e.printStackTrace();
				bmDrawable = null;
			}
		}
		return bmDrawable;
	}
}
