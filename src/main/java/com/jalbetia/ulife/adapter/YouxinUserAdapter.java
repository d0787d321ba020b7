/*
 * Binds one row per user, showing an unread-count badge, an avatar and the user name, and forwards
 * taps on the down arrow to a Handler supplied by the owner, which decides what to do with them.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.CommonUtils;

import java.util.List;

/**
 * 用户列表的数据显示
 */
public class YouxinUserAdapter extends CommonAdapter<UserList> {
    private Context context;
    private Handler handler;
	public YouxinUserAdapter(Context context,List<UserList> mDatas, int itemLayoutId,Handler handler) {
		super(context,mDatas, itemLayoutId);
		this.context=context;
		this.handler=handler;
	}
	@Override
	public void convert(ViewHolder helper, final UserList item) {
		// A count of 0 hides the badge; any other value, including a negative one, is shown as
		// text.
		if(item.getNumber()==0){
			helper.getView(R.id.tv_usermsg_num).setVisibility(View.GONE);
		}else {
			helper.setText(R.id.tv_usermsg_num,item.getNumber()+"");
			helper.getView(R.id.tv_usermsg_num).setVisibility(View.VISIBLE);
		}

		ImageView avatar=helper.getView(R.id.iv_youxin_avatar);
		// getHeadImg is treated as a path and appended to the site's fixed address prefix.
		ImageLoader.getInstance().displayImage("http://ulife.example"+item.getHeadImg(),avatar);
		helper.setText(R.id.tv_youxin_name,item.getUserName());

		ImageView iv_down=helper.getView(R.id.iv_down);
		iv_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries everything the receiver needs: what is
				// CommonUtils.CLICK_DOWN, obj is the user id, arg1 is getIsPublish and arg2 is
				// getIsComment, and it is delivered on the handler's thread.
				Message message=new Message();
				message.what= CommonUtils.CLICK_DOWN;
				message.obj=item.getUserId();
				message.arg1=item.getIsPublish();
				message.arg2=item.getIsComment();
				handler.sendMessage(message);
			}
		});
	}
}
