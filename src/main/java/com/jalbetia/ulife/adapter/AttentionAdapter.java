/*
 * Fills each row with a MsgList user's name and an avatar loaded through the shared Universal
 * Image Loader instance.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.List;

public class AttentionAdapter extends CommonAdapter<MsgList> {
	
	public AttentionAdapter(Context context, List<MsgList> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, MsgList item) {
		helper.setText(R.id.tv_attent_name, item.getUserName());
		// The avatar URL is the fixed API host followed directly by getHeadImg, so that value must
		// be a path that fits right after the host.
		ImageView iv_attent_avatar = helper.getView(R.id.iv_attent_avatar);
		//头像
		ImageLoader.getInstance().displayImage(
				"http://api.example"+item.getHeadImg(),
				iv_attent_avatar);
	}

}
