/*
 * Shows one information post, fetched by the msgId extra, with the author's avatar, name and time,
 * the decoded text, and one or more images. It offers buttons to build a cooperation, to publish
 * it, or to open AlterInfoActivity for editing. Each server call uses a fresh NetRequestUtil, and
 * its reply lands in onResultSuccess, which branches on the shared connType: 1 renders the detail,
 * while 2 and 3 show a toast and close the screen. EventBus events of type 6 reload the detail;
 * type 13 closes the screen and, only while it is visible, opens CancelLoginActivity.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.adapter.MyGridAdapter;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.NoScrollGridView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class InformationDetailCheckActivity extends BaseActivity implements
		TypedResultInterface {
	@ViewInject(R.id.iv_check_avator)
	private ImageView iv_check_avator;// 头像
	@ViewInject(R.id.tv_check_name)
	private TextView tv_check_name;// 昵称
	@ViewInject(R.id.tv_check_time)
	private TextView tv_check_time;// 发布时间
	@ViewInject(R.id.tv_check_content)
	private TextView tv_check_content;// 资讯内容
	@ViewInject(R.id.iv_check_singlePic)
	private ImageView iv_check_singlePic;// 单张图片
	@ViewInject(R.id.gv_check_photo)
	private NoScrollGridView gv_check_photo;// 多张图片
	@ViewInject(R.id.btn_check_coop)
	private Button btn_check_coop;// 建立合作
	@ViewInject(R.id.btn_check_issue)
	private Button btn_check_issue;// 发布
	@ViewInject(R.id.btn_check_alter)
	private Button btn_check_alter;// 修改
	@ViewInject(R.id.tv_cooper_not)
	private TextView tv_cooper_not;// 合作
	@ViewInject(R.id.ll_two_btn)
	private LinearLayout ll_two_btn;// 建立合作和发布合作 按钮区域
	/**
	 * True from onResume until onStop, so the event handler starts the logged-out screen only
	 * while this one is in the foreground.
	 */
	private boolean isShow = true;
	private String from = "";
	private NetRequestUtil netRequest;
	/**
	 * 1 is the detail request, 2 is publish, 3 is build cooperation; it is set right before each
	 * request and read when the reply arrives.
	 */
	private int connType = 1;
	private String msgId = "";
	/**
	 * Both static references are set to this instance in initView and reset to null in onDestroy,
	 * so other code can reach the screen only while it exists.
	 */
	public static Activity informationDetailCheckActivity = null;
	private MyGridAdapter imgAdapter;
	/**
	 * Full image URLs of the last loaded detail; it starts as an empty array rather than null.
	 */
	private String[] imgStrs = {};
	public static InformationDetailCheckActivity checkActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_information_detail_check);

	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		informationDetailCheckActivity = this;
		initTitleView(getString(R.string.title_info_detail));
		setLeftBtn(1);
		checkActivity = this;
		// Registration is paired with unregister in onDestroy; without it onEventMainThread never
		// receives events.
		EventBus.getDefault().register(this);
		// msgId is sent as MsgId by every request, so it must be read before requestInfoData runs;
		// a missing extra leaves it null.
		msgId = getIntent().getStringExtra("msgId");
	}

	@Override
	protected void initValue() {
		requestInfoData();
	}

	/**
	 * 请求资讯详情
	 */
	private void requestInfoData() {
		connType = 1;// 资讯详情
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("MsgId", msgId);
		// Area and user ids come from SharedUtil, defaulting to an empty string when nothing is
		// stored.
		listMap.put("AreaId",SharedUtil.getString(this, "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		LogUtil.e("requestInfoData", "MsgId：" + msgId);
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app-server.example/admin.php?c=Api&a=detail", listMap);
	}

	@Override
	protected void initEvent() {
		btn_check_coop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button sends Type 1 and tags the reply as connType 3, while the publish
				// button below sends Type 2 as connType 2; both call the same alterInformation
				// action by GET.
				connType = 3;
				HashMap<String, String> listMap = new HashMap<String, String>();
				listMap.put("AreaId", SharedUtil.getString(InformationDetailCheckActivity.this, "currentCityId", ""));
				listMap.put("Uid", SharedUtil.getString(InformationDetailCheckActivity.this, "Uid", ""));
				listMap.put("MsgId", msgId);
				listMap.put("Type", "1");
				netRequest = new NetRequestUtil(InformationDetailCheckActivity.this);
				netRequest.setResultInterface(new TypedResult(InformationDetailCheckActivity.this, connType));
				netRequest.requestParams(HttpRequest.HttpMethod.GET, "https://app-server.example/admin.php?c=Api&a=alterInformation", listMap);
			}
		});
		
		btn_check_issue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connType = 2;
				HashMap<String, String> listMap = new HashMap<String, String>();
				listMap.put("AreaId", SharedUtil.getString(InformationDetailCheckActivity.this, "currentCityId", ""));
				listMap.put("Uid", SharedUtil.getString(InformationDetailCheckActivity.this, "Uid", ""));
				listMap.put("MsgId", msgId);
				listMap.put("Type", "2");
				netRequest = new NetRequestUtil(InformationDetailCheckActivity.this);
				netRequest.setResultInterface(new TypedResult(InformationDetailCheckActivity.this, connType));
				netRequest.requestParams(HttpRequest.HttpMethod.GET, "https://app-server.example/admin.php?c=Api&a=alterInformation", listMap);
			}
		});
		
		btn_check_alter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InformationDetailCheckActivity.this,AlterInfoActivity.class);
				intent.putExtra("msgId", msgId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// Only retCode 0 counts as success and any other code shows the server's retMsg; a
			// null body, a null retMsg or a parse exception all give the generic error toast.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					if (connType == 1) {// 资讯详情
						LogUtil.e("onResultSuccess", "资讯详情：" + result);
						// Both image views are hidden first, so a reload triggered by a type 6
						// event with fewer or no images leaves no stale picture visible.
						gv_check_photo.setVisibility(View.GONE);
						iv_check_singlePic.setVisibility(View.GONE);
						if (returnData.getData().getImages() != null
								&& returnData.getData().getImages().size() > 0) {
							int num = returnData.getData().getImages().size();
							// 取出图片路径数组
							imgStrs = new String[num];
							for (int i = 0; i < num; i++) {
								// Server image paths are relative and get the server host
								// prepended; for example, three paths give a three-element imgStrs
								// that is shown in the grid.
								imgStrs[i] = "http://app-server.example"
										+ returnData.getData().getImages()
												.get(i);
							}
							// Two or more images go to the grid adapter; exactly one goes to the
							// single ImageView, which opens ImagePagerActivity at index 0 when
							// tapped.
							if (num > 1) {// 多张图片
								gv_check_photo.setVisibility(View.VISIBLE);
								iv_check_singlePic.setVisibility(View.GONE);
								imgAdapter = new MyGridAdapter(imgStrs, this);
								gv_check_photo.setAdapter(imgAdapter);
							} else if (num == 1) {// 只有一张图片
								gv_check_photo.setVisibility(View.GONE);
								iv_check_singlePic.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										imgStrs[0], iv_check_singlePic);
								iv_check_singlePic
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// imgStrs is read at tap time, so a tap after a
												// reload uses the latest URLs.
												imageBrower(0, imgStrs);
											}
										});
							}
						}
						// The avatar path is also relative and gets the same host prefix.
						ImageLoader.getInstance().displayImage(
								"http://app-server.example"
										+ returnData.getData().getHeadImg(),
								iv_check_avator);
						tv_check_name.setText(returnData.getData()
								.getUserName());
						// The content is first decoded by FaceStrUtils, then FaceUtils parses it
						// into a SpannableString for the text view.
						String face_str = FaceStrUtils.decode(returnData
								.getData().getContent());
						SpannableString sbs = FaceUtils.getInstance(this)
								.parseFaceString(this, face_str);
						tv_check_content.setText(sbs);
						tv_check_time
								.setText(returnData.getData().getPublishTime());
					}else if (connType == 2) {// 修改 发布合作资讯
						LogUtil.e("onResultSuccess", "发布合作资讯：" + result);
						MyUtils.toastMsg(this,getString(R.string.toast_cooper_suc));
						// Success toasts and finish() hand control back to the previous screen.
						finish();
					}else if (connType == 3) {// 建立合作
						LogUtil.e("onResultSuccess", "建立合作：" + result);
						MyUtils.toastMsg(this,getString(R.string.toast_cooper_buid));
						finish();
					}
				} else {
					MyUtils.toastMsg(this, returnData.getRetMsg());
				}
			} else {
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			}

		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
		}
	}

	/**
	 * Network failures are ignored here: no toast appears, and the screen keeps whatever it
	 * already showed.
	 */
	@Override
	public void onResultFail(String reason) {
	}

	@Override
	public void onResultCancelled() {

	}

	/**
	 * 图片详情
	 */
	private void imageBrower(int position, String[] urls) {
		// The full URL array and the start position travel as the image_urls and image_index
		// extras.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * EventBus接收方法回调
	 * 
	 * @param event
	 */
	public void onEventMainThread(UseClickEventBean event) {
		// 重新请求资讯详情
		if (event.getType() == 6) {
			requestInfoData();
		}
		// 在别处登录
		if (event.getType() == 13) {
			// finish() only schedules the close, so the CancelLoginActivity start below still
			// runs, with from set to MyReceiver, when the screen was visible.
			finish();
			if (isShow) {
				Intent intentCancel = new Intent(this, CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering events to, or holding on to, the destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		informationDetailCheckActivity = null;
		checkActivity = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared here so a logout event arriving while the screen is hidden only closes it.
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}

}
