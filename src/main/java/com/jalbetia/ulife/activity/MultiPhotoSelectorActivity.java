/*
 * Lets the user write a post with optional photos and emoji, then sends it in two phases. Photos
 * go up one per request, and only after the last upload reply do their server paths become a JSON
 * array that is sent with the text in a publish request. Both phases report through the same
 * ResultInterface callbacks, so connType tells onResultSuccess which phase a reply belongs to, and
 * curPic and num track progress through selected. One progress dialog covers the whole sequence,
 * and dismissing it before publish completes cancels the pending request and resets the counters.
 * Personal accounts can also turn cooperation on, pick a partner through SearchUserActivity and
 * choose to join, while the layout listener and touch dispatch keep the emoji grid and soft
 * keyboard from showing together.
 */
package com.jalbetia.ulife.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.MyGridViewAdapter;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.ImageSelectorUtil;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;
import com.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

//多图选择页面
public class MultiPhotoSelectorActivity extends BaseActivity implements OnClickListener, ResultInterface, OnLayoutChangeListener{

	/**
	 * Shows the photos in selected through MyGridViewAdapter; it is hidden for text-only posts.
	 */
	@ViewInject(R.id.gv_photo)
    private GridView gv_photo;
    @ViewInject(R.id.gv_face)
    private GridView gv_face;
    @ViewInject(R.id.rl_view)
    private View rl_view;
    @ViewInject(R.id.ll_sel)
    private View ll_sel;//弹出布局
    @ViewInject(R.id.tv_issue_cancle)
    private TextView tv_issue_cancle;//取消按钮
    @ViewInject(R.id.tv_issue_send)
    private TextView tv_issue_send;//发送按钮
    @ViewInject(R.id.edt_issue)
    private EditText edt_issue;//编辑框
    @ViewInject(R.id.iv_issue_face)
    private ImageView iv_issue_face;//表情切换
    private MyGridViewAdapter adapter;//适配器
    private ImageSelectorUtil utils;
    @ViewInject(R.id.btn_coopuser)
    private Button btn_coopuser;//合作用户按钮
    @ViewInject(R.id.iv_cooper_switch)
    private ImageView iv_cooper_switch;//合作开关按钮
    
    //后台返回值获取接口
	private NetRequestUtil netRequest;
	
	/**
	 * True between onResume and onStop; onEventMainThread opens CancelLoginActivity only while
	 * this screen is in the foreground.
	 */
	private boolean isShow = true;
	
	private int screenHeight = 0; // 屏幕高度
	/**
	 * onLayoutChange treats a shrink of rl_view's bottom by more than this as the keyboard
	 * opening; on a 1920-pixel screen it is 640.
	 */
	private int keyHeight = 0; // 判定软键盘弹起的高度变化阈值
	
	/**
	 * Request code for SearchUserActivity; onActivityResult matches it before reading cooperUser
	 * and cooperUserId.
	 */
	private int COOPER_USER=119;//选择合作用户的requestCode
    
    private String cooperUser="";//合作者昵称
    private String cooperUserId="";//合作者id

	
	/**
	 * Toggled only by showFaceList; the face button tracks its own state in type.
	 */
	private boolean isOpen=false;//是否显示表情列表(true:显示)
	/**
	 * When true and cooperUserId is set, requestPublish sends UserId and the send button asks
	 * whether to join.
	 */
	private boolean isCooper=false;//开关（用来控制合作用户的开关）
	private boolean isJoin=false;//是否加入合作
	/**
	 * Set true only just before the publish reply dismisses the dialog, so the dismiss listener
	 * can tell a finished post from an interrupted one; each send resets it to false.
	 */
	private boolean isNormal=false;//是否正常发布（标记不是将弹框点消除了）
	
	/**
	 * Photos to upload, in order; curPic indexes into it and the photo grid adapter displays it.
	 */
	private ArrayList<PhotoModel> selected=new ArrayList<PhotoModel>();
	/**
	 * Server paths gathered from each upload reply, in upload order, then turned into
	 * imgJsonString before publishing.
	 */
	private ArrayList<String> photoStr=new ArrayList<String>();
	private int connType=1;//获取当前是上传图片还是发布 1：上传图片 2：发布
	
	private ProgressDialog progressDialog = null;

