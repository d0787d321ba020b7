/*
 * Binds each InfoList post to a list row: author name, emoticon-decoded text, publish time,
 * comment and attention counts, avatar and images. It also shows mute badges for a "Type" of "1"
 * and a delete icon on the user's own posts. Avatar and delete taps become Messages to the
 * caller's Handler. Image taps open ImagePagerActivity, and a comment tap opens the detail screen
 * or a dialog, depending on the stored "CanComment" flag. An attention tap flips the icon and
 * posts a request with this adapter as its ResultInterface, so onResultSuccess uses curInfoId from
 * the last tap to update the matching item and redraw.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.CancelLoginActivity;
import com.jalbetia.ulife.activity.ImagePagerActivity;
import com.jalbetia.ulife.activity.InformationDetailActivity;
import com.jalbetia.ulife.activity.MainActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.InfoList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

public class InformationAdapter extends CommonAdapter<InfoList> implements
		ResultInterface {

	/**
	 * Replaced by a new instance on every attention tap.
	 */
	private NetRequestUtil netRequest;
	/**
	 * Id of the post whose attention or delete icon was tapped last; onResultSuccess matches items
	 * against whatever this holds when the reply arrives, so a reply to an earlier tap is applied
	 * to the post tapped most recently.
	 */
	private String curInfoId = "";
	private Context context;
	/**
	 * Receives CLICK_AVATOR and CLICK_MORE_DEL messages built in the click listeners below.
	 */
	private Handler handler;

	public InformationAdapter(Context context, List<InfoList> mDatas,
			int itemLayoutId, Handler handler) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void convert(ViewHolder helper, final InfoList item) {

		// 根据isPublish字段来判断是否禁言
		// 根据isComment字段来判断是否禁止评论
		// 1 没有禁言或着禁止评论  0 禁言或者禁止评论
		if ("1".equals(SharedUtil.getString(context, "Type", ""))) {
			if (item.getIsPublish() == 1) {
				helper.getView(R.id.iv_stop_issue).setVisibility(View.GONE);
			} else {
				helper.getView(R.id.iv_stop_issue).setVisibility(View.VISIBLE);
			}
			if (item.getIsComment() == 1) {
				helper.getView(R.id.iv_stop_comm).setVisibility(View.GONE);
			} else {
				helper.getView(R.id.iv_stop_comm).setVisibility(View.VISIBLE);
			}
		}

		ImageView iv_del = (ImageView) helper.getView(R.id.iv_more_del);
		// getUid() must be non-null because equals is called on it; an empty stored "Uid" matches
		// only a post whose uid is also empty.
		if (item.getUid().equals(SharedUtil.getString(context, "Uid", ""))) {
			iv_del.setVisibility(View.VISIBLE);
		} else {
			iv_del.setVisibility(View.GONE);
		}

		final ImageView singlePic = (ImageView) helper
				.getView(R.id.iv_info_single);
		// Hidden up front so a recycled row that showed one image does not keep it; the image
		// branch below shows it again only for exactly one image.
		singlePic.setVisibility(View.GONE);

		final NoScrollGridView gridView = (NoScrollGridView) helper
				.getView(R.id.gridView);
		ImageView avator = (ImageView) helper.getView(R.id.iv_info_avator);
		helper.setText(R.id.tv_info_name, item.getUserName());
		TextView tv_info_content = (TextView) helper
				.getView(R.id.tv_info_content);

		// Content is stored encoded, so it is decoded first and then parseFaceString turns
		// emoticon codes into image spans.
		String hexStr = FaceStrUtils.decode(item.getContent());

		SpannableString spannableContent = FaceUtils.getInstance(context)
				.parseFaceString(context, hexStr);
		tv_info_content.setText(spannableContent);
		helper.setText(R.id.tv_info_postime, item.getPublishTime());

		TextView tv_info_comm = (TextView) helper.getView(R.id.tv_info_comm);
		tv_info_comm.setText(item.getComment());
		final TextView tv_info_attent = (TextView) helper
				.getView(R.id.tv_info_attent);
		tv_info_attent.setText(item.getAttention());
		// isAttention 1 means the user already follows this post and gets the red-orange icon; any
		// other value gets the grey one, so recycled rows are always repainted.
		if (item.getIsAttention() == 1) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_attent_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_info_attent.setCompoundDrawables(drawable, null, null, null);
			tv_info_attent.setTextColor(context.getResources().getColor(
					R.color.text_red_oranger));
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_attent_no);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_info_attent.setCompoundDrawables(drawable, null, null, null);
			tv_info_attent.setTextColor(context.getResources().getColor(
					R.color.text_hint_color));
		}
		// 设置头像
		ImageLoader.getInstance().displayImage(
				"http://app.example" + item.getHeadImg(), avator);

		// 处理评论
		tv_info_comm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否禁止评论
				if (SharedUtil.getInt(context, "CanComment", 1) == 1) {
					Intent intent = new Intent(context,
							InformationDetailActivity.class);
					intent.putExtra("from", "comm");
					intent.putExtra("InformationId", item.getInformationId());
					context.startActivity(intent);
				} else {
					CommonDialog.Builder builder = new CommonDialog.Builder(
							context);
					builder.setMessage(context
							.getString(R.string.dialog_msg_stop_comment));
					builder.setNegativeButton(
							context.getString(R.string.dialog_i_know),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
					builder.hintLine();
				}

			}
		});

		// 处理关注/取消关注
		tv_info_attent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Kept in the field so onResultSuccess can find this item when the reply comes
				// back.
				curInfoId = item.getInformationId();

				// 修改 按钮状态
				if (item.getIsAttention() == 1) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.icon_attent_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_info_attent.setCompoundDrawables(drawable, null, null,
							null);
					tv_info_attent.setTextColor(context.getResources().getColor(
							R.color.text_hint_color));
				} else {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.icon_attent_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_info_attent.setCompoundDrawables(drawable, null, null,
							null);
					tv_info_attent.setTextColor(context.getResources().getColor(
							R.color.text_red_oranger));
				}

				// 发送网络请求
				HashMap<String, String> listMap = new HashMap<String, String>();

				listMap.put("InformationId", curInfoId);
				// Type asks for the opposite of the current state: "1" when the item is not
				// followed (isAttention 0), "0" otherwise.
				if (item.getIsAttention() == 0) {
					listMap.put("Type", "1");
				} else {
					listMap.put("Type", "0");
				}
				listMap.put("Uid", SharedUtil.getString(context, "Uid", ""));
				netRequest = null;
				netRequest = new NetRequestUtil(context);
				// The reply is delivered to this adapter's onResultSuccess.
				netRequest.setResultInterface(InformationAdapter.this);
				netRequest
						.requestParams(HttpRequest.HttpMethod.POST,
								"https://app.example/admin.php?c=Api&a=attention",
								listMap);
			}
		});

		// 处理头像点击事件
		avator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping your own avatar does nothing; for others, arg1 and arg2 carry the
				// author's publish and comment flags to the handler.
				if (!item.getUid().equals(
						SharedUtil.getString(context, "Uid", ""))) {
					Message message = new Message();
					message.what = CommonUtils.CLICK_AVATOR;
					message.obj = item.getUid();
					message.arg1 = item.getIsPublish();
					message.arg2 = item.getIsComment();
					handler.sendMessage(message);
				}
			}
		});

		// A null or empty image list hides the grid; singlePic was already hidden above.
		if (item.getImages() != null && item.getImages().size() > 0) {

			String[] imageUrls = new String[item.getImages().size()];

			for (int i = 0; i < item.getImages().size(); i++) {
				// Relative image paths are prefixed with the server base; finalUrls is the same
				// array, held in a final variable for the listeners.
				imageUrls[i] = "http://app.example"
						+ item.getImages().get(i);
			}
			final String[] finalUrls = imageUrls;

			// One image uses the single ImageView; two use a 180dp-wide grid with 2 columns; three
			// or more use a full-width grid with 3 columns, so 4 images give two rows of up to 3.
			if (item.getImages().size() == 1) { // 只有一张
				singlePic.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(imageUrls[0], singlePic);
				singlePic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						imageBrower(0, finalUrls);
					}
				});

			} else {
				if (item.getImages().size() == 2) {
					// The width is set in both branches because a recycled row keeps the
					// LayoutParams from its last binding.
					ViewGroup.LayoutParams params = gridView.getLayoutParams();
					params.width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 180, context
									.getResources().getDisplayMetrics());
					gridView.setLayoutParams(params);
					gridView.setNumColumns(2);
				} else {
					ViewGroup.LayoutParams params = gridView.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(3);
				}
				singlePic.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new MyGridAdapter(imageUrls, context));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						imageBrower(position, finalUrls);
					}

				});
			}
		} else {
			gridView.setVisibility(View.GONE);
		}
		// The listener is set on every row, but the icon is visible only on the user's own posts.
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				curInfoId = item.getInformationId();

				Message message = new Message();
				message.what = CommonUtils.CLICK_MORE_DEL;
				message.obj = curInfoId;
				handler.sendMessage(message);

			}
		});

	}

	/**
	 * Opens the pager at the tapped index with the full URL array, so the user can swipe through
	 * all of the post's images.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "关注/取消关注：" + result);

		Gson gson = new Gson();

		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A reply whose RetMsg is null is treated as malformed even when its code is 0.
			if (null != returnData && null != returnData.getRetMsg()) {
				if (returnData.getRetCode() == 0) {
					// 刷新数据
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).getInformationId().equals(curInfoId)) {
							int attentNum = Integer.parseInt(mDatas.get(i)
									.getAttention());
							if (mDatas.get(i).getIsAttention() == 1) {
								mDatas.get(i).setIsAttention(0);
								mDatas.get(i).setAttention(
										"" + (attentNum - 1));
							} else {
								mDatas.get(i).setIsAttention(1);
								mDatas.get(i).setAttention(
										"" + (attentNum + 1));
							}
						}
					}
					this.notifyDataSetChanged();
				} else if (returnData.getRetCode() == 3) {
					MyUtils.toastMsg(context,
							context.getString(R.string.toast_use_dongjie));
					// Clears the login flag and resets both permission flags to 1, then finishes
					// the main activity through its static reference and opens
					// CancelLoginActivity.
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context, "CanComment", 1);
					SharedUtil.putInt(context, "CanPublish", 1);
					Intent intent = new Intent(context,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					context.startActivity(intent);
				} else if (returnData.getRetCode() == 4) {
					MyUtils.toastMsg(context,
							context.getString(R.string.toast_use_null));
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context, "CanComment", 1);
					SharedUtil.putInt(context, "CanPublish", 1);
					Intent intent = new Intent(context,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					context.startActivity(intent);
				} else {
					MyUtils.toastMsg(context, returnData.getRetMsg());
				}
			} else {
				MyUtils.toastMsg(context, "返回数据异常，请稍后再试");
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(context, "返回数据异常，请稍后再试");
		}

	}

	/**
	 * Failures are ignored, so an icon flipped on tap keeps its new look until the row is next
	 * bound from the unchanged item.
	 */
	@Override
	public void onResultFail(String result) {

	}

	@Override
	public void onResultCancelled() {

	}

}
