/*
 * Shows the photos picked for a post followed by one trailing add cell, which is why getCount is
 * the list size plus one. Photos flagged old load from the server and others from local files, and
 * each has a delete icon that removes it from the list. The add cell opens PhotoSelectorActivity
 * for a result with the current list and a limit of 9, and is hidden once 9 are chosen. getView
 * does all binding itself, so convert is left empty.
 */
package com.jalbetia.ulife.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.model.ViewHolder;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.Serializable;
import java.util.List;

public class MyGridViewAdapter extends CommonAdapter<PhotoModel> {
	private Context mContext;
	/**
	 * Request code under which the selector's result returns to the hosting Activity.
	 */
	public static final int SELECT_PHOTO_INTENT = 1;

	public MyGridViewAdapter(Context context, List<PhotoModel> list,
			int itemLayoutId) {
		super(context, list, itemLayoutId);
		// Holds the caller's own list, so deletions here change that list too.
		mDatas = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas.size() + 1;
	}

	@Override
	public void convert(ViewHolder helper, PhotoModel item) {

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder helper = getViewHolder(position, convertView, parent);
		final ImageView picIBtn = (ImageView) helper.getView(R.id.pic);
		ImageView iv_del_pic = (ImageView) helper.getView(R.id.iv_del_pic);
		// position equal to the list size is the add cell; with 3 photos, positions 0 to 2 are
		// photos and 3 is the add cell.
		if (position != mDatas.size()) {
			if (mDatas.get(helper.getPosition()).getIsOld() == 1) {

				ImageLoader.getInstance().displayImage(
						"http://app.example"
								+ mDatas.get(helper.getPosition())
										.getOriginalPath(), picIBtn);
			} else {
				ImageLoader.getInstance().displayImage(
						"file://"
								+ mDatas.get(helper.getPosition())
										.getOriginalPath(), picIBtn);
			}
			picIBtn.setVisibility(View.VISIBLE);
			// Cleared because a recycled view may previously have been the add cell with its click
			// listener.
			picIBtn.setOnClickListener(null);
			picIBtn.setClickable(false);
			iv_del_pic.setVisibility(View.VISIBLE);
			iv_del_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes by the position the holder was last bound with, then redraws so the
					// add cell moves up.
					mDatas.remove(helper.getPosition());
					MyGridViewAdapter.this.notifyDataSetChanged();
				}
			});

		} else {

			ImageLoader.getInstance().displayImage("drawable://2130837583",
					picIBtn);
			// At 9 photos the add cell disappears, matching the key_max of 9 passed to the
			// selector.
			if (mDatas.size() >= 9) {
				picIBtn.setVisibility(View.GONE);
			} else {
				picIBtn.setVisibility(View.VISIBLE);
				picIBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mContext is cast to Activity, so this adapter must be created with an
						// Activity context.
						Intent intent = new Intent(mContext,
								PhotoSelectorActivity.class);
						Bundle bundle = new Bundle();
						// The current list is passed so the selector can show what is already
						// picked; the cast needs a Serializable list implementation.
						bundle.putSerializable("already_select",
								(Serializable) mDatas);
						intent.putExtra("key_max", 9);
						intent.putExtra("from", "MultiPhotoSelector");
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtras(bundle);
						((Activity) mContext).startActivityForResult(intent,
								SELECT_PHOTO_INTENT);
					}
				});
			}
			iv_del_pic.setVisibility(View.GONE);
		}
		return helper.getConvertView();
	}

}
