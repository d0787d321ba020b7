/*
 * Shows a grid of image thumbnails from a list of local paths or URLs, followed by an optional
 * trailing "add" cell. getCount decides whether the add cell exists, based on maxSize. getView
 * draws either the add cell, wired to the caller's listener, or a picture whose delete button or
 * long press removes its string and refreshes the grid. The list is kept by reference, so removals
 * change the caller's list.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;

import java.util.ArrayList;
import java.util.List;

public class IssueActivityGridViewAdapter extends BaseAdapter {
	private List<String> viewList;
	private View.OnClickListener mEndOnClickListener;
	private Context mContext;
	private int maxSize = 0;

	public IssueActivityGridViewAdapter(Context context, List<String> list,
			View.OnClickListener endOnClickListener) {
		mContext = context;
		viewList = list;
		mEndOnClickListener = endOnClickListener;
	}

	@Override
	public int getCount() {
		if (viewList == null) {
			viewList = new ArrayList<String>();
		}
		// A maxSize of zero or less means no cap, so the add cell always shows. With maxSize 9,
		// eight images give a count of 9 including the add cell, and nine images give 9 with no
		// add cell.
		return maxSize <= 0 ? viewList.size() + 1
				: (maxSize > viewList.size() ? viewList.size() + 1 : viewList
						.size());
	}

	@Override
	public Object getItem(int position) {
		return viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View picView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_issue_photo_item_pic, null);
		ImageView picIBtn = (ImageView) picView.findViewById(R.id.pic);
		ImageView delBtn = (ImageView) picView.findViewById(R.id.iv_delete);
		// This position exists only when getCount added the extra add cell.
		if (position == viewList.size()) {
			picIBtn.setImageResource(R.drawable.addpic);
			picIBtn.setOnClickListener(mEndOnClickListener);
			picIBtn.setOnLongClickListener(null);
			delBtn.setVisibility(View.GONE);
		} else {
			if (viewList.get(position).indexOf("http://") == -1){
				ImageLoader.getInstance().displayImage("file://" + viewList.get(position), picIBtn);
			} else {
				ImageLoader.getInstance().displayImage(viewList.get(position), picIBtn);
			}
			
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The removal uses the position captured when this cell was bound, and
					// notifyDataSetChanged rebinds every cell so that later positions shift down.
					viewList.remove(position);
					IssueActivityGridViewAdapter.this.notifyDataSetChanged();
				}
			});
			picIBtn.setOnClickListener(null);

			picIBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					viewList.remove(position);
					IssueActivityGridViewAdapter.this.notifyDataSetChanged();
					return true;
				}
			});
		}
		return picView;
	}

	public void setViewList(List<String> viewList) {
		// The grid is not refreshed here, so callers must call notifyDataSetChanged afterwards.
		this.viewList = viewList;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

}
