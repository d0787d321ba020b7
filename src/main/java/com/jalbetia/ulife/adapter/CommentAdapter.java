/*
 * Binds each MsgList comment to a list row: the name in the main color, the post time, an optional
 * reply prefix, emoji-parsed content and the avatar. The content is first decoded by FaceStrUtils
 * and then turned into spans by FaceUtils. Tapping another user's avatar sends a CLICK_AVATOR
 * Message to the handler given to the constructor, carrying that user's uid and the publish and
 * comment flags. Tapping your own avatar does nothing.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.SharedUtil;

import java.util.List;

public class CommentAdapter extends CommonAdapter<MsgList> {
	
	private Context context;
	private Handler handler ;

	public CommentAdapter(Context context, List<MsgList> mDatas,
			int itemLayoutId, Handler handler) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void convert(ViewHolder helper, final MsgList item) {
		
		
		TextView tv_comm_name = helper.getView(R.id.tv_comm_name);
		// The name is trimmed, and the span covers the whole trimmed text; "  Li " becomes "Li",
		// colored over 0..2.
		SpannableStringBuilder nameBuilder = new SpannableStringBuilder(item.getUserName().toString().trim());  
		ForegroundColorSpan nameBlueSpan = new ForegroundColorSpan(
				context.getResources().getColor(R.color.app_main_color)); 
		nameBuilder.setSpan(nameBlueSpan, 0, item.getUserName().toString().trim().length(),  
		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_comm_name.setText(nameBuilder);
		//发布时间
		helper.setText(R.id.tv_comm_postime, item.getCommentTime());
		
		//tv_comm_return转发
		TextView tv_comm_return = helper.getView(R.id.tv_comm_return);
		//tv_comm_content内容
		TextView tv_comm_content = helper.getView(R.id.tv_comm_content);
		SpannableString spannableContent = FaceUtils
				.getInstance(context).parseFaceString(
						context, FaceStrUtils.decode(item.getContent()));
		
		//转发内容
		if(item.getPreUserName()!=null && !"1".equals(item.getPreUid())){
			SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.text_comm_return)+item.getPreUserName().toString().trim()+":");  
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.app_main_color)); 
			// Offset 2 skips the first two characters of the prefix; with a two-character prefix
			// and the name "Amy", the span covers 2..5, so only the name is colored and the
			// trailing colon stays plain.
			builder.setSpan(blueSpan, 2, item.getPreUserName().toString().trim().length()+2,  
			                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_comm_return.setText(builder);
		}else{
			// Cleared on purpose, so a reused row does not keep an earlier item's reply line.
			tv_comm_return.setText("");
		}
		//内容
		tv_comm_content.setText(spannableContent);
		
		// The avatar URL is built by putting the fixed host in front of the item's relative image
		// path.
		ImageView iv_comm_avatar = helper.getView(R.id.iv_comm_avatar);
		//头像
		ImageLoader.getInstance().displayImage(
				"http://api.example"+item.getHeadImg(),
				iv_comm_avatar);
		
		//点击头像
		iv_comm_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compared with the stored Uid, which defaults to an empty string when none is
				// saved.
				if(item.getUid().equals(SharedUtil.getString(context, "Uid", ""))){
					//自己的--点击不需要组装数据跳转按钮
				}else{
					Message msg = new Message();
					msg.what = CommonUtils.CLICK_AVATOR;
					msg.obj = item.getUid();
					// Message int slots carry the two flags: arg1 holds the publish flag and arg2
					// holds the comment flag.
					msg.arg1 = item.getIsPublish();
					msg.arg2 = item.getIsComment();
					handler.sendMessage(msg);
				}
			}
		});
	}
}
