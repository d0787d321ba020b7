/*
 * Lets a signed-in user change their password. The button handler checks that the three fields are
 * not empty, then posts them together with the stored user id. onResultSuccess reacts to the
 * server's reply code. Replies arrive through the ResultInterface callbacks, which are handed to
 * NetRequestUtil before the request is sent. The activity also listens on EventBus for a type-13
 * event, and isShow, kept by onResume and onStop, decides whether that event opens
 * CancelLoginActivity or only closes this screen.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity implements ResultInterface{
	@ViewInject(R.id.edt_updatepwd_old)private EditText edt_updatepwd_old;
	@ViewInject(R.id.edt_updatepwd_new)private EditText edt_updatepwd_new;
	@ViewInject(R.id.edt_updatepwd_agin)private EditText edt_updatepwd_agin;
	@ViewInject(R.id.btn_updatepwd)private Button btn_updatepwd;
	private NetRequestUtil netRequest;
	/**
	 * True from onResume until onStop, so the type-13 handler starts CancelLoginActivity only
	 * while this screen is in the foreground.
	 */
	private boolean isShow=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_update_pwd);
	}

	@Override
	protected void initView() {
		// Fills the @ViewInject fields, so it must run before any of them is touched.
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_update_pwd));
		setLeftBtn(1);
		// Without this registration onEventMainThread receives nothing; the matching unregister is
		// in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initValue() {
		
	}

	@Override
	protected void initEvent() {
		btn_updatepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is trimmed before the check, so input of only spaces counts as empty.
				// The checks run in field order and stop at the first empty field, each with its
				// own toast.
				if(TextUtils.isEmpty(edt_updatepwd_old.getText().toString().trim())){
					MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_updatepwd_cur_null));
				}else if(TextUtils.isEmpty(edt_updatepwd_new.getText().toString().trim())){
					MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_updatepwd_new_null));
				}else if(TextUtils.isEmpty(edt_updatepwd_agin.getText().toString().trim())){
					MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_updatepwd_agin_null));
				}else{
					// The trimmed values are what gets sent, so leading or trailing spaces are
					// dropped from all three passwords.
					HashMap<String, String> listMap=new HashMap<String, String>();
					listMap.put("Pwd", edt_updatepwd_old.getText().toString().trim());
					listMap.put("Npwd", edt_updatepwd_new.getText().toString().trim());
					listMap.put("RePwd", edt_updatepwd_agin.getText().toString().trim());
					listMap.put("Uid", SharedUtil.getString(UpdatePwdActivity.this, "Uid", ""));
					// A new NetRequestUtil is made on each tap. The result interface is set before
					// requestParams so that the reply reaches onResultSuccess or onResultFail.
					netRequest=new NetRequestUtil(UpdatePwdActivity.this);
					netRequest.setResultInterface(UpdatePwdActivity.this);
					netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=updatePwd", listMap);
				}
				
			}
		});
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "修改密码："+result);
		Gson gson=new Gson();
		try {
			// A null parse result or a missing retMsg counts as a bad reply, and retCode is read
			// only after that check. Code 0 shows success and closes the screen; 3 and 4 log the
			// user out locally; any other code shows the server's retMsg.
			ReturnData returnData=gson.fromJson(result, ReturnData.class);
			if(returnData==null||returnData.getRetMsg()==null){
				MyUtils.toastMsg(UpdatePwdActivity.this, "返回数据异常，请稍后再试");
			}else if(returnData.getRetCode()==0){
				MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_alter_suc));
				finish();
			}else if(returnData.getRetCode()==3){//账号冻结
				MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_use_dongjie));
				// Clears the login flag and sets CanComment and CanPublish to 1. It then closes
				// MainActivity and, if open, SettingActivity, so that after CancelLoginActivity
				// starts only this screen is left to finish.
				SharedUtil.putBoolean(UpdatePwdActivity.this, "isLogin", false);//是否登录
				SharedUtil.putInt(UpdatePwdActivity.this, "CanComment", 1);
				SharedUtil.putInt(UpdatePwdActivity.this, "CanPublish", 1);
				Intent intent=new Intent(UpdatePwdActivity.this, CancelLoginActivity.class);
				MainActivity.mainActivity.finish();
				if(SettingActivity.settingActivity!=null){
					SettingActivity.settingActivity.finish();
				}
				startActivity(intent);
				finish();
			}else if(returnData.getRetCode()==4){//用户信息不存在
				MyUtils.toastMsg(UpdatePwdActivity.this, getString(R.string.toast_use_null));
				SharedUtil.putBoolean(UpdatePwdActivity.this, "isLogin", false);//是否登录
				SharedUtil.putInt(UpdatePwdActivity.this, "CanComment", 1);
				SharedUtil.putInt(UpdatePwdActivity.this, "CanPublish", 1);
				Intent intent=new Intent(UpdatePwdActivity.this, CancelLoginActivity.class);
				MainActivity.mainActivity.finish();
				if(SettingActivity.settingActivity!=null){
					SettingActivity.settingActivity.finish();
				}
				startActivity(intent);
				finish();
			}
			else{
				MyUtils.toastMsg(UpdatePwdActivity.this, returnData.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(UpdatePwdActivity.this, "返回数据异常，请稍后再试");
		}
	}

	@Override
	public void onResultFail(String result) {
		
	}

	@Override
	public void onResultCancelled() {
		
	}
	
	
	//监听被强制下线
			public void onEventMainThread(UseClickEventBean event) {
				// Type 13 always closes this screen, but CancelLoginActivity is started only when
				// isShow is true.
				if(event.getType()==13){
					finish();
					if(isShow){
						Intent intentCancel=new Intent(this,CancelLoginActivity.class);
						intentCancel.putExtra("from", "MyReceiver");
						startActivity(intentCancel);
					}
				}
			}
			
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Pairs with the register call in initView, so the destroyed activity no longer
				// gets events.
				EventBus.getDefault().unregister(this);
			}
			
			@Override
			protected void onStop() {
				super.onStop();
				isShow=false;
			}
			
			@Override
			protected void onResume() {
				super.onResume();
				isShow=true;
			}

}
