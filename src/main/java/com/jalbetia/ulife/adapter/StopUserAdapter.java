/*
 * Binds each UserList row to an avatar from the host plus the head-image path, the user name, and
 * two restriction icons, one for publishing and one for commenting. Each icon is visible only when
 * its flag is 0; any other value hides it.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.List;

public class StopUserAdapter extends CommonAdapter<UserList> {

	public StopUserAdapter(Context context, List<UserList> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, UserList item) {
		
		ImageView avatar = helper.getView(R.id.iv_stop_avatar);
		
		ImageLoader.getInstance().displayImage("http://app-host.example"+item.getHeadImg(), avatar);
		
		helper.setText(R.id.tv_stop_user, item.getUserName());
		
		ImageView stopPublic = helper.getView(R.id.iv_stop_userissue);
		ImageView stopComm = helper.getView(R.id.iv_stop_usercomm);
		
		//0为禁止，1为正常
		if (item.getIsPublish() == 0) {
			stopPublic.setVisibility(View.VISIBLE);
		} else {
			stopPublic.setVisibility(View.GONE);
		}
		// Checked separately from the publish flag, so a row can show both icons, one of them, or
		// neither.
		if (item.getIsComment() == 0) {
			stopComm.setVisibility(View.VISIBLE);
		} else {
			stopComm.setVisibility(View.GONE);
		}
		
	}

}
