/*
 * Shows one information item fetched by its id (author avatar and name, content with emoticons,
 * time and photos) and lets the user act on it in one of two modes chosen by the "from" intent
 * extra. In the pending mode the item can be deleted or edited; in the cooperation mode it can be
 * cancelled, published, or deleted once its cooperation has lapsed. Every server call creates a
 * fresh NetRequestUtil, stores a request code in connType and passes a TypedResult built with that
 * code; onResultSuccess then branches on connType to decide how to read the reply. Successful
 * cancels and deletes hand the item id back to the caller with a result code and finish. An
 * EventBus subscription reloads the detail on event type 5 and closes the screen on type 13.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.MyGridAdapter;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.CommonDialog;
import com.jalbetia.ulife.view.NoScrollGridView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 资讯详情
 */
public class InformationDetailNotissActivity extends BaseActivity implements TypedResultInterface {
	
	/**
	 * Static handle to the live instance, set in initView and cleared in onDestroy; it is null
	 * while no instance is alive.
	 */
	public static Activity informationDetailNotissActivity = null;
	@ViewInject(R.id.tv_detail_name)
	private TextView tv_detail_name;
	@ViewInject(R.id.tv_detail_content)
	private TextView tv_detail_content;
	@ViewInject(R.id.tv_detail_time)
	private TextView tv_detail_time;
	@ViewInject(R.id.iv_detail_avator)
	private ImageView iv_detail_avator;
	@ViewInject(R.id.gv_detail_photo)
	private NoScrollGridView gv_detail_photo;
	@ViewInject(R.id.btn_detail_left)
	private Button btn_detail_left;
	@ViewInject(R.id.btn_detail_right)
	private Button btn_detail_right;
	@ViewInject(R.id.iv_detail_singlePic)
	private ImageView iv_detail_singlePic;
	@ViewInject(R.id.tv_cooper_not)
	private TextView tv_cooper_not;
	@ViewInject(R.id.btn_del_cooper)
	private Button btn_del_cooper;
	@ViewInject(R.id.ll_two_btn)
	private LinearLayout ll_two_btn;
	
	private MyGridAdapter imgAdapter;
	/**
	 * Replaced by a new instance before each request, so only the latest request is referenced
	 * here.
	 */
	private NetRequestUtil netRequest;

	/**
	 * True between onResume and onStop; it decides whether a type 13 event also opens the logout
	 * notice screen.
	 */
	private boolean isShow = true;
	/**
	 * Holds the "from" extra. "waitIssue" selects pending mode and anything else gets the
	 * cooperation buttons, but requestInfoData only sends a request for "waitIssue" or
	 * "cooperInfo".
	 */
	private String from = "";
	/**
	 * Request codes: 1 detail, 2 cancel cooperation, 3 publish, 4 delete pending item, 5 delete
	 * lapsed item. It is a single field, so a reply is read by the code of the request sent last.
	 */
	private int connType = 1;
	private String InformationId = "";
	