	private String imgJsonString="";//将多张图片list转化为的字符串
	private int type = 1;//1为表情不显示，2为显示
	/**
	 * Copied from selected.size() when send is pressed. With 3 photos, uploads run with curPic 0,
	 * 1 and 2, and the third reply raises curPic to 3, which equals num and triggers publish.
	 */
	private int num=0;//需要上传的图片张数
	private int curPic=0;//记录当前选着上传的图片
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.layout_multiphotoselect);
		
		// Toggles the soft input 150 ms after the layout is set, so the keyboard comes up for the
		// edit box once the window is showing.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			     //切换输入法的显示状态
			     imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}}, 150);
	}

	@Override
	protected void initView() {

		ViewUtils.inject(this);
		EventBus.getDefault().register(this);//注册EventBus  
		
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1920-pixel display gives a threshold of 640.
		keyHeight = screenHeight / 3;//阈值为屏幕高度的1/3 
		rl_view.addOnLayoutChangeListener(this);
		
		// The stored "Type" decides the account kind; the cooperation button and switch only
		// appear for personal accounts.
		if ("1".equals(SharedUtil.getString(MultiPhotoSelectorActivity.this, "Type", ""))){// 1表示个人
			btn_coopuser.setVisibility(View.VISIBLE);//显示合作用户/加入按钮
			iv_cooper_switch.setVisibility(View.VISIBLE);//显示合作用户/加入开关
		} else{// 2表示商家
			btn_coopuser.setVisibility(View.GONE);//隐藏合作用户/加入按钮
			iv_cooper_switch.setVisibility(View.GONE);//隐藏合作用户/加入开关
		}

		
		// The emoji grid writes straight into edt_issue at its cursor.
		gv_face.setAdapter(new GridAdapter(MultiPhotoSelectorActivity.this,edt_issue));//获取表情表格

		// The "issueType" extra picks the mode: text hides the photo grid, album takes the
		// "photos" list from the extras, and camera wraps MainActivity.mPhotoStr as a single
		// photo.
		if ("text".equals(getIntent().getStringExtra("issueType"))) {// 文字发布
			gv_photo.setVisibility(View.GONE);// 图片不显示
		}else if ("album".equals(getIntent().getStringExtra("issueType"))) {// 相册上传
			gv_photo.setVisibility(View.VISIBLE);
			initSelectPic();
			if (getIntent().getExtras()!=null) {
				List<PhotoModel> photos = (List<PhotoModel>) getIntent().getExtras().getSerializable("photos");
				if (photos != null && !photos.isEmpty()){
					// Entries are copied into selected rather than replacing the field, because
					// the adapter and the upload loop both work on selected.
					selected.clear();
					for (int i = 0; i < photos.size(); i++) {
						selected.add(photos.get(i));
					}
					adapter.setDatas(selected);
					adapter.notifyDataSetChanged();
					System.out.println("selected:" + selected.size());
				} else {// 如果未选择图片
					// With an empty or missing list, selected stays empty and the post goes out as
					// text only.
					Toast.makeText(MultiPhotoSelectorActivity.this, getString(R.string.toast_image_null), Toast.LENGTH_SHORT).show();
				}
			}
		} else if ("camera".equals(getIntent().getStringExtra("issueType"))) {// 拍照发布
			gv_photo.setVisibility(View.VISIBLE);// 图片显示
			initSelectPic();// 加载照片显示界面
			if (MainActivity.mPhotoStr != null) {
				// 选择的照片信息
				PhotoModel photoModel = new PhotoModel(MainActivity.mPhotoStr);
				selected.clear();
				selected.add(photoModel);
			}
		}
		
	}

	@Override
	protected void initValue() {
	}
	
	/**
	 * 发布
	 */
	private void requestPublish() {
		// Set before the request so onResultSuccess handles the reply as a publish result.
		connType=2;
		
		HashMap<String, String> listMap = new HashMap<String, String>();

		listMap.put("AreaId", SharedUtil.getString(MultiPhotoSelectorActivity.this, "currentCityId", ""));// AreaId
		// The trimmed text is passed through FaceStrUtils.encode before sending.
		String hexStr = FaceStrUtils.encode(edt_issue.getText().toString().trim());
		listMap.put("Content", hexStr);// Content
		// Holds the JSON array from the last completed upload run, or its initial value if no
		// photos were uploaded.
		listMap.put("Images", imgJsonString);// Images
		if ("1".equals(SharedUtil.getString(MultiPhotoSelectorActivity.this, "Type", ""))){// 1表示个人
			// Only personal accounts send these fields: UserId is added only when the switch is on
			// and a partner has been picked, and IsCooperate is "1" or "0" from the join choice.
			if (isCooper&&!TextUtils.isEmpty(cooperUserId)) {
				listMap.put("UserId", cooperUserId);
			}
			if (isJoin) {
				listMap.put("IsCooperate", "1");
			}else{
				listMap.put("IsCooperate", "0");
			}
		}
		listMap.put("Uid", SharedUtil.getString(MultiPhotoSelectorActivity.this, "Uid", ""));// Uid

		netRequest = new NetRequestUtil(MultiPhotoSelectorActivity.this);
		netRequest.setResultInterface(MultiPhotoSelectorActivity.this);
		// The reply comes back through this activity's onResultSuccess, onResultFail or
		// onResultCancelled.
		netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=publish",listMap);
	}
	
    @Override
     protected void initEvent() {
    	
    	tv_issue_cancle.setOnClickListener(this);
    	tv_issue_send.setOnClickListener(this);
    	iv_issue_face.setOnClickListener(this);
    	btn_coopuser.setOnClickListener(this);
    	iv_cooper_switch.setOnClickListener(this);
    	edt_issue.addTextChangedListener(new TextWatcher() {

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {

    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {

    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			// Send is enabled only when the trimmed text is non-empty, so whitespace alone
    			// keeps it disabled.
    			if (edt_issue.getText().toString().trim().length() > 0) {
    				tv_issue_send.setEnabled(true);
    				tv_issue_send.setBackgroundResource(R.drawable.send_ok);
    				tv_issue_send.setTextColor(getResources().getColor(R.color.app_main_color));
    			} else {
    				tv_issue_send.setEnabled(false);
    				tv_issue_send.setBackgroundResource(R.drawable.send_no);
    				tv_issue_send.setTextColor(getResources().getColor(R.color.android_white));
    			}
    		}
    	});
    }
	
    // 初始化已经选择图片的信息
 	public void initSelectPic() {
 		// The adapter is built on selected, so later changes to selected followed by
 		// notifyDataSetChanged refresh the grid.
 		adapter = new MyGridViewAdapter(MultiPhotoSelectorActivity.this, selected,R.layout.layout_gridview_item_pic);
 		gv_photo.setAdapter(adapter);
 	}
 	
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 // A partner result is checked first: requestCode 119 with both extras updates the stored
    	 // partner and the button label. Any other result falls through to the photo picker
    	 // handling.
    	 if (data!=null&&data.hasExtra("cooperUser")&&data.hasExtra("cooperUserId")&&requestCode==COOPER_USER) {//接收来自SearchUserActivity回传的值
 			cooperUser=data.getStringExtra("cooperUser");//合作用户名
 			cooperUserId=data.getStringExtra("cooperUserId");//合作用户Id
 			btn_coopuser.setText(cooperUser);
 		}else{
 			super.onActivityResult(requestCode, resultCode, data);
         	if (requestCode == MyGridViewAdapter.SELECT_PHOTO_INTENT && resultCode == RESULT_OK && data != null
                     && data != null && data.getExtras() != null) {
                 List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
                         .getSerializable("photos");
                 // An empty or missing photo list keeps the previous selection and only shows a
                 // toast.
                 if (photos != null && !photos.isEmpty()) {
                     selected.clear();
                     for (int i = 0; i < photos.size(); i++) {
                         selected.add(photos.get(i));
                     }
                     adapter.setDatas(selected);
                     adapter.notifyDataSetChanged();
                     System.out.println("selected:" + selected.size());
                 }else {// 如果未选择图片
                 	Toast.makeText(MultiPhotoSelectorActivity.this, "没有选择图片", Toast.LENGTH_SHORT).show();
 				}
             }
 		}
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_issue_cancle:
				// Empty text closes at once. Otherwise a confirm dialog appears, where the
				// positive button only closes the dialog and the negative button finishes the
				// screen.
				if (TextUtils.isEmpty(edt_issue.getText().toString().trim())) {// 内容为空
					finish();
				}else{
					final CommonDialog.Builder builder = new CommonDialog.Builder(
							MultiPhotoSelectorActivity.this);
					builder.setMessage(getString(R.string.toast_issue_cancle));
					builder.setPositiveButton(getString(R.string.dialog_cancle), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									finish();
								}
							});
					builder.create().show();
				}

				break;
			case R.id.tv_issue_send:
    
				if (TextUtils.isEmpty(edt_issue.getText().toString().trim())) {
					MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_content_null));
				}else{
					//记录需要上传的图片张数
					if (selected!=null) {
						num=selected.size();
					}
					// Resetting these keeps a repeated send from appending stale paths or starting
					// from a later photo.
					curPic=0;photoStr.clear();isNormal=false;//每次发送都从第一张图片重新上传
					if ("1".equals(SharedUtil.getString(MultiPhotoSelectorActivity.this, "Type", ""))){// 1表示个人
						// A personal post with cooperation on needs a chosen partner. Both dialog
						// buttons go on to upload and differ only in isJoin; without a partner,
						// only a toast is shown and nothing is sent.
						if (isCooper) {// true可以弹
							if (!TextUtils.isEmpty(cooperUserId)) {
								CommonDialog.Builder builder = new CommonDialog.Builder(MultiPhotoSelectorActivity.this);
								builder.setMessage(getString(R.string.dialog_join_cooperinfo));
								builder.setPositiveButton(getString(R.string.dialog_cancle),new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												isJoin=false;
												requestUpPhotoAndPublic();
												dialog.dismiss();
											}
										});
								builder.setNegativeButton(getString(R.string.dialog_sure),new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												isJoin=true;
												requestUpPhotoAndPublic();
												dialog.dismiss();
											}
										});
								builder.create().show();
							}else{
								MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_coopuser_null));
							}
						}else{
							isJoin=false;
							requestUpPhotoAndPublic();
						}
					}else{// 2表示商家
						requestUpPhotoAndPublic();
					}
				}
				
				break;
			case R.id.iv_issue_face:
				// type 1 means keyboard mode and 2 means emoji mode. The keyboard is hidden first
				// and the grid shown 50 ms later, so the two do not overlap while the keyboard
				// closes.
				if (type == 1) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					gv_face.postDelayed(new Runnable() {
								@Override
								public void run() {
									gv_face.setVisibility(View.VISIBLE);
								}
							}, 50);
					iv_issue_face.setImageResource(R.drawable.icon_keyboard);
					type = 2;
				} else {
					InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

					gv_face.setVisibility(View.GONE);
					type = 1;
				}
				break;
			case R.id.iv_cooper_switch://开关
				// The partner button is usable only while the switch is on. A chosen partner stays
				// stored when it is off, but requestPublish checks isCooper before sending it.
				isCooper=!isCooper;
				if (isCooper) {
					iv_cooper_switch.setImageResource(R.drawable.icon_coop_open);
					//设置选择合作用户按钮可用
					btn_coopuser.setEnabled(true);
				}else{
					iv_cooper_switch.setImageResource(R.drawable.icon_coop_close);
					//设置选择合作用户按钮不可用
					btn_coopuser.setEnabled(false);
				}
				break;
			case R.id.btn_coopuser:
				Intent intent=new Intent(MultiPhotoSelectorActivity.this, SearchUserActivity.class);
				startActivityForResult(intent, COOPER_USER);
				break;
		}
	}
	
	//逐张上传图片，全部上传完后发布
	private void requestUpPhotoAndPublic(){
		// Created once per send and reused by each later call for the next photo. The final true
		// makes it cancelable, so the back key can dismiss it and trigger the listener below.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(MultiPhotoSelectorActivity.this, null, "正在发布...", false,true);
		}
		
		// With no photos, the flow goes straight to publish.
		if (selected!=null&&selected.size()>0) {
			
			connType=1;
			
			HashMap<String, String> listMap = new HashMap<String, String>();
			listMap.put("Uid", SharedUtil.getString(MultiPhotoSelectorActivity.this,"Uid", ""));// Uid
			
			TreeMap<String, File> fileMap = new TreeMap<String, File>();
			// A single photo is sent under the key "File"; with several, the key carries the
			// index, e.g. "File0", "File1".
			if (num==1) {
				fileMap.put("File",new File(selected.get(curPic).getOriginalPath()));
			}else{
				fileMap.put("File" + curPic,new File(selected.get(curPic).getOriginalPath()));
			}
			netRequest = new NetRequestUtil(MultiPhotoSelectorActivity.this);
			netRequest.setResultInterface(MultiPhotoSelectorActivity.this);
			if (fileMap!=null) {
				LogUtil.e("xxxx", "fileMap:"+fileMap.toString());
			}
			netRequest.requestParams(HttpMethod.POST, "https://app.example/admin.php?c=Api&a=uploadImg",listMap, fileMap);
		}else{
			requestPublish();
		}
		// Set again on the same dialog with each call. Any dismissal while isNormal is false,
		// whether by the back key, an upload error or a failure callback, cancels the current
		// request and clears the upload progress.
		progressDialog.setOnDismissListener(new OnDismissListener() {
	           @Override
	           public void onDismiss(DialogInterface dialogInterface) {
	        	   LogUtil.e("onDismiss", "---------------jinlaile");
	        	   
	        	   if (!isNormal) {
	        		   netRequest.handler.cancel();
	        		   curPic = 0;
	        		   photoStr.clear();
				   }
	           }
	       });
	}
	
	/**
	 * 显示表情列表
	 */
	private void showFaceList(){
		// Flips the grid between visible and gone based on isOpen, then inverts isOpen.
		if(isOpen){
			gv_face.setVisibility(View.GONE);
		}else{
			gv_face.setVisibility(View.VISIBLE);
		}
		isOpen= !isOpen;
	}
	
	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		try {

			// A null reply or one without RetMsg is treated as bad data.
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			if (returnData != null && returnData.getRetMsg() != null) {
				// Upload phase: each returned path is appended and curPic advances. The flow
				// publishes once curPic reaches num, and otherwise uploads the next photo. An
				// empty image list aborts with a toast, and because isNormal is still false, the
				// dismiss listener cancels and resets.
				if (connType==1) {
					LogUtil.e("onResultSuccess", "上传图片："+result);
					if (returnData.getData().getImgList()!=null&&returnData.getData().getImgList().size()>0) {
						for (int i = 0; i < returnData.getData().getImgList().size(); i++) {
							photoStr.add(returnData.getData().getImgList().get(i).getPath());
						}
						
						curPic++;
						if (curPic==num) {//判断是否是最后一张图片
							imgJsonString=gson.toJson(photoStr);
							LogUtil.e("xxx","imgJsonString:"+imgJsonString);
							requestPublish();
						}else{
							requestUpPhotoAndPublic();
						}
					}else{
						MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_issue_fail));
						progressDialog.dismiss();progressDialog = null;
					}
				}else{//发布
					// isNormal is set before dismiss so the dismiss listener does not cancel the
					// finished request.
					if (progressDialog != null) {
						isNormal=true;
						progressDialog.dismiss();
						progressDialog = null;
					}
					LogUtil.e("onResultSuccess", "发布："+result);
					// On success the text is cleared and events are posted by account kind: 3 for
					// merchants, and for personal accounts 16, plus 10 first if the user joined.
					if (returnData.getRetCode() == 0) {// 发布成功
						MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_issue_suc));
						edt_issue.setText("");
						String informationId=String.valueOf(returnData.getData().getInformationId());
						
						if ("2".equals(SharedUtil.getString(MultiPhotoSelectorActivity.this, "Type", ""))){// 2表示商家
							EventBus.getDefault().post(new UseClickEventBean(3));//发送EventBus，传入类型
						}
						if ("1".equals(SharedUtil.getString(MultiPhotoSelectorActivity.this, "Type", ""))){// 1表示个人
							if (isJoin) {
								EventBus.getDefault().post(new UseClickEventBean(10));// 发送EventBus，传入类型
							}
							EventBus.getDefault().post(new UseClickEventBean(16));// 发送EventBus，传入类型
							
						}
							
						finish();
					}else if (returnData.getRetCode() == 3) {// 用户冻结

						MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_use_dongjie));
						SharedUtil.putBoolean(MultiPhotoSelectorActivity.this, "isLogin", false);
						SharedUtil.putInt(MultiPhotoSelectorActivity.this, "CanComment", 1);
						SharedUtil.putInt(MultiPhotoSelectorActivity.this,"CanPublish", 1);
						Intent intent = new Intent(MultiPhotoSelectorActivity.this,CancelLoginActivity.class);
						MainActivity.mainActivity.finish();
						startActivity(intent);
						MultiPhotoSelectorActivity.this.finish();

					}else if (returnData.getRetCode() == 4) {// 用户不存在

						MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_use_null));
						SharedUtil.putBoolean(MultiPhotoSelectorActivity.this, "isLogin", false);
						SharedUtil.putInt(MultiPhotoSelectorActivity.this, "CanComment", 1);
						SharedUtil.putInt(MultiPhotoSelectorActivity.this,"CanPublish", 1);
						Intent intent = new Intent(MultiPhotoSelectorActivity.this,CancelLoginActivity.class);
						MainActivity.mainActivity.finish();
						startActivity(intent);
						MultiPhotoSelectorActivity.this.finish();

					}else{
						MyUtils.toastMsg(MultiPhotoSelectorActivity.this, returnData.getRetMsg());
					}
				}
			} else {
				MyUtils.toastMsg(MultiPhotoSelectorActivity.this, "返回数据异常，请稍后再试");
			}

		} catch (Exception e) {
			// Any exception while parsing or reading the reply ends here with the same toast as a
			// malformed reply.
			e.printStackTrace();
			MyUtils.toastMsg(MultiPhotoSelectorActivity.this, "返回数据异常，请稍后再试");
		}
	}
	

	@Override
	public void onResultFail(String result) {
		LogUtil.e("onResultFail", "失败："+result);
		// The dialog is nulled so the next send creates a fresh one. isNormal is false here, so
		// the dismiss listener also cancels and resets the counters.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_net_fail));
	}

	@Override
	public void onResultCancelled() {
		LogUtil.e("onResultCancelled", "失败");
		// Handled the same way as a failure, with the same toast.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		MyUtils.toastMsg(MultiPhotoSelectorActivity.this, getString(R.string.toast_net_fail));
	}


	/**
	 * One cell per FaceUtils face entry; tapping a cell inserts that face's parsed string into
	 * edit at the cursor.
	 */
	public class GridAdapter extends BaseAdapter{
		private List<FaceUtils.FaceMap> faces;//表情数组（包括key和value）
		private EditText edit;
		private Context mContext;
		private LayoutInflater mInflater;

        public GridAdapter(Context context,EditText edit) {
        	mContext=context;
        	this.edit=edit;
        	mInflater = LayoutInflater.from(context);
        	// The face list is fixed when the adapter is built, and getCount reports its size.
        	faces = FaceUtils.getInstance(context).getFace();//获取表情资源字符串
		}

		@Override
		public int getCount() {
			return faces.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                // The listener is attached once per inflated view and reads clickHolder.face at
                // click time. Because getView updates holder.face on every reuse, a recycled cell
                // inserts the face it currently shows.
                final ViewHolder clickHolder = holder;
              
                convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index = edit.getSelectionStart();//获取当前光标位置
						Editable editable = edit.getEditableText();//获取edittext text内容
						// With no cursor or the cursor at the end, the face is appended; otherwise
						// it is inserted there. With "ab" and the cursor at 1, it lands between a
						// and b.
						if (index < 0 || index >= editable.length()) {//光标不存在，或者在内容结尾
							editable.append(FaceUtils.getInstance(mContext).parseFaceString(mContext, clickHolder.face.getKey()));
						} else {
							editable.insert(index, FaceUtils.getInstance(mContext).parseFaceString(mContext, clickHolder.face.getKey()));
						}
					}
				});
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FaceUtils.FaceMap node = faces.get(position);
            holder.face = node;
            // Each cell's picture is loaded from the assets folder "emoji/", named by the face's
            // value.
            BitmapDrawable bmpDraw = ImageLoaderOther.create(mContext).loadAssets("emoji/"+ node.getValue());
            holder.img.setImageDrawable(bmpDraw);

            return convertView;
			
		}

		
		class ViewHolder {
			ImageView img;
			FaceUtils.FaceMap face;
		}
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	   // Zero bottoms, as on a first layout, are ignored. On a 1920-pixel screen, a bottom going
	   // from 1800 to 1000 shrinks by 800, which exceeds 640, so it counts as the keyboard
	   // opening: the grid hides and the face icon returns to keyboard mode.
	   if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {// 软键盘弹起
			gv_face.setVisibility(View.GONE);
			iv_issue_face.setImageResource(R.drawable.issue_face);
			type = 1;
			
		}else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)) {
		}
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is hidden when the focused view is an EditText and the
        // touch falls outside it; the event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isHideInput(view, ev)) {
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // The lower bound is raised by 100 pixels, so touches in the bottom 100 pixels of the
            // box count as outside and hide the keyboard.
            int bottom = top + v.getHeight() -100;
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null or non-EditText focus never hides the keyboard.
        return false;
    }

    /**
     * 隐藏软件盘
     */
    private void HideSoftInput(IBinder token) {
        // A null token leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	 //自定义EventBus接收器
	public void onEventMainThread(UseClickEventBean event) {
		// Event type 13 always finishes this screen; CancelLoginActivity opens, with "from" set to
		// "MyReceiver", only if the screen was in the foreground.
		if (event.getType() == 13) {
			MultiPhotoSelectorActivity.this.finish();
			if (isShow) {
				Intent intentCancel = new Intent(MultiPhotoSelectorActivity.this,
						CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
}
