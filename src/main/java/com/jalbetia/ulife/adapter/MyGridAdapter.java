/*
 * Grid adapter that shows one image per address. getView reuses the recycled ImageView when there
 * is one and inflates grid_item otherwise, then hands the address to the shared ImageLoader, which
 * fills the view.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbetia.ulife.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 资讯多图的九宫格缩略图适配器，urls 为完整的图片地址
 */
public class MyGridAdapter extends BaseAdapter {

	private String[] urls;
	private LayoutInflater inflater;

	public MyGridAdapter(String[] urls, Context context) {
		this.urls = urls;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array yields zero cells, so getItem and getView are never called with a position.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// The root of the grid_item layout must be an ImageView for this cast to succeed.
			imageView = (ImageView) inflater.inflate(R.layout.grid_item, parent, false);
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(urls[position], imageView);
		return imageView;
	}
}
