/*
 * Lets the user change the display name: the field starts with the "Name" value stored in
 * SharedUtil, the clear icon empties it, and the confirm text posts the trimmed name with Type 1
 * and the saved Uid. onResultSuccess parses the reply. On success it stores the new name locally,
 * sets result CommonUtils.ALTER_NAME, finishes and posts event type 7. Codes 3 and 4 log the user
 * out and open CancelLoginActivity. An EventBus subscription, registered in initView and dropped
 * in onDestroy, lets a type-13 event close the screen.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 个人中心-修改用户名界面
 */
public class AlterNameActivity extends BaseActivity implements ResultInterface {

	@ViewInject(R.id.iv_altername_return)
	private ImageView iv_altername_return;
	@ViewInject(R.id.tv_altername)
	private TextView tv_altername;
	@ViewInject(R.id.edt_altername)
	private EditText edt_altername;
	@ViewInject(R.id.iv_altername_clear)
	private ImageView iv_altername_clear;
	private NetRequestUtil netRequest;

	/**
	 * True between onResume and onStop; a type-13 event starts the cancel-login screen only while
	 * it holds.
	 */
	private boolean isShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_alter_name);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		
		// The field is prefilled with the locally stored name, or left empty if none is stored.
		edt_altername.setText(SharedUtil.getString(AlterNameActivity.this, "Name", ""));

		EventBus.getDefault().register(this);
	}

	@Override
	protected void initValue() {
		
	}

	@Override
	protected void initEvent() {
		iv_altername_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlterNameActivity.this.finish();
			}
		});
		
		tv_altername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A whitespace-only name is rejected before any request is made.
				if("".equals(edt_altername.getText().toString().trim())) {
					MyUtils.toastMsg(AlterNameActivity.this, getString(R.string.toast_name_null));
				} else {
					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("Name", edt_altername.getText().toString().trim());
					listMap.put("Type", "1");
					listMap.put("Uid", SharedUtil.getString(AlterNameActivity.this, "Uid", ""));
					// A new request object is made for each click, with this activity as its
					// callback.
					netRequest = new NetRequestUtil(AlterNameActivity.this);
					netRequest.setResultInterface(AlterNameActivity.this);
					netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=changeValue", listMap);
				}
			}
		});
		
		iv_altername_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_altername.setText("");
			}
		});
	}

	// 接口回调方法实现
	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "个人中心（修改用户名）：" + result);
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A null object or a null message counts as malformed, the same as a parsing
			// exception.
			if(null == returnData || null == returnData.getRetMsg()) {
				MyUtils.toastMsg(AlterNameActivity.this, "返回数据异常，请稍后再试");
			} else {
				if (0 == returnData.getRetCode()) {
					// The stored name is read from the field again when the reply arrives, after
					// the server has accepted the change.
					SharedUtil.putString(AlterNameActivity.this, "Name", edt_altername.getText().toString().trim());
					// The caller receives CommonUtils.ALTER_NAME as the result code, and event
					// type 7 is posted after finishing.
					setResult(CommonUtils.ALTER_NAME);
					this.finish();
					
					EventBus.getDefault().post(new UseClickEventBean(7));
				} else if (3 == returnData.getRetCode()) { // 账户冻结
					// Codes 3 and 4 differ only in their toast: both clear isLogin, set CanComment
					// and CanPublish to 1, finish MainActivity and MyCenterActivity through their
					// static fields, and open CancelLoginActivity.
					MyUtils.toastMsg(AlterNameActivity.this, getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(AlterNameActivity.this, "isLogin", false);
					SharedUtil.putInt(AlterNameActivity.this, "CanComment", 1);
					SharedUtil.putInt(AlterNameActivity.this, "CanPublish", 1);

					Intent intent = new Intent(AlterNameActivity.this, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					MyCenterActivity.centerActivity.finish();
					startActivity(intent);
					finish();
				} else if (4 == returnData.getRetCode()) { // 用户名不存在
					MyUtils.toastMsg(AlterNameActivity.this, getString(R.string.toast_use_null));
					SharedUtil.putBoolean(AlterNameActivity.this, "isLogin", false);
					SharedUtil.putInt(AlterNameActivity.this, "CanComment", 1);
					SharedUtil.putInt(AlterNameActivity.this, "CanPublish", 1);

					Intent intent = new Intent(AlterNameActivity.this, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					MyCenterActivity.centerActivity.finish();
					startActivity(intent);
					finish();
				} else {
					// Any other code shows the server's own message and leaves the screen open.
					MyUtils.toastMsg(AlterNameActivity.this, returnData.getRetMsg());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(AlterNameActivity.this, "返回数据异常，请稍后再试");
		}
	}

	/**
	 * A failed or cancelled request leaves the screen as it was, with no message.
	 */
	@Override
	public void onResultFail(String result) {
	}

	@Override
	public void onResultCancelled() {
	}

	/**
	 * 处理EventBus传递的消息
	 * EventBus订阅者必须要用onEvent标注事件处理的方法
	 */
	public void onEventMainThread(UseClickEventBean event) {
		// Type 13 always closes this screen; the cancel-login screen starts only while it is
		// showing.
		if(event.getType() == 13) {
			this.finish();

			if (isShow) {
				Intent intentCancel = new Intent(AlterNameActivity.this, CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop and set again on resume, so isShow tracks visibility.
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
}
