/*
 * Loads an existing post from the server, lets the user edit its text (with an emoji grid) and its
 * pictures, and sends the edited post back. When the shared "Type" value is "1", the screen uses
 * the MsgId endpoints and the two-button bar (save or publish); any other value uses the
 * InformationId endpoints and the single save text. Every request goes through NetRequestUtil with
 * a TypedResult, and onResultSuccess decides what a response means from the connType field, so
 * each request method sets connType before sending. A submit first uploads new local pictures one
 * request at a time, collecting server paths in netPic, then sends the content with those paths as
 * a JSON array.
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
import android.text.SpannableString;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.MyGridViewAdapter;
import com.jalbetia.ulife.bean.ImgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.FaceUtils.FaceMap;
import com.jalbetia.ulife.util.ImageLoaderOther;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.CommonDialog;
import com.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlterInfoActivity extends BaseActivity implements TypedResultInterface, OnLayoutChangeListener{

	@ViewInject(R.id.iv_alter_face)
	private ImageView iv_alter_face;
	@ViewInject(R.id.tv_alter_save)
	private TextView tv_alter_save;
	@ViewInject(R.id.ll_alter_btns)
	private LinearLayout ll_alter_btns;
	@ViewInject(R.id.tv_alter_return)
	private TextView tv_alter_return;
	@ViewInject(R.id.gv_face)
	private GridView gv_face;
	@ViewInject(R.id.edt_alter)
	private EditText edt_alter;
	@ViewInject(R.id.gv_alter_photo)
	private GridView gv_alter_photo;
	@ViewInject(R.id.btn_alter_save)
	private Button btn_alter_save;
	@ViewInject(R.id.btn_alter_issue)
	private Button btn_alter_issue;
	
	@ViewInject(R.id.rl_alterview)
	private View rl_alterview;
	@ViewInject(R.id.ll_alter)
	private View ll_alter;
	private int screenHeight = 0;   //屏幕高度
	private int keyHeight = 0;     //软键盘弹起的判定阈值
	/**
	 * Read and flipped only by showFaceList; true means the emoji grid is currently shown by that
	 * method.
	 */
	private boolean isOpen = false;
	/**
	 * Set to true just before the dialog is dismissed after a successful final submit, so the
	 * dismiss listener does not cancel the request or clear the upload state.
	 */
	private boolean isNormal = false; 
	/**
	 * Count of local pictures to upload in the current submit, taken from nativePic; the upload
	 * loop stops when curPic reaches it.
	 */
	private int num = 0;
	/**
	 * Index into nativePic of the next picture to upload; advanced by one per successful upload
	 * response and reset to 0 when the dialog is dismissed without success.
	 */
	private int curPic = 0;

	private MyGridViewAdapter adapter;
	/**
	 * All pictures shown in the photo grid, both ones already on the server (isOld == 1) and newly
	 * picked local files; the same list object is handed to the grid adapter.
	 */
	private ArrayList<PhotoModel> allPic = new ArrayList<PhotoModel>();
	/**
	 * Server paths sent as Images: old pictures' paths first, then the paths returned by each
	 * upload, in upload order.
	 */
	private ArrayList<String> netPic = new ArrayList<String>();
	/**
	 * Local file paths still to be uploaded for the current submit; rebuilt from allPic on every
	 * save or publish tap.
	 */
	private ArrayList<String> nativePic = new ArrayList<String>();
	/**
	 * JSON array built from netPic by Gson; the save requests send Images only when this is
	 * non-empty.
	 */
	private String imgJsonStr = "";
	
	/**
	 * At most one dialog per submit; null means none is showing, and every ending path dismisses
	 * it and sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
	private NetRequestUtil netRequest;
	private int connType;      //1、资讯详情   2、本地上传图片   3、提交修改  4、直接发布
	private String infoId = "";
	private String msgId = "";
	private int flag = 1;     //1保存  2发布
	private int type = 1;   //1,键盘  2,表情
	/**
	 * True between onResume and onStop; decides whether event 13 also opens CancelLoginActivity.
	 */
	private boolean isShow = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_alter_info);		
	}

	@Override
	protected void initView() {
		// Must run before any view is touched, because every @ViewInject field is null until
		// injection; the EventBus registration is undone in onDestroy.
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		
		//利用布局底部高度的减少或增加判断键盘是否显示
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// A layout change larger than a third of the screen is taken as the keyboard opening or
		// closing; for example a 1920-pixel screen gives 640.
		keyHeight = screenHeight/3;
		rl_alterview.addOnLayoutChangeListener(this);
		// Only one of these extras is read later, depending on the "Type" mode: InformationId
		// requests use infoId, MsgId requests use msgId.
		infoId = getIntent().getStringExtra("infoId");
		msgId = getIntent().getStringExtra("msgId");
		
		initSelectPic();
		// Each emoji cell writes into edt_alter, so the adapter is given the edit box directly.
		gv_face.setAdapter(new GridAdapter(this,edt_alter));
	}

	@Override
	protected void initValue() {
		// Mode "1" loads by MsgId and keeps the save/publish button bar; any other mode loads by
		// InformationId and keeps only the save text.
		if ("1".equals(SharedUtil.getString(this, "Type", ""))) {
			requestInfoDetailZhan();
			tv_alter_save.setVisibility(View.GONE);
		} else {
			requestInfoDetail();
			ll_alter_btns.setVisibility(View.GONE);
		}
	}

