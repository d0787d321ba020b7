/*
 * Binds MsgList items to rows through the inherited layout handling, but convert sets no views, so
 * each row shows its layout unchanged.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;

import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.List;

public class CommContentAdapter extends CommonAdapter<MsgList> {
	
	public CommContentAdapter(Context context, List<MsgList> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, MsgList item) {
	}

}
