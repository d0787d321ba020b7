/*
 * Final step of password recovery: it takes the phone number passed in the intent, checks the new
 * password and its confirmation, and POSTs both to the reset endpoint through NetRequestUtil with
 * this activity as the callback. A reply with RetCode 0 opens LoginActivity and closes this
 * screen. Any other code shows the server's message.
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
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;

import java.util.HashMap;

/**
 * 重设密码
 * 
 * @ClassName:FoundPwdNewActivity
 * 
 */
public class FoundPwdNewActivity extends BaseActivity implements
		ResultInterface {
	@ViewInject(R.id.btn_found)
	private Button btn_found;
	@ViewInject(R.id.edt_found_pwd)
	private EditText edt_found_pwd;
	@ViewInject(R.id.edt_found_pwdagin)
	private EditText edt_found_pwdagin;
	/**
	 * Read from the intent extra "Phone" and sent unchanged as the Phone parameter.
	 */
	private String phone = "";
	private String pwd = "";
	private String repwd = "";
	private NetRequestUtil netRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_found_pwd_new);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		initTitleView(getString(R.string.title_found_pwd));
		setLeftBtn(1);
		phone = getIntent().getStringExtra("Phone");
	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void initEvent() {
		btn_found.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure with its toast; length is
				// measured on trimmed text within 6 to 15 inclusive, so 5 characters fail and 15
				// pass.
				if (TextUtils.isEmpty(edt_found_pwd.getText().toString()
						.trim())) {
					// 密码不能为空
					MyUtils.toastMsg(FoundPwdNewActivity.this,
							getString(R.string.toast_login_pwd_null));
				} else if (edt_found_pwd.getText().toString().trim().length() < 6
						|| edt_found_pwd.getText().toString().trim().length() > 15) {
					// 密码长度不正确
					MyUtils.toastMsg(FoundPwdNewActivity.this,
							getString(R.string.toast_regist_pwdlen_error));
				} else if (TextUtils.isEmpty(edt_found_pwdagin.getText()
						.toString().trim())) {
					// 确认密码不能为空
					MyUtils.toastMsg(FoundPwdNewActivity.this,
							getString(R.string.toast_regist_pwdagin_null));
				} else if (!edt_found_pwd.getText().toString().trim()
						.equals(edt_found_pwdagin.getText().toString().trim())) {
					// 两次密码不一致
					MyUtils.toastMsg(FoundPwdNewActivity.this,
							getString(R.string.toast_pwd_different));
				} else {
					// 找回密码
					pwd = edt_found_pwd.getText().toString().trim();
					// Taken from the first field; the equality check above guarantees it matches
					// the confirmation.
					repwd = edt_found_pwd.getText().toString().trim();
					HashMap<String, String> listMap = new HashMap<String, String>();
					listMap.put("Phone", phone);
					listMap.put("Newpwd", pwd);
					listMap.put("RePwd", repwd);
					netRequest = new NetRequestUtil(FoundPwdNewActivity.this);
					// This activity receives the reply through onResultSuccess.
					netRequest.setResultInterface(FoundPwdNewActivity.this);
					netRequest.requestParams(HttpRequest.HttpMethod.POST,
							"https://api.example/admin.php?c=Api&a=resetPwd", listMap);
				}
			}
		});
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "找回密码：" + result);
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A null reply or a null RetMsg gets the generic error toast.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					Intent intent = new Intent(FoundPwdNewActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
					MyUtils.toastMsg(this, getString(R.string.toast_alter_suc));
				} else {
					// Any nonzero code keeps the user here with the server's message.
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
}
