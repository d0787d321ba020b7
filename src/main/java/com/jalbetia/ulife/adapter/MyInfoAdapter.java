/*
 * Renders the signed-in user's posts as list rows and handles each row's follow and delete taps.
 * convert fills the avatar and name from values stored in SharedUtil, builds the post text with
 * emoticon parsing, and shows images either as one picture or as a 2- or 3-column grid, each
 * opening the image pager. A follow tap flips its icon at once and posts a request with this
 * adapter as the result callback. onResultSuccess then uses curInfoId, set by that tap, to find
 * the post and update its flag and count. Delete taps go to the owning screen's Handler as a
 * message carrying the post id.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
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
import com.jalbetia.ulife.activity.ImagePagerActivity;
import com.jalbetia.ulife.activity.InformationDetailActivity;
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
import com.jalbetia.ulife.view.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

public class MyInfoAdapter extends CommonAdapter<InfoList> implements ResultInterface{

	/**
	 * Used by convert and the result callbacks; imageBrower uses the base class's mContext
	 * instead.
	 */
	private Context context;
	/**
	 * Replaced on every follow tap, so it holds only the latest request's helper.
	 */
	private NetRequestUtil netRequest;
	private Handler handler;
	/**
	 * Post id of the last follow or delete tap, shared by all rows; a success response is applied
	 * to whichever post this names when it arrives.
	 */
	private String curInfoId = "";
	
	public MyInfoAdapter(Context context, List<InfoList> mDatas, int itemLayoutId, Handler handler) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void convert(final ViewHolder helper, final InfoList item) {
		
		ImageView iv_del = (ImageView) helper.getView(R.id.iv_more_del);
		iv_del.setVisibility(View.VISIBLE);
		ImageView avator = (ImageView) helper.getView(R.id.iv_info_avator);
		// Avatar and name come from stored preferences rather than the item, so every row shows
		// the same author; the stored image path is appended to the host.
		ImageLoader.getInstance().displayImage("http://app-host.example" + SharedUtil.getString(context, "Image", ""), avator);
		helper.setText(R.id.tv_info_name, SharedUtil.getString(context, "Name", ""));
		
		TextView tv_info_content = (TextView) helper.getView(R.id.tv_info_content);
		String decode = "";
		// When the stored Type is "2", the area is bracketed, encoded and prefixed to the content
		// so both go through a single decode; otherwise only the content is decoded.
		if ("2".equals(SharedUtil.getString(context, "Type", ""))) {
			String areaStr = FaceStrUtils.encode("【" + item.getArea() + "】");
			decode = FaceStrUtils.decode(areaStr + item.getContent());
		} else {
			decode = FaceStrUtils.decode(item.getContent());
		}
		// Emoticon codes in the decoded text become image spans.
		SpannableString content = FaceUtils.getInstance(context).parseFaceString(context, decode );
		tv_info_content.setText(content);
		helper.setText(R.id.tv_info_postime, item.getPublishTime());
		final TextView tv_info_comm = (TextView) helper.getView(R.id.tv_info_comm);
		tv_info_comm.setText(item.getComment());
		final TextView tv_info_attent = (TextView) helper.getView(R.id.tv_info_attent);
		tv_info_attent.setText(item.getAttention());
		
		// Only 1 counts as followed; any other value gets the unfollowed icon. setBounds is
		// required because setCompoundDrawables draws nothing for a drawable whose bounds are
		// empty.
		if (item.getIsAttention() == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_attent_yes);   
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			tv_info_attent.setCompoundDrawables(drawable,null,null,null);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_attent_no);   
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());   
			tv_info_attent.setCompoundDrawables(drawable,null,null,null); 
		}
		
		final ImageView singlePic = (ImageView) helper.getView(R.id.iv_info_single);
		// Hidden first because row views are reused; it is shown again only for a one-image post.
		singlePic.setVisibility(View.GONE);
		final NoScrollGridView gridView = (NoScrollGridView) helper.getView(R.id.gridView);
		if (item.getImages() != null && item.getImages().size() > 0) {
			
			// Each relative path gets the host prefix; the same array goes to the pager, so a
			// tapped index maps to the right URL.
			final String[] strs = new String[item.getImages().size()];
			for (int i = 0; i < item.getImages().size(); i++) {
				strs[i] = "http://app-host.example"+item.getImages().get(i);
			}
			
			if (item.getImages().size() == 1) {
				singlePic.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(strs[0], singlePic);
				singlePic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(0, strs);
					}
				});
			} else {
				// Two images: the grid is narrowed to 180dp converted to pixels (360px at density
				// 2.0) with 2 columns; three or more: full width with 3 columns.
				if (item.getImages().size() == 2) {
					ViewGroup.LayoutParams params = gridView.getLayoutParams();
					params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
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
				gridView.setAdapter(new MyGridAdapter(strs, context));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						imageBrower(position, strs);
					}
				});
			}
		} else {
			// No images: the grid is hidden, and singlePic was already hidden above.
			gridView.setVisibility(View.GONE);
		}
		
		tv_info_comm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail screen with from set to "comm" and the post id.
				Intent intent = new Intent(context, InformationDetailActivity.class);
				intent.putExtra("from", "comm");
				intent.putExtra("InformationId", item.getInformationId());
				context.startActivity(intent);
			}
		});
		
		tv_info_attent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded so onResultSuccess can find this post among mDatas.
				curInfoId = item.getInformationId();
				// The icon flips at once from the item's current flag, but the item's flag and
				// count change only in onResultSuccess.
				if (item.getIsAttention() == 1) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_attent_no);   
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());   
					tv_info_attent.setCompoundDrawables(drawable,null,null,null);
				} else {
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_attent_yes);   
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
					tv_info_attent.setCompoundDrawables(drawable,null,null,null);
				}
				
				HashMap<String, String> listMap = new HashMap<String, String>();
				listMap.put("InformationId", curInfoId);
				// A flag of 0 sends Type "1" to follow; any other flag sends "0" to unfollow.
				if (item.getIsAttention() == 0) {
					listMap.put("Type", "1");
				} else {
					listMap.put("Type", "0");
				}
				listMap.put("Uid", SharedUtil.getString(context, "Uid", ""));
				netRequest = null;
				netRequest = new NetRequestUtil(context);
				// The response arrives through this adapter's ResultInterface methods.
				netRequest.setResultInterface(MyInfoAdapter.this);
				netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app-host.example/admin.php?c=Api&a=attention", listMap);
				
			}
		});
		
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curInfoId = item.getInformationId();
				// The Handler's owner performs the delete; msg.obj carries the post id as a
				// String.
				Message msg = new Message();
				msg.what = CommonUtils.CLICK_MORE_DEL;
				msg.obj = curInfoId;
				handler.sendMessage(msg);
			}
		});
		
	}

	/**
	 * 启动图片浏览器
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		// Passes all image URLs and the tapped index to the pager.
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
			// A parse error or a non-numeric attention count falls into the catch and shows the
			// generic toast.
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			if (returnData != null && returnData.getRetMsg() != null) {
				// Even on success, a null retMsg is treated as bad data. Code 0 means success; any
				// other code shows the server's message.
				if (returnData.getRetCode() == 0) {
					// Every item whose id equals curInfoId is toggled; e.g. count "5" with flag 1
					// becomes "4" with flag 0, and with flag 0 it becomes "6" with flag 1.
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).getInformationId().equals(curInfoId)) {
							int attentNum = Integer.parseInt(mDatas.get(i).getAttention());
							if (mDatas.get(i).getIsAttention() == 1) {
								mDatas.get(i).setIsAttention(0);
								mDatas.get(i).setAttention((attentNum - 1) + "");
							} else {
								mDatas.get(i).setIsAttention(1);
								mDatas.get(i).setAttention((attentNum + 1)+ "");
							}
						}
					}
					// Redraws so convert rebinds icons and counts from the updated items.
					notifyDataSetChanged();
					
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

	@Override
	public void onResultFail(String string) {
	}

	@Override
	public void onResultCancelled() {
	}

}