	/**
	 * Starts empty so the grid click listener always has an array; it is rebuilt only when a
	 * detail reply carries images.
	 */
	private String[] imgStrs = new String[]{};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_information_detail_notiss);
	}

	@Override
	protected void initView() {
		// Injection must run before anything touches the @ViewInject fields, including initValue,
		// which sets the button texts.
		ViewUtils.inject(activity);
		
		informationDetailNotissActivity = this;
		
		initTitleView(getString(R.string.title_info_detail));
		setLeftBtn(1);
		
		// Balanced by unregister in onDestroy; events are delivered to onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initValue() {
		// Either extra may be null; the string constants are compared on the left, so a null
		// "from" simply falls into the cooperation branch.
		InformationId = getIntent().getStringExtra("InformationId");
		from = getIntent().getStringExtra("from");
		if("waitIssue".equals(from)){//待发布
			btn_detail_left.setText(getString(R.string.text_btn_del));
			btn_detail_right.setText(getString(R.string.text_btn_modify));
		}else{//合作
			btn_detail_left.setText(getString(R.string.text_cooper_cancle));
			btn_detail_right.setText(getString(R.string.text_issue));
			// Stored account type "2" hides both action buttons, so that account can only view the
			// item or, once cooperation has lapsed, delete it through btn_del_cooper.
			if("2".equals(SharedUtil.getString(this, "Type", ""))){
				ll_two_btn.setVisibility(View.GONE);
			}else{
				ll_two_btn.setVisibility(View.VISIBLE);
			}
			// The lapsed notice and its delete button start hidden; only the detail reply can show
			// them.
			tv_cooper_not.setVisibility(View.GONE);
			btn_del_cooper.setVisibility(View.GONE);
		}
		
		requestInfoData();
	}
	
	/**
	 * Loads the item under request code 1, sending the id plus the current city id and user id
	 * from shared preferences; the endpoint depends on the mode. For any other "from" value
	 * nothing is sent and the views keep their layout defaults. This method is also rerun on event
	 * type 5.
	 */
	private void requestInfoData(){
		
		connType = 1;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("InformationId", InformationId);
		listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		
		netRequest = null;
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		if("waitIssue".equals(from)){//待发布
			netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=informationDetail", listMap);
		}else if("cooperInfo".equals(from)){//合作资讯
			netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=codetail", listMap);
		}
		
	}

	@Override
	protected void initEvent() {
		
		// A grid position equals the index in imgStrs because the adapter is built from that same
		// array.
		gv_detail_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position,imgStrs);
			}
		});
		
		btn_detail_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pending mode deletes the item after confirmation. In every dialog here the
				// positive button only dismisses and the negative button carries the action.
				if("waitIssue".equals(from)){//待发布
					CommonDialog.Builder builder = new CommonDialog.Builder(InformationDetailNotissActivity.this);
					builder.setMessage(getString(R.string.dialog_cooper_del2));
					builder.setPositiveButton(getString(R.string.dialog_cancle),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.dialog_sure),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Set before building the TypedResult so that the reply is
									// read as a pending delete. Type "2" distinguishes this call
									// from the lapsed-item delete, which sends "1" to the same
									// endpoint.
									connType = 4;
									HashMap<String, String> listMap = new HashMap<String, String>();
									listMap.put("InformationId", InformationId);
									listMap.put("Type", "2");
									listMap.put("Uid", SharedUtil.getString(InformationDetailNotissActivity.this, "Uid", ""));
									
									netRequest = new NetRequestUtil(InformationDetailNotissActivity.this);
									netRequest.setResultInterface(new TypedResult(InformationDetailNotissActivity.this, connType));
									netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=deleteInformation", listMap);
								}
							});
					builder.create().show();
				}else{//合作
					CommonDialog.Builder builder = new CommonDialog.Builder(InformationDetailNotissActivity.this);
					builder.setMessage(getString(R.string.dialog_cooper_cancle));
					builder.setPositiveButton(getString(R.string.dialog_cancle),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.dialog_sure),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Cancelling cooperation sends the same three keys as the
									// detail request, but under code 2.
									connType = 2;
									HashMap<String, String> listMap = new HashMap<String, String>();
									listMap.put("InformationId", InformationId);
									listMap.put("AreaId",
											SharedUtil.getString(InformationDetailNotissActivity.this, "currentCityId",""));
									listMap.put("Uid",
											SharedUtil.getString(InformationDetailNotissActivity.this, "Uid", ""));
									
									netRequest = new NetRequestUtil(InformationDetailNotissActivity.this);
									netRequest.setResultInterface(new TypedResult(InformationDetailNotissActivity.this, connType));
									netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=cancelCooperate", listMap);
								}
							});
					builder.create().show();
				}
			}
		});
		
		btn_detail_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In pending mode the edit screen receives the id under the key "infoId".
				if("waitIssue".equals(from)){//待发布
					Intent intent = new Intent(InformationDetailNotissActivity.this, AlterInfoActivity.class);
					intent.putExtra("infoId", InformationId);
					startActivity(intent);
				}else{//合作
					CommonDialog.Builder builder = new CommonDialog.Builder(InformationDetailNotissActivity.this);
					builder.setMessage(getString(R.string.dialog_cooper_issue));
					builder.setPositiveButton(getString(R.string.dialog_cancle),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.dialog_sure),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Publishing keeps the user on this screen; on success it only
									// shows a toast.
									connType = 3;
									HashMap<String, String> listMap = new HashMap<String, String>();
									listMap.put("InformationId", InformationId);
									listMap.put("AreaId",
											SharedUtil.getString(InformationDetailNotissActivity.this, "currentCityId",""));
									listMap.put("Uid",
											SharedUtil.getString(InformationDetailNotissActivity.this, "Uid", ""));
									
									netRequest = new NetRequestUtil(InformationDetailNotissActivity.this);
									netRequest.setResultInterface(new TypedResult(InformationDetailNotissActivity.this, connType));
									netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=copublish", listMap);
								}
							});
					builder.create().show();
				}
			}
		});
		
		// The button is visible only for account type "2" after a detail reply reports lapsed
		// cooperation.
		btn_del_cooper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonDialog.Builder builder = new CommonDialog.Builder(InformationDetailNotissActivity.this);
				builder.setMessage(getString(R.string.dialog_cooper_del));
				builder.setPositiveButton(getString(R.string.dialog_cancle),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.dialog_sure),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								connType = 5;
								HashMap<String, String> listMap = new HashMap<String, String>();
								listMap.put("InformationId", InformationId);
								listMap.put("Type", "1");
								listMap.put("Uid", SharedUtil.getString(InformationDetailNotissActivity.this, "Uid", ""));
								
								netRequest = new NetRequestUtil(InformationDetailNotissActivity.this);
								netRequest.setResultInterface(new TypedResult(InformationDetailNotissActivity.this, connType));
								netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=deleteInformation", listMap);
							}
						});
				builder.create().show();
			}
		});
		
	}

	/**
	 * Overwrites the field that onResultSuccess dispatches on, so any caller of this method
	 * changes how the next reply is interpreted.
	 */
	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	@Override
	public void onResultSuccess(String response) {
		// Each reply is parsed into ReturnData. A retCode of 0 is success and any other code shows
		// the server message. A missing object or message shows a generic error toast, as does any
		// exception thrown while parsing or updating views.
		Gson gson = new Gson();
		try{
			ReturnData retData = gson.fromJson(response, ReturnData.class);
			if(retData != null && retData.getRetMsg() != null){
				if(retData.getRetCode() == 0){
					if(connType == 1){
						LogUtil.e("onResultSuccess", "资讯详情：" + response);
						// Image paths are relative and each one gets the host prefix. For example,
						// two paths make a two-element array and show the grid, and one path shows
						// the single ImageView. A null or empty list leaves both views and imgStrs
						// unchanged.
						if(retData.getData().getImages() != null && retData.getData().getImages().size() > 0){
							int size = retData.getData().getImages().size();
							imgStrs = new String[size];
							for(int i=0; i<size; i++){
								imgStrs[i] = "http://api.example" + retData.getData().getImages().get(i);
							}
							
							if(size > 1){
								gv_detail_photo.setVisibility(View.VISIBLE);
								iv_detail_singlePic.setVisibility(View.GONE);
								
								imgAdapter = new MyGridAdapter(imgStrs, this);
								gv_detail_photo.setAdapter(imgAdapter);
							}else if(size == 1){
								// A single image skips the grid, and tapping it opens the pager at
								// index 0.
								gv_detail_photo.setVisibility(View.GONE);
								iv_detail_singlePic.setVisibility(View.VISIBLE);
								
								ImageLoader.getInstance().displayImage(imgStrs[0], iv_detail_singlePic);
								
								iv_detail_singlePic.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										imageBrower(0,imgStrs);
									}
								});
							}
						}
						
						// The avatar path is relative too and gets the same host prefix.
						ImageLoader.getInstance().displayImage("http://api.example"+retData.getData().getHeadImg(), iv_detail_avator);
						tv_detail_name.setText(retData.getData().getUserName());
						if("waitIssue".equals(from)){//待发布
							// The area label, wrapped in 【】, is passed through encode and placed
							// before the content. The whole string is then decoded, and
							// parseFaceString builds the spannable text. Pending items use content
							// and publish time.
							String address = FaceStrUtils.encode("【" + retData.getData().getArea() + "】");
							String countent = FaceStrUtils.decode(address + retData.getData().getContent());
							SpannableString sStr = FaceUtils.getInstance(this).parseFaceString(this, countent);
							tv_detail_content.setText(sStr);
							tv_detail_time.setText(retData.getData().getPublishTime());
						}else{//合作
							String countent = "";
							// For account type "2" the area label is prepended the same way; other
							// accounts see only infoContent. Cooperation items show add time.
							if("2".equals(SharedUtil.getString(this, "Type", ""))){
								String address = FaceStrUtils.encode("【" + retData.getData().getArea() + "】");
								countent = FaceStrUtils.decode(address + retData.getData().getInfoContent());
							}else{
								countent = FaceStrUtils.decode(retData.getData().getInfoContent());
							}
							SpannableString sStr = FaceUtils.getInstance(this).parseFaceString(this, countent);
							tv_detail_content.setText(sStr);
							tv_detail_time.setText(retData.getData().getAddTime());
							
							//个人用户
							if("2".equals(SharedUtil.getString(this, "Type", ""))){
								//判断合作是否失效
								if("合作正常".equals(retData.getData().getIsCooperate())){
									// Any status other than exactly "合作正常", null included, counts
									// as lapsed and shows the notice and its delete button.
									tv_cooper_not.setVisibility(View.GONE);
									btn_del_cooper.setVisibility(View.GONE);
								}else{
									tv_cooper_not.setVisibility(View.VISIBLE);
									btn_del_cooper.setVisibility(View.VISIBLE);
								}
							}else{
								tv_cooper_not.setVisibility(View.GONE);
								btn_del_cooper.setVisibility(View.GONE);
							}
						}
					}else if(connType == 2){
						LogUtil.e("onResultSuccess", "取消合作：" + response);
						
						// A successful cancel returns DEL_COOPER_INFO with the id under "infoId"
						// before closing.
						Intent data = new Intent();
						data.putExtra("infoId", InformationId);
						setResult(CommonUtils.DEL_COOPER_INFO,data);
						finish();
					}else if(connType == 3){
						LogUtil.e("onResultSuccess", "发布合作资讯：" + response);
						MyUtils.toastMsg(this, getString(R.string.toast_cooper_suc));
					}else if(connType == 4){
						LogUtil.e("onResultSuccess", "删除资讯：" + response);
						MyUtils.toastMsg(this, getString(R.string.toast_del_suc));
						
						// A pending delete returns DEL_WAIT_INFO, while the lapsed delete below
						// reuses DEL_COOPER_INFO, so a caller tells these apart only by result
						// code.
						Intent data = new Intent();
						data.putExtra("infoId", InformationId);
						setResult(CommonUtils.DEL_WAIT_INFO,data);
						finish();
					}else if(connType == 5){
						LogUtil.e("onResultSuccess", "删除失效资讯：" + response);
						MyUtils.toastMsg(this, getString(R.string.toast_del_suc));
						
						Intent data = new Intent();
						data.putExtra("infoId", InformationId);
						setResult(CommonUtils.DEL_COOPER_INFO,data);
						finish();
					}
					
					
				}else{
					MyUtils.toastMsg(this, retData.getRetMsg());
				}
			}else{
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			}
		}catch(Exception e){
			// This also catches the NullPointerException raised when a success reply has no data
			// object.
			e.printStackTrace();
			MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
		}
	}

	@Override
	public void onResultFail(String response) {
		// Failures and cancellations are only logged, with no toast, and connType keeps its last
		// value.
		LogUtil.e("onResultFail", response);
	}

	@Override
	public void onResultCancelled() {
		LogUtil.e("onResultCancelled", "失败");
	}
	
	/**
	 * Opens the full-screen pager with all URLs and the index of the tapped image.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// 图片url
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/** eventbus 接收推送消息 */
	public void onEventMainThread(UseClickEventBean event) {
		// Type 5 reloads the detail, which also resets connType to 1.
		if (event.getType() == 5) {
			requestInfoData();
		}
		// Type 13 always finishes this screen, but it opens the logout notice only while the
		// screen is between onResume and onStop.
		if (event.getType() == 13) {
			finish();
			if(isShow){
				Intent intentCancel = new Intent(this, CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		// Cleared here so the static field never points at a destroyed activity.
		informationDetailNotissActivity = null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Cleared on stop so a background instance does not launch the logout notice.
		isShow = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isShow = true;
	}
}
