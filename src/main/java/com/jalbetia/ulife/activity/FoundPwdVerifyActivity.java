/*
 * Lets a user who forgot the password prove ownership of a phone number. The send button validates
 * the number, posts it with Type 2 to the server's sendVerify action, and starts a 60-second
 * countdown. The next button posts the phone and code to checkVerify. Both replies return through
 * onResultSuccess or onResultFail, which branch on the shared connType field set just before each
 * request. A successful check opens FoundPwdNewActivity with the phone number and closes this
 * screen.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.TypedResult;

import java.util.HashMap;

public class FoundPwdVerifyActivity extends BaseActivity implements
		TypedResultInterface {
	@ViewInject(R.id.edt_found_phone)
	private EditText edt_found_phone;
	@ViewInject(R.id.btn_sendverify)
	private Button btn_sendverify;
	@ViewInject(R.id.edt_found_verify)
	private EditText edt_found_verify;
	@ViewInject(R.id.btn_found_next)
	private Button btn_found_next;
	private NetRequestUtil netRequest;
	private TimeCount time;
	/**
	 * Tells which request the next reply belongs to: 1 for sending the code, 2 for checking it.
	 * Each click handler sets it before issuing its request, and setConnType can overwrite it.
	 */
	private int connType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_found_pwd_verify);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		initTitleView(getString(R.string.title_found_pwd));
		setLeftBtn(1);
		// 60000 ms in 1000 ms steps gives about 60 ticks, each showing the remaining whole seconds
		// on the send button.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void initEvent() {
		btn_sendverify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed phone must be non-empty, then pass MyUtils.isMobile and be exactly
				// 11 characters; any failure only shows a toast and sends nothing.
				if (TextUtils.isEmpty(edt_found_phone.getText().toString()
						.trim())) {
					LogUtil.toastMsg(activity,
							getString(R.string.toast_phone_null));
				} else if (!(MyUtils.isMobile(edt_found_phone.getText()
						.toString().trim()) && edt_found_phone.getText()
						.toString().trim().length() == 11)) {
					LogUtil.toastMsg(activity,
							getString(R.string.toast_phone_error));
				} else {
					connType = 1;
					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("Phone", edt_found_phone.getText().toString()
							.trim());
					listMap.put("Type", "2");
					netRequest = null;
					netRequest = new NetRequestUtil(FoundPwdVerifyActivity.this);
					netRequest.setResultInterface(new TypedResult(FoundPwdVerifyActivity.this, connType));
					netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app-server.example/admin.php?c=Api&a=sendVerify", listMap);
					// The countdown starts as soon as the request is issued, not when the server
					// answers; onResultFail undoes it for this request type.
					time.start();
				}
			}
		});

		btn_found_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_found_verify.getText().toString()
						.trim())) {
					LogUtil.toastMsg(activity,
							getString(R.string.toast_verify_null));
				} else {
					connType = 2;
					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("Phone", edt_found_phone.getText().toString().trim());
					listMap.put("Verify", edt_found_verify.getText().toString().trim());
					netRequest = null;
					netRequest = new NetRequestUtil(FoundPwdVerifyActivity.this);
					netRequest.setResultInterface(new TypedResult(FoundPwdVerifyActivity.this, connType));
					netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://app-server.example/admin.php?c=Api&a=checkVerify", listMap);
				}
			}
		});
	}

	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			if (returnData != null && returnData.getRetMsg() != null) {
				// Only retCode 0 counts as success and any other code shows the server's retMsg; a
				// null body or null retMsg falls to the generic error toast.
				if (returnData.getRetCode() == 0) {
					if (connType == 1) {// 请求发送验证码接口
						LogUtil.e("onResultSuccess", "找回密码-获取验证码：" + result);
					} else if (connType == 2) {// 请求验证验证码接口
						LogUtil.e("onResultSuccess", "找回密码-验证验证码：" + result);
						// The phone number is passed on as the Phone extra, and finish() removes
						// this screen so Back does not return to it.
						Intent intent = new Intent(this,FoundPwdNewActivity.class);
						intent.putExtra("Phone", edt_found_phone.getText().toString().trim());
						startActivity(intent);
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

	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	@Override
	public void onResultFail(String reason) {
		MyUtils.toastMsg(this, getString(R.string.toast_net_fail));
		if (connType == 1) {// 验证码没发出去，不用等倒计时
			time.cancel();
			// cancel alone would leave the button unclickable with its seconds label, so onFinish
			// is called directly to restore the retry text and clickability at once.
			time.onFinish();
		}
	}

	@Override
	public void onResultCancelled() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer keeps onTick and onFinish from touching the button after the activity
		// is destroyed.
		time.cancel();
	}

	/**
	 * Locks the send button on every tick and reopens it with the retry label when the countdown
	 * ends or is finished by hand.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_sendverify.setText("重新验证");
			btn_sendverify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_sendverify.setClickable(false);
			// Integer division floors the remainder, so 59400 ms shows as 59秒.
			btn_sendverify.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
