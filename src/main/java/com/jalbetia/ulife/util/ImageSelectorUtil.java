/*
 * Connects a GridView of picked image paths to the multi-image selector screen. initSelectPic
 * installs an adapter whose click listener calls setPicture, and setPicture starts the selector
 * with request code 20. The host then passes its activity result to result, which swaps in the
 * returned path list and refreshes the grid. The path list is the state shared by these steps, and
 * initSelectPic must run before result because result uses the adapter that initSelectPic creates.
 */
package com.jalbetia.ulife.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.jalbetia.ulife.adapter.IssueActivityGridViewAdapter;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImageSelectorUtil {
	Activity activity;
	Fragment fragment;
	GridView gridView;
	Runnable runnable;
	private ArrayList<String> mImagePathList = new ArrayList<String>();
	private IssueActivityGridViewAdapter adapter;
	private StringBuffer imgs = new StringBuffer();
	String goods_id;

	public ImageSelectorUtil(Activity activity, Fragment fragment,
			GridView gridView, Runnable runnable) {
		this.activity = activity;
		this.fragment = fragment;
		this.gridView = gridView;
		this.runnable = runnable;

	}

	public ImageSelectorUtil(Activity activity, GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
	}

	public ArrayList<String> getmImagePathList() {
		return mImagePathList;
	}

	/**
	 * 初始化图片选择器
	 */
	public void initSelectPic() {
		// Each call makes a fresh list and gives this same reference to the adapter; result later
		// hands the adapter a replacement list through setViewList.
		mImagePathList = new ArrayList<String>();
		adapter = new IssueActivityGridViewAdapter(
				activity,mImagePathList,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setPicture();
					}
				});
		// The cap of 9 matches the max_select_count that setPicture passes to the selector.
		adapter.setMaxSize(9);
		gridView.setAdapter(adapter);
	}

	/* 选择图片 */
	public void setPicture() {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 9);
		// 设置模式
		intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
		 // 默认选择
        intent.putStringArrayListExtra("default_list", mImagePathList);
        // The selector is started from the activity, so its result arrives in that activity's
        // onActivityResult, which must forward it to result; 20 is the request code that result
        // checks for.
        activity.startActivityForResult(intent, 20);
	}

	/* 上传图片 */
	public void uploadImgs() {
		if(mImagePathList.size()==0)
		{
			// This only warns when no image has been picked.
			LogUtil.toastMsg(activity, "必须上传至少一张商品图");
		}
		
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	// 设置返回图片结果
	public boolean result(int requestCode, int resultCode, Intent data) {
		// Only the selector's request code together with RESULT_OK is handled; a cancelled pick
		// returns false and leaves the current list and grid unchanged.
		if (requestCode == 20 && Activity.RESULT_OK == resultCode) {
			mImagePathList = data
					.getStringArrayListExtra("select_result");
			adapter.setViewList(mImagePathList);
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	public String getImgs() {
		return imgs.toString();
	}
	
}
