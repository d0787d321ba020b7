/*
 * Collects the feedback text and the stored user id, posts them to the server and handles the
 * reply. initView injects the annotated views and registers for EventBus events, initEvent wires
 * the submit button, and the activity acts as its own ResultInterface, so onResultSuccess receives
 * the JSON reply. Code 0 closes the page, codes 3 and 4 clear the login state and open
 * CancelLoginActivity, and any other code shows the server's message. An event of type 13 closes
 * the page, and isShow, set by onResume and onStop, decides whether the cancel-login screen opens
 * too.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 意见反馈
 */

public class WriteBackActivity extends BaseActivity implements
		ResultInterface {

	@ViewInject(R.id.edt_write_back)
	private EditText edt_write_back;
	@ViewInject(R.id.btn_write_back)
	private Button btn_write_back;

	/**
	 * True while the page is visible; onStop clears it, so an event arriving in the background
	 * closes the page without launching another screen.
	 */
	private boolean isShow = true;

	// 网络请求
	private NetRequestUtil netRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_write_back);
	}

	@Override
	protected void initView() {
		// Fills the @ViewInject fields; until this runs they are null.
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_write_back));
		setLeftBtn(1);
		
		// Undone in onDestroy; without this, onEventMainThread never receives the type-13 event.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void initEvent() {

		btn_write_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> listMap = new HashMap<String, String>();
				// Trimmed, so text made only of spaces is posted as an empty string.
				listMap.put("Content", edt_write_back.getText().toString()
						.trim());
				// Falls back to an empty string when no Uid has been stored.
				listMap.put("Uid", SharedUtil.getString(WriteBackActivity.this, "Uid", ""));

				// A fresh request object is built on each click, with this activity as the
				// callback for its result.
				netRequest = new NetRequestUtil(WriteBackActivity.this);
				netRequest.setResultInterface(WriteBackActivity.this);
				netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=writeBack", listMap);
			}
		});

	}

	// 返回数据
	@Override
	public void onResultSuccess(String result) {
		// 通过Gson解析
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A reply with a null retMsg counts as malformed, even when its code is 0.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					LogUtil.e("onResultSuccess", "意见反馈：" + result);
					MyUtils.toastMsg(this, getString(R.string.toast_writeback_sue));
					finish();
				}
				// 3:账户被冻结
				else if (returnData.getRetCode() == 3) {
					MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
					// Resets the login flag and sets both permission ints to 1 before leaving, as
					// the code-4 branch also does.
					SharedUtil.putBoolean(this, "isLogin",  false);
					SharedUtil.putInt(this, "CanComment", 1);
					SharedUtil.putInt(this, "CanPublish", 1);
					Intent intent = new Intent(this, CancelLoginActivity.class);
					// Closes the main screen and, when it is open, the settings screen, so only
					// the cancel-login screen stays once this page finishes.
					MainActivity.mainActivity.finish();
					if (SettingActivity.settingActivity != null) {
						SettingActivity.settingActivity.finish();
					}
					startActivity(intent);
					this.finish();
				}
				// 4:账号不存在
				else if (returnData.getRetCode() == 4) {
					MyUtils.toastMsg(this, getString(R.string.toast_use_null));
					SharedUtil.putBoolean(this, "isLogin", false);
					SharedUtil.putInt(this, "CanComment", 1);
					SharedUtil.putInt(this, "CanPublish", 1);
					Intent intent = new Intent(this, CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					if (SettingActivity.settingActivity != null) {
						SettingActivity.settingActivity.finish();
					}
					startActivity(intent);
					this.finish();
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

	@Override
	public void onResultFail(String result) {

	}

	@Override
	public void onResultCancelled() {

	}

	// push 登录
	public void onEventMainThread(UseClickEventBean event) {

		// Only type 13 is handled; any other event type is ignored.
		if (event.getType() == 13) {
			finish();
			if (isShow) {
				Intent intentCancel = new Intent(this, CancelLoginActivity.class);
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
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
}