/**
 * Both detail requests use connType 1, so the response fills the editor and the photo grid.
 */
private void requestInfoDetail() {
		
        connType = 1;	
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(AlterInfoActivity.this, "currentCityId", ""));
		listMap.put("InformationId", infoId);
		listMap.put("Uid", SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));

		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=informationDetail",listMap);
	}

	private void requestInfoDetailZhan() {
		
		connType = 1;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(AlterInfoActivity.this, "currentCityId", ""));
		listMap.put("MsgId", msgId);
		listMap.put("Uid", SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=detail", listMap);
	}
	
	/**
	 * Content is trimmed and encoded with FaceStrUtils.encode, the inverse of the decode applied
	 * when the detail loads; Images is added only after a picture list was built.
	 */
	private void requestAlterInfoData() {
		
		connType = 3;	
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(AlterInfoActivity.this, "currentCityId", ""));
		listMap.put("InformationId", infoId);
		listMap.put("Uid", SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));
		String hexStr = FaceStrUtils.encode(edt_alter.getText().toString().trim());
		listMap.put("Content", hexStr);
		if (imgJsonStr.length() > 0) {
			listMap.put("Images", imgJsonStr);
		}
		LogUtil.e("requestAlterInfoData", "infoId:"+infoId+ "  imgjson:"+imgJsonStr);
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=editInfo",listMap);
	}
	
	/**
	 * Same body as the InformationId save but keyed by MsgId with Type "3"; it also uses connType
	 * 3, so both saves share one success path.
	 */
	private void requestAlterInfoDataZhan() {
		
		connType = 3;	
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(AlterInfoActivity.this, "currentCityId", ""));
		listMap.put("MsgId", msgId);
		listMap.put("Type", "3");
		listMap.put("Uid", SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));
		String hexStr = FaceStrUtils.encode(edt_alter.getText().toString().trim());
		listMap.put("Content", hexStr);
		if (imgJsonStr.length() > 0) {
			listMap.put("Images", imgJsonStr);
		}
		LogUtil.e("requestAlterInfoData", "msgId:"+msgId+ "  imgjson:"+imgJsonStr);
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=alterInformation", listMap);
	}
	
	/**
	 * Publish differs from the MsgId save by Type "2" and connType 4, and it puts Images
	 * unconditionally, so an empty string is sent when no picture list was built.
	 */
	private void requestAlterInfoIssue() {
		
		connType = 4;	
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(AlterInfoActivity.this, "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));
		listMap.put("MsgId", msgId);
		listMap.put("Type", "2");
		String hexStr = FaceStrUtils.encode(edt_alter.getText().toString().trim());
		listMap.put("Content", hexStr);
		listMap.put("Images", imgJsonStr);
		LogUtil.e("requestAlterInfoIssue", "msgId:"+msgId+ "  imgjson:"+imgJsonStr+ "  Content:"+edt_alter.getText().toString().trim());
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=alterInformation", listMap);
	}
	
	/**
	 * Runs once per save or publish tap and again after each successful upload response until
	 * every local picture is sent. Example: two old pictures and one new one give netPic of 2,
	 * nativePic of 1 and num 1; one upload keyed "File" adds its path, curPic becomes 1 equal to
	 * num, and the content is sent with all three paths.
	 */
	private void requestUpPhotoAndPublic() {
		if (nativePic != null) {
			num = nativePic.size();
		}
		
		LogUtil.e("requestUpPhotoAndPublic", "net:"+netPic.size()+"  native:"+nativePic.size());
		
		// Created only when no dialog exists, so the repeated calls during a multi-picture upload
		// reuse the same dialog; the last argument makes it cancelable by the user.
		if (progressDialog == null) {
			if (flag == 1) {
				progressDialog = ProgressDialog.show(this, null, "正在保存...", false, true);
			} else {
				progressDialog = ProgressDialog.show(this, null, "正在发布...", false, true);
			}
		}
		
		if (allPic != null && allPic.size() > 0) {  //有传图片
			if (nativePic != null && nativePic.size() > 0) {  //有需要本地上传图片
				connType = 2;
				HashMap<String, String> listMap = new HashMap<String, String>();
				listMap.put("Uid",SharedUtil.getString(AlterInfoActivity.this,"Uid", ""));
				HashMap<String, File> fileMap = new HashMap<String, File>();
				// A single picture is sent under the key "File"; with several, each request
				// carries one file keyed "File" plus its index, for example File0, File1, File2.
				if (num == 1) {
					fileMap.put("File", new File(nativePic.get(curPic)));
				} else {
					fileMap.put("File"+curPic, new File(nativePic.get(curPic)));
				}
				netRequest = new NetRequestUtil(this);
				netRequest.setResultInterface(new TypedResult(this, connType));
				netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=uploadImg",listMap, fileMap);
			} else {  //需要传图片,不需要本地上传,直接调用接口
				// Every picture here is an old one, so netPic alone gives the JSON list.
				if (netPic.size() > 0) {
					Gson gson = new Gson();
					imgJsonStr = gson.toJson(netPic);
				} 
				if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
					if (flag == 1) {
						requestAlterInfoDataZhan();
					} else {
						requestAlterInfoIssue();
					}
				} else {
					requestAlterInfoData();
				}
			}
		} else {  //不需要传图片
			// With no pictures at all, imgJsonStr is not rebuilt here before the content is sent.
			if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
				if (flag == 1) {
					requestAlterInfoDataZhan();
				} else {
					requestAlterInfoIssue();
				}
			} else {
				requestAlterInfoData();
			}
		}
		// A fresh listener is attached on every call. Any dismissal without a successful final
		// submit, whether by the user or by an error path, cancels the pending request and resets
		// curPic and netPic, so the next tap restarts the upload from the first local picture.
		progressDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.e("onDismiss", "---------------jinlaile");
				if (!isNormal) {  //未正常获取数据
					netRequest.handler.cancel();
					curPic = 0;
					netPic.clear();
				}
			}
		});
	}
	
	/**
	 * The adapter shares allPic; later changes are pushed with setDatas and notifyDataSetChanged.
	 */
	public void initSelectPic() {
		adapter = new MyGridViewAdapter(this, allPic,  R.layout.layout_gridview_item_pic);
		gv_alter_photo.setAdapter(adapter);
	}
	
	@Override
	protected void initEvent() {
	
		// Empty text finishes at once; otherwise a confirm dialog appears where the negative
		// button finishes the screen and the positive button only closes the dialog.
		tv_alter_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_alter.getText().toString().trim())) {
					finish();
				} else {
					CommonDialog.Builder builder = new CommonDialog.Builder(AlterInfoActivity.this);
					builder.setMessage(getString(R.string.toast_issue_cancle));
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
									finish();
								}
							});
					builder.create().show();
				}
			}
		});
		
		// Leaves flag unchanged, so it submits with the current flag (1 unless a publish button
		// was pressed). The lists are cleared first so repeated taps do not add the same paths
		// twice.
		tv_alter_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_alter.getText().toString().trim())) {
					MyUtils.toastMsg(AlterInfoActivity.this, getString(R.string.toast_content_null));
				} else {
					
					nativePic.clear();
					netPic.clear();					
					if (allPic !=null && allPic.size() > 0) {
						for (int i = 0; i < allPic.size(); i++) {
							if (allPic.get(i).getIsOld() == 1) {
								netPic.add(allPic.get(i).getOriginalPath());
							} else {
								nativePic.add(allPic.get(i).getOriginalPath());
							}
						}
					}
					requestUpPhotoAndPublic();
				}
			}
		});
		
		// Type 1 means the keyboard is the active input: hide it, reveal the emoji grid and then
		// ll_alter after short delays, and switch the icon to a keyboard.
		iv_alter_face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示表情时不显示键盘
				if (type == 1) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				            InputMethodManager.HIDE_NOT_ALWAYS);
				    
				    gv_face.postDelayed(new Runnable() {  //延迟显示表情
						@Override
						public void run() {
							gv_face.setVisibility(View.VISIBLE);
							gv_face.postDelayed(new Runnable() {
								@Override
								public void run() {
									ll_alter.setVisibility(View.VISIBLE);
									if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
										ll_alter_btns.setVisibility(View.GONE);
									}
								}
							},50);
						}
					}, 50);
				    iv_alter_face.setImageResource(R.drawable.icon_keyboard);
				    type = 2;
				} else {
					// Brings the keyboard back and hides the grid; onLayoutChange then restores
					// the face icon and sets type to 1 once the keyboard opens.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
			        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				    gv_face.setVisibility(View.GONE);
				    if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
						ll_alter_btns.setVisibility(View.GONE);
					}
				    type = 1;
				}
				
			}
		});
		
		// Keeps the save text disabled and greyed while the trimmed text is empty, and enabled
		// with the main colour otherwise.
		edt_alter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(edt_alter.getText().toString().trim())) {
					tv_alter_save.setEnabled(false);
					tv_alter_save.setBackgroundResource(R.drawable.send_no);
					tv_alter_save.setTextColor(getResources().getColor(R.color.android_white));
				} else {
					tv_alter_save.setEnabled(true);
					tv_alter_save.setBackgroundResource(R.drawable.send_ok);
					tv_alter_save.setTextColor(getResources().getColor(R.color.app_main_color));
				}
			}
		});
		
        // flag is set before the empty check, so the save endpoint is chosen both here and when
        // the last upload finishes.
        btn_alter_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 1;
				if (TextUtils.isEmpty(edt_alter.getText().toString().trim())) {
					MyUtils.toastMsg(AlterInfoActivity.this, getString(R.string.toast_content_null));
				} else {
					
					nativePic.clear();
					netPic.clear();					
					if (allPic !=null && allPic.size() > 0) {
						for (int i = 0; i < allPic.size(); i++) {
							if (allPic.get(i).getIsOld() == 1) {
								netPic.add(allPic.get(i).getOriginalPath());
							} else {
								nativePic.add(allPic.get(i).getOriginalPath());
							}
						}
					}
					requestUpPhotoAndPublic();
				}
			}
		});
		
        // flag 2 makes both requestUpPhotoAndPublic and the upload completion call
        // requestAlterInfoIssue in mode "1".
        btn_alter_issue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 2;
				if (TextUtils.isEmpty(edt_alter.getText().toString().trim())) {
					MyUtils.toastMsg(AlterInfoActivity.this, getString(R.string.toast_content_null));
				} else {
					
					nativePic.clear();
					netPic.clear();					
					if (allPic !=null && allPic.size() > 0) {
						for (int i = 0; i < allPic.size(); i++) {
							if (allPic.get(i).getIsOld() == 1) {
								netPic.add(allPic.get(i).getOriginalPath());
							} else {
								nativePic.add(allPic.get(i).getOriginalPath());
							}
						}
					}
					requestUpPhotoAndPublic();
				}
			}
		});
	}
	
	/**
	 * Overwrites the connType that onResultSuccess dispatches on.
	 */
	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	/**
	 * Parses the response as ReturnData and needs a non-null RetMsg. RetCode 0 is handled by
	 * connType; 3 and 4 log the user out, marking isLogin false, setting CanComment and CanPublish
	 * to 1, closing the other open screens and opening CancelLoginActivity; any other code shows
	 * RetMsg. Exceptions, such as malformed JSON, end in a toast and a dismissed dialog.
	 */
	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			if (returnData != null && returnData.getRetMsg() != null) {
				
				if (returnData.getRetCode() == 0) {
					
					if (connType ==1) {
						LogUtil.e("onResultSuccess", "资讯详情："+result);
						// The content arrives encoded; it is decoded and then turned into a span
						// where face keys become images.
						String hexStr = FaceStrUtils.decode(returnData.getData().getContent()); 
						SpannableString content = FaceUtils.getInstance(this).parseFaceString(this, hexStr);
						edt_alter.setText(content);
						
						if (returnData.getData().getImages() != null && returnData.getData().getImages().size() >0) {
							for (int i = 0; i < returnData.getData().getImages().size(); i++) {
								// Server pictures are marked with 1, so a later save sorts them
								// into netPic rather than uploading them again.
								PhotoModel photoModel = new PhotoModel(returnData.getData().getImages().get(i), 1);
								allPic.add(photoModel);
							}
							adapter.setDatas(allPic);
							adapter.notifyDataSetChanged();
						}
					} else if (connType == 2) {
						LogUtil.e("onResultSuccess", "上传图片："+result);
						if (returnData.getData().getImgList() != null 
								&& returnData.getData().getImgList().size() > 0) {
							// Example with num 3: after the first and second responses curPic is 1
							// and 2, so the next local file is uploaded; after the third curPic is
							// 3, the JSON is built and the content request goes out.
							for (int i = 0; i < returnData.getData().getImgList().size(); i++) {
								netPic.add(returnData.getData().getImgList().get(i).getPath());
							}
							curPic = curPic + 1;
							if (curPic == num) {
								imgJsonStr = gson.toJson(netPic);
								if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
									if (flag == 1) {
										requestAlterInfoDataZhan();
									} else {
										requestAlterInfoIssue();
									}
								} else {
									requestAlterInfoData();
								}
							} else {
								requestUpPhotoAndPublic();
							}
						} else {
							// An upload answer without paths stops the submit; dismissing the
							// dialog also runs the listener, which cancels and resets the upload
							// state.
							MyUtils.toastMsg(this, getString(R.string.toast_issue_fail));
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						
					} else if (connType == 3) {
						
						if (progressDialog != null) {
							// isNormal is set before dismiss so the dismiss listener leaves the
							// finished request and netPic alone.
							isNormal = true;
							progressDialog.dismiss();
							progressDialog= null;
						}
						
						LogUtil.e("onResultSuccess", "修改资讯："+result);
						MyUtils.toastMsg(this, getString(R.string.toast_save_suc));
						// The screen finishes before the event is posted; mode "1" posts type 6
						// and any other mode posts type 5.
						finish();
						if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
							EventBus.getDefault().post(new UseClickEventBean(6));
						} else {
							EventBus.getDefault().post(new UseClickEventBean(5));
						}
 					} else if (connType ==4) {
 						if (progressDialog != null) {
							isNormal = true;
							progressDialog.dismiss();
							progressDialog= null;
						}
 						
						LogUtil.e("onResultSuccess", "发布资讯（注：也是走站长的修改资讯接口）："+result); 						
						MyUtils.toastMsg(this, getString(R.string.toast_cooper_suc));
						finish();
						// Publish also closes the check screen when its static reference is set,
						// then posts type 6.
						if (InformationDetailCheckActivity.checkActivity != null) {
							InformationDetailCheckActivity.checkActivity.finish();
						}						
						EventBus.getDefault().post(new UseClickEventBean(6));
						
 					}
					
				} else if (returnData.getRetCode() == 3) {
					MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(AlterInfoActivity.this, "isLogin", false);
					SharedUtil.putInt(AlterInfoActivity.this, "CanComment", 1);
					SharedUtil.putInt(AlterInfoActivity.this, "CanPublish", 1);
					Intent intent = new Intent(AlterInfoActivity.this,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					
					if (InformationDetailCheckActivity.informationDetailCheckActivity != null) {
						InformationDetailCheckActivity.informationDetailCheckActivity.finish();
					}
					if (InformationDetailNotissActivity.informationDetailNotissActivity != null) {
						InformationDetailNotissActivity.informationDetailNotissActivity.finish();
					}
					if (WaitIssueActivity.waitIssueActivity != null) {
						WaitIssueActivity.waitIssueActivity.finish();
					}
					
					startActivity(intent);
					finish();
				}  else if (returnData.getRetCode() == 4) {
					MyUtils.toastMsg(this, getString(R.string.toast_use_null));
					SharedUtil.putBoolean(AlterInfoActivity.this, "isLogin", false);
					SharedUtil.putInt(AlterInfoActivity.this, "CanComment", 1);
					SharedUtil.putInt(AlterInfoActivity.this, "CanPublish", 1);
					Intent intent = new Intent(AlterInfoActivity.this,
							CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					
					if (InformationDetailCheckActivity.informationDetailCheckActivity != null) {
						InformationDetailCheckActivity.informationDetailCheckActivity.finish();
					}
					if (InformationDetailNotissActivity.informationDetailNotissActivity != null) {
						InformationDetailNotissActivity.informationDetailNotissActivity.finish();
					}
					if (WaitIssueActivity.waitIssueActivity != null) {
						WaitIssueActivity.waitIssueActivity.finish();
					}
					if (UserMsgListActivity.userMsgListActivity != null) {
						UserMsgListActivity.userMsgListActivity.finish();
					}
					startActivity(intent);
					finish();
				} else {
					MyUtils.toastMsg(this, returnData.getRetMsg());
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			} else {
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Dismissing here also triggers the dismiss listener, so a failed step resets the upload
	 * progress.
	 */
	@Override
	public void onResultFail(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		MyUtils.toastMsg(this, getString(R.string.toast_net_fail));
	}

	@Override
	public void onResultCancelled() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		MyUtils.toastMsg(this, getString(R.string.toast_net_fail));
	}
	
	/**
	 * The picker returns the whole selection in the "photos" extra, which replaces allPic; an
	 * empty or missing selection shows a toast and keeps the current pictures.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyGridViewAdapter.SELECT_PHOTO_INTENT) {
		    if (resultCode == RESULT_OK) {
		        if (data != null) {
		            if (data != null && data.getExtras() != null) {
		                
		                @SuppressWarnings("unchecked")
						List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
		                if (photos == null || photos.isEmpty()) {
		                    Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
		                    return;
		                } else {
		                    allPic.clear();
		                    for (int i = 0; i < photos.size(); i++) {
		                        allPic.add(photos.get(i));
		                    }
		                    adapter.setDatas(allPic);
		                    adapter.notifyDataSetChanged();
		                    System.out.println("selected:" + allPic.size());
		                }
		            }
		        }
		    }
		}
	}
	
	/**
	 * Toggles the grid's visibility from isOpen and flips the flag.
	 */
	private void showFaceList() {
		
		if (isOpen) {
			gv_face.setVisibility(View.GONE);
		} else {
			gv_face.setVisibility(View.VISIBLE);
		}
		isOpen = !isOpen;
	}
	
	/**
	 * 监听是否显示键盘，来调整UI
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// The zero checks skip passes where either bottom is 0. Example with keyHeight 640: bottom
		// going from 1800 to 1000 shrinks by 800, so the keyboard is taken as open, the grid is
		// hidden and the face icon returns.
		if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {
			gv_face.setVisibility(View.GONE);
			iv_alter_face.setImageResource(R.drawable.issue_face);
			type = 1;
			ll_alter.setVisibility(View.VISIBLE);
			if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
				ll_alter_btns.setVisibility(View.GONE);
			}
		} else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
			// The keyboard closed: after 50 ms the bar is hidden, and in mode "1" the save/publish
			// buttons come back.
			edt_alter.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_alter.setVisibility(View.GONE);
					if ("1".equals(SharedUtil.getString(AlterInfoActivity.this, "Type", ""))) {
						ll_alter_btns.setVisibility(View.VISIBLE);
					}
				}
			},50);
		}
	}
	
	/**
	 * 点击空白区域的时候隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press starts the check, and the event is always passed on, so taps still reach
		// their views after the keyboard hides.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {  
                HideSoftInput(v.getWindowToken());
            }
        }  
        return super.dispatchTouchEvent(ev);  
	}

	// 判定是否需要隐藏  
    private boolean isHideInput(View v, MotionEvent ev) {  
        // Compares the touch against the focused EditText's bounds from getLocationInWindow; the
        // comparisons are strict, so a touch exactly on an edge counts as outside. A null or
        // non-EditText focus never hides the keyboard.
        if (v != null && (v instanceof EditText)) {  
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top  
                    && ev.getY() < bottom) {  
                return false;  
            } else {  
                return true;  
            }  
        }  
        return false;  
    }  
  
	  // 隐藏软键盘  
    private void HideSoftInput(IBinder token) {  
        // A view without a window token returns null here, so nothing is hidden.
        if (token != null) {  
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }  

	
	/**
	 * Emoji grid over the face list from FaceUtils; tapping a cell inserts that face's span into
	 * the given EditText.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<FaceMap> faces;
		private EditText edit;
		private Context mContext;
		
		public GridAdapter(Context context,EditText edit) {
			mContext = context;
			this.edit = edit;
			mInflater = LayoutInflater.from(context);
			faces = FaceUtils.getInstance(context).getFace();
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

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				// The listener is attached once per inflated view but reads holder.face, which
				// getView rebinds on every reuse, so it inserts the face currently shown.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = edit.getSelectionStart();// 获取光标所在位置
						Editable editable = edit.getEditableText();// 获取EditText的文字
						// No selection (-1) or a cursor at the end appends; any cursor inside the
						// text inserts at that position.
						if (index < 0 || index >= editable.length()) {
							editable.append(FaceUtils.getInstance(
									mContext).parseFaceString(
									mContext, holder.face.getKey()));
						} else {
							editable.insert(index, FaceUtils.getInstance(
									mContext).parseFaceString(
									mContext, holder.face.getKey()));// 光标所在位置插入文字
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FaceMap face = faces.get(position);
			holder.face = face;
			// Each cell's image is loaded from the assets folder "emoji/" using the face's value
			// as the file name.
			BitmapDrawable drawable = ImageLoaderOther.create(mContext)
					.loadAssets("emoji/" + face.getValue());
			holder.img.setImageDrawable(drawable);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			FaceMap face;
		}
	}
			/**
			 * EventBus delivers this on the main thread; type 13 closes the screen, and only a
			 * screen still in the foreground also opens CancelLoginActivity with "from" set to
			 * "MyReceiver".
			 */
			public void onEventMainThread(UseClickEventBean event) {
				if (event.getType() == 13) {
					finish();
					if (isShow) {
						Intent intentCancel = new Intent(AlterInfoActivity.this,CancelLoginActivity.class);
						intentCancel.putExtra("from","MyReceiver");
						startActivity(intentCancel);
					}
				}
			}
			@Override
			public void onDestroy() {
				super.onDestroy();
				EventBus.getDefault().unregister(this);
			}
			@Override
			protected void onStop() {
				super.onStop();
				// Cleared on stop and set again on resume, so event 13 opens CancelLoginActivity
				// only while this screen is visible.
				isShow = false;
			}
			
			@Override
			protected void onResume() {
				super.onResume();
				isShow = true;
			}
}
