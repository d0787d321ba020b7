/*
 * Fetches the about-us text from the server and shows it. initValue posts the stored Uid to the
 * about-us endpoint and registers this activity as the callback. onResultSuccess then parses the
 * JSON reply with Gson into ReturnData and renders Data.Content as HTML. Codes 3 and 4 log the
 * user out through cancelLogin, which clears the login flags, finishes the main and settings
 * screens if they are open, and opens CancelLoginActivity.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import java.util.HashMap;

/**
 * 设置-关于我们（a=aboutUs，显示返回的 Content）
 */
public class AboutAsActivity extends BaseActivity implements ResultInterface {

	@ViewInject(R.id.tv_version_cont)
	private TextView tv_version_cont;

	private NetRequestUtil netRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_about_as);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_about_us));
		setLeftBtn(1);
	}

	@Override
	protected void initValue() {
		HashMap<String, String> listMap = new HashMap<String, String>();
		// If no Uid is stored, it falls back to the empty string, so the request is still sent for
		// a logged-out user.
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(this);
		netRequest.requestParams(HttpRequest.HttpMethod.POST, CommonUtils.ABOUTUSURL, listMap);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "关于我们：" + result);
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A null parse or a reply without RetMsg counts as malformed before RetCode is read.
			// RetCode is a primitive int, so a reply that lacks it would read as 0 and look like
			// success.
			if (returnData == null || returnData.getRetMsg() == null) {
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			} else if (returnData.getRetCode() == 0) {
				String content = returnData.getData().getContent();
				// Null content clears the text instead of handing null to Html.fromHtml.
				tv_version_cont.setText(content == null ? "" : Html.fromHtml(content));
			} else if (returnData.getRetCode() == 3) {// 账户冻结
				MyUtils.toastMsg(this, getString(R.string.toast_use_dongjie));
				cancelLogin();
			} else if (returnData.getRetCode() == 4) {// 用户不存在
				MyUtils.toastMsg(this, getString(R.string.toast_use_null));
				cancelLogin();
			} else {
				MyUtils.toastMsg(this, returnData.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
		}
	}

	// 强制下线
	private void cancelLogin() {
		SharedUtil.putBoolean(this, "isLogin", false);
		SharedUtil.putInt(this, "CanComment", 1);
		SharedUtil.putInt(this, "CanPublish", 1);
		Intent intent = new Intent(this, CancelLoginActivity.class);
		if (MainActivity.mainActivity != null) {
			MainActivity.mainActivity.finish();
		}
		if (SettingActivity.settingActivity != null) {
			SettingActivity.settingActivity.finish();
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onResultFail(String result) {

	}

	@Override
	public void onResultCancelled() {

	}
}
