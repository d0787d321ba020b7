/*
 * Renders a list of cooperation-info posts as rows and sends the row buttons' actions to a server.
 * What convert shows depends on where it runs. Inside CooperInfoActivity it uses the row author,
 * and that activity's type picks between published and pending buttons. Anywhere else it uses the
 * stored user's name and avatar and offers delete and edit. Each confirmed action stores the item
 * id in curInfoId and a request code in connType, then sends a POST. onResultSuccess later reads
 * both fields to decide whether to drop the item from mDatas or show a toast. Images show as one
 * picture or as a grid.
 */
package com.jalbetia.ulife.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.AlterInfoActivity;
import com.jalbetia.ulife.activity.CancelLoginActivity;
import com.jalbetia.ulife.activity.CooperInfoActivity;
import com.jalbetia.ulife.activity.ImagePagerActivity;
import com.jalbetia.ulife.activity.MainActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.NoScrollGridView;
import com.jalbetia.ulife.view.SlidingMenu2;

import java.util.HashMap;
import java.util.List;

public class CooperInfoAdapter extends CommonAdapter<MsgList> implements
		TypedResultInterface {

	/**
	 * The same list object given to the superclass; onResultSuccess removes items from it and then
	 * hands it back through setDatas.
	 */
	private List<MsgList> mDatas;
	private NetRequestUtil netRequest;
	/**
	 * Id of the item whose request was sent last; onResultSuccess matches rows against it, so only
	 * one pending result can be told apart at a time.
	 */
	private String curInfoId; //当前资讯的ID
	/**
	 * Request code read by onResultSuccess: 1 deletes a pending post, 2 cancels a cooperation, 3
	 * publishes and 4 deletes an expired post.
	 */
	private int connType = 1;

	private Context context;

	/**
	 * Keeps its own reference to the context so the activity checks and casts in convert can use
	 * it.
	 */
	public CooperInfoAdapter(Context cxt, List<MsgList> list, int layoutId) {
		super(cxt, list, layoutId);
		context = cxt;
		mDatas = list;
	}

	@Override
	public void convert(final ViewHolder helper, final MsgList item) {
		// Rows are reused, so each visible part is set again here for every item; that is why the
		// single picture is hidden first and shown again below only when needed.
		helper.setText(R.id.time, item.getAddTime()); // 设置时间
		Button btn_left = helper.getView(R.id.btn_left);
		Button btn_right = helper.getView(R.id.btn_right);
		TextView content = helper.getView(R.id.content);
		final ImageView singlePic = helper.getView(R.id.iv_info_single);
		singlePic.setVisibility(View.GONE);
		ImageView avator = helper.getView(R.id.avator);
		// The area is wrapped in 【】 and passed through FaceStrUtils.encode, placed before the post
		// text, and the joined string goes through FaceStrUtils.decode before face parsing.
		String areaStr = FaceStrUtils.encode("【" + item.getArea() + "】");
		String hexStr = FaceStrUtils.decode(areaStr + item.getInfoContent());
		content.setText(FaceUtils.getInstance(context).parseFaceString(
				context, hexStr)); // 设置内容
		if (context instanceof CooperInfoActivity) {
			// Type "2" is the published list. The left button is always hidden here, and the right
			// button appears only as a delete button on items whose status equals the expired
			// string.
			if ("2".equals(((CooperInfoActivity) context).type)) {
				// 合作已失效状态
				if ("合作已失效".equals(item.getStatus())) {
					helper.getView(R.id.tv_cooper_not).setVisibility(
							View.VISIBLE);
					btn_right.setText(context.getString(R.string.text_btn_del));
					btn_right.setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.tv_cooper_not).setVisibility(View.GONE);
					btn_right.setVisibility(View.GONE);
				}
				// 已发布状态
				btn_left.setVisibility(View.GONE);
			} else {
				helper.getView(R.id.tv_cooper_not).setVisibility(View.GONE);
				// 待发布状态
				btn_left.setVisibility(View.VISIBLE);
				btn_right
						.setText(context.getString(R.string.text_issue));
			}
			// Avatar path from the item joined to the fixed host prefix.
			ImageLoader.getInstance().displayImage(
					"http://app.example" + item.getHeadImg(), avator);
			helper.setText(R.id.name, item.getUserName());

			btn_left.setText(context.getString(R.string.text_cooper_cancle));
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(context
							.getString(R.string.dialog_cooper_cancle));
					// In every dialog in this class the cancel label sits on the positive button
					// and the confirm label on the negative one, so each request runs from the
					// negative button's listener.
					builder.setPositiveButton(
							context.getString(R.string.dialog_cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.setNegativeButton(
							context.getString(R.string.dialog_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消合作接口
									curInfoId = item.getInformationId();
									// Set before the request so onResultSuccess takes the cancel
									// branch, which removes the matching row.
									connType = 2;
									HashMap<String, String> listMap = new HashMap<String, String>();
									listMap.put("InformationId",
											item.getInformationId());
									// Cancel and publish send the current city id as AreaId, read
									// from shared preferences with an empty default; the delete
									// calls send Type instead.
									listMap.put(
											"AreaId",
											SharedUtil
													.getString(context,
															"currentCityId",
															""));
									listMap.put("Uid", SharedUtil.getString(
											context, "Uid", ""));
									netRequest = new NetRequestUtil(context);
									// Each request gets a new NetRequestUtil whose result goes
									// back to this adapter, carrying the code set just above.
									netRequest.setResultInterface(new TypedResult(CooperInfoAdapter.this, connType));
									netRequest
											.requestParams(
													HttpRequest.HttpMethod.POST,
													"https://app.example/admin.php?c=Api&a=cancelCooperate",
													listMap);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type is read again at click time, not when the row was bound.
					if ("2".equals(((CooperInfoActivity) context).type)) {
						CommonDialog.Builder builder = new CommonDialog.Builder(
								context);
						builder.setMessage(context
								.getString(R.string.dialog_cooper_del));
						builder.setPositiveButton(
								context.getString(R.string.dialog_cancle),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setNegativeButton(
								context.getString(R.string.dialog_sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// 删除失效资讯接口
										curInfoId = item.getInformationId();
										connType = 4;
										HashMap<String, String> listMap = new HashMap<String, String>();
										listMap.put("InformationId",
												item.getInformationId());
										// Type "1" marks the delete of an expired post; the
										// pending-post delete below sends "2" to the same
										// endpoint.
										listMap.put("Type", "1");
										listMap.put("Uid", SharedUtil
												.getString(context,
														"Uid", ""));
										netRequest = new NetRequestUtil(context);
										netRequest
												.setResultInterface(new TypedResult(CooperInfoAdapter.this, connType));
										netRequest.requestParams(
												HttpRequest.HttpMethod.POST,
												"https://app.example/admin.php?c=Api&a=deleteInformation",
												listMap);
									}
								});
						CommonDialog dialog = builder.create();
						dialog.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage(context
								.getString(R.string.dialog_cooper_issue));
						builder.setPositiveButton(
								context.getString(R.string.dialog_cancle),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.setNegativeButton(
								context.getString(R.string.dialog_sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 发布合作资讯接口
										curInfoId = item.getInformationId();
										// Publishing leaves the list alone; on success only a
										// toast is shown.
										connType = 3;
										HashMap<String, String> listMap = new HashMap<String, String>();
										listMap.put("InformationId",
												item.getInformationId());
										listMap.put(
												"AreaId",
												SharedUtil
														.getString(
																context,
																"currentCityId",
																""));
										listMap.put("Uid", SharedUtil
												.getString(context,
														"Uid", ""));
										netRequest = new NetRequestUtil(context);
										netRequest
												.setResultInterface(new TypedResult(CooperInfoAdapter.this, connType));
										netRequest
												.requestParams(
														HttpRequest.HttpMethod.POST,
														"https://app.example/admin.php?c=Api&a=copublish",
														listMap);
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});

			SlidingMenu2 sliding_menu2 = helper.getView(R.id.sliding_menu2);
			// Restores each row's open or closed slide state from the item, because a reused view
			// may still hold the previous row's state.
			if (item.isOpen()) {
				sliding_menu2.openMenu();
			} else {
				sliding_menu2.closeMenu();
			}
		} else {
			// Outside CooperInfoActivity, name and avatar come from the stored "Name" and "Image"
			// preferences instead of the item. In this branch the button labels and tv_cooper_not
			// are not set.
			helper.getView(R.id.tv_issue_ing).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					"http://app.example"
							+ SharedUtil.getString(context,
									"Image", ""), avator);
			helper.setText(R.id.name,
					SharedUtil.getString(context, "Name", ""));

			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// curInfoId is set when the dialog opens, so a later confirm uses whatever id
					// was stored last.
					curInfoId = item.getInformationId();
					CommonDialog.Builder builder = new CommonDialog.Builder(
							context);
					builder.setMessage(context
							.getString(R.string.dialog_cooper_del2));
					builder.setPositiveButton(
							context.getString(R.string.dialog_cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							context.getString(R.string.dialog_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 删除待发布资讯接口
									connType = 1;
									HashMap<String, String> listMap = new HashMap<String, String>();
									listMap.put("InformationId",
											item.getInformationId());
									// Pending-post delete: code 1 with Type "2".
									listMap.put("Type", "2");
									listMap.put("Uid", SharedUtil.getString(
											context, "Uid", ""));
									netRequest = new NetRequestUtil(context);
									netRequest
											.setResultInterface(new TypedResult(CooperInfoAdapter.this, connType));
									netRequest
											.requestParams(
													HttpRequest.HttpMethod.POST,
													"https://app.example/admin.php?c=Api&a=deleteInformation",
													listMap);
								}
							});
					CommonDialog dialog = builder.create();
					dialog.show();
				}
			});

			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit opens AlterInfoActivity with the post id as "infoId"; no network call
					// is made here.
					Intent intent = new Intent(context,
							AlterInfoActivity.class);
					intent.putExtra("infoId", item.getInformationId());
					context.startActivity(intent);
				}
			});
		}

		// 处理资讯图片
		NoScrollGridView gridView = helper.getView(R.id.gridView);
		// Every relative image path gets the host prefix. A list that is null or empty hides the
		// grid; in that case singlePic stays hidden from the reset at the top.
		if (item.getImages() != null && item.getImages().size() > 0) {
			String[] strs = new String[item.getImages().size()];
			for (int i = 0; i < item.getImages().size(); i++) {
				strs[i] = "http://app.example" + item.getImages().get(i);
			}
			final String[] finalStrs = strs;
			// One image uses the large single view. Tapping it opens the viewer at index 0 with
			// the one-entry URL array.
			if (item.getImages().size() == 1) {
				// 显示单张图片
				singlePic.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(strs[0], singlePic);
				singlePic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imageBrower(0, finalStrs);
					}
				});
			} else {
				// Two images use a 2-column grid fixed at 190dp converted to pixels, e.g. 570px at
				// a density of 3.0. Three or more use the full width with 3 columns, so 5 images
				// fill one full row and a second row of 2.
				if (item.getImages().size() == 2) {
					ViewGroup.LayoutParams params = gridView
							.getLayoutParams();
					params.width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 190, context
									.getResources().getDisplayMetrics());
					gridView.setLayoutParams(params);
					gridView.setNumColumns(2);
				} else {
					ViewGroup.LayoutParams params = gridView
							.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(3);
				}
				singlePic.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new MyGridAdapter(strs, context));
				// The grid position maps straight to an index in finalStrs, which holds the same
				// URLs as the grid adapter.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						imageBrower(position, finalStrs);
					}
				});
			}
		} else {
			gridView.setVisibility(View.GONE);
		}

		final ImageView iv_sel = helper.getView(R.id.iv_sel);
		// The tick icon is taken from the item's selection flag each time the row is bound.
		if (item.isSel()) {
			iv_sel.setImageResource(R.mipmap.icon_yes);
		} else {
			iv_sel.setImageResource(R.mipmap.icon_no);
		}
		iv_sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch reads the flag from the captured item, while the write goes through
				// the holder's current position in mDatas. The icon is changed directly, so the
				// list is not refreshed.
				if (item.isSel()) {
					iv_sel.setImageResource(R.mipmap.icon_no);
					mDatas.get(helper.getPosition()).setIsSel(false);
				} else {
					iv_sel.setImageResource(R.mipmap.icon_yes);
					mDatas.get(helper.getPosition()).setIsSel(true);
				}
			}
		});
	}

	// 查看大图
	private void imageBrower(int position, String[] urls) {
		// Opens the full-screen pager with every URL of the post and the tapped index as the start
		// page.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	@Override
	public void setConnType(int connType) {
		// Replaces the code that onResultSuccess reads to choose its branch.
		this.connType = connType;
	}

	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		ReturnData returnData = null;
		try {
			returnData = gson.fromJson(result, ReturnData.class);
			// A null parse result or a null retMsg counts as a bad response and shows the generic
			// error toast, even when retCode is 0.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					// Code 1 deletes a pending post: any row whose id equals curInfoId is removed,
					// the list is re-set, the view refreshed and a toast shown. With no match
					// nothing changes.
					if (connType == 1) {
						// 删除待发布资讯
						LogUtil.e("onResultSuccess", "删除待发布资讯：" + result);
						for (int i = 0; i < mDatas.size(); i++) {
							if (mDatas.get(i).getInformationId()
									.equals(curInfoId)) {
								mDatas.remove(i);
								setDatas(mDatas);
								notifyDataSetChanged();
								MyUtils.toastMsg(
										context,
										context.getString(R.string.toast_del_suc));
							}
						}
					} else if (connType == 2) {
						// 取消合作资讯
						LogUtil.e("onResultSuccess", "取消合作资讯：" + result);
						// Code 2 cancels a cooperation: the row is removed the same way as for
						// deletes, with the cancel toast.
						for (int i = 0; i < mDatas.size(); i++) {
							if (mDatas.get(i).getInformationId()
									.equals(curInfoId)) {
								mDatas.remove(i);
								setDatas(mDatas);
								notifyDataSetChanged();
								MyUtils.toastMsg(
										context,
										context.getString(R.string.toast_cooper_cancle));
							}
						}
					} else if (connType == 3) {
						// 发布合作资讯
						LogUtil.e("onResultSuccess", "发布合作资讯：" + result);
						MyUtils.toastMsg(context,
								context.getString(R.string.toast_cooper_suc));
					} else if (connType == 4) {
						// 删除失效资讯
						LogUtil.e("onResultSuccess", "删除失效资讯：" + result);
						// Code 4 deletes an expired post: the row is removed the same way as for
						// code 1.
						for (int i = 0; i < mDatas.size(); i++) {
							if (mDatas.get(i).getInformationId()
									.equals(curInfoId)) {
								mDatas.remove(i);
								setDatas(mDatas);
								notifyDataSetChanged();
								MyUtils.toastMsg(
										context,
										context.getString(R.string.toast_del_suc));
							}
						}
					}
				} else if (returnData.getRetCode() == 3) {
					// 账号被冻结
					MyUtils.toastMsg(context, 
							context.getString(R.string.toast_use_dongjie));
					// retCode 3 is a frozen account. It clears the login flag, sets CanComment and
					// CanPublish to 1, and finishes the activities held in the static MainActivity
					// and CooperInfoActivity fields around starting CancelLoginActivity.
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context, "CanComment", 1);
					SharedUtil.putInt(context, "CanPublish", 1);
					Intent intent = new Intent(context,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					context.startActivity(intent);
					CooperInfoActivity.cooperInfoActivity.finish();
				} else if (returnData.getRetCode() == 4) {
					// 账号不存在
					MyUtils.toastMsg(
							context,
							context.getString(R.string.toast_use_null));
					// retCode 4 is a missing account and gets the same logout sequence as code 3,
					// with a different toast.
					SharedUtil.putBoolean(context, "isLogin", false);
					SharedUtil.putInt(context, "CanComment",
							1);
					SharedUtil.putInt(context, "CanPublish",
							1);
					Intent intent = new Intent(context,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					context.startActivity(intent);
					CooperInfoActivity.cooperInfoActivity.finish();
				} else {
					// Any other code shows the server's own message.
					MyUtils.toastMsg(context,
							returnData.getRetMsg());
				}
			} else {
				MyUtils.toastMsg(context, "返回数据异常，请稍后再试");
			}
		} catch (Exception e) {
			// JSON parse errors and any exception thrown in the branches above end here, with the
			// same generic toast as a bad response.
			e.printStackTrace();
			MyUtils.toastMsg(context, "返回数据异常，请稍后再试");
		}

	}

	@Override
	public void onResultFail(String error) {

	}

	@Override
	public void onResultCancelled() {

	}
}
