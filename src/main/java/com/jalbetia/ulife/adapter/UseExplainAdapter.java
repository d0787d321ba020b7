/*
 * Binds each entry of the list to a row that shows only the entry's title in the explain title
 * view.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;

import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.List;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.ArrayList;

public class UseExplainAdapter extends CommonAdapter<List> {

	public UseExplainAdapter(Context context, ArrayList<List> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, List item) {
		helper.setText(R.id.tv_explain_title, item.getTitle());
	}

}
