/*
 * Second registration step: collects a name and an optional avatar, then opens RegistPwdActivity
 * with the phone from the previous step, the name, and an image path. Picking an avatar only
 * records its local path and shows a preview. The upload waits until Next is pressed, and the
 * server path from the reply becomes the Img extra. With no avatar chosen, Img is an empty string
 * and no request is made.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 注册第二步：填写姓名、选择头像
 * 头像先经 a=uploadImg 上传（字段 File），取返回的 ImgList[0].Path 作为 Img 交给 RegistPwdActivity
 */
public class RegistNameActivity extends BaseActivity implements ResultInterface {

	@ViewInject(R.id.iv_regist_avatar)
	private ImageView iv_regist_avatar;
	@ViewInject(R.id.edt_regist_name)
	private EditText edt_regist_name;
	@ViewInject(R.id.btn_setname_next)
	private Button btn_setname_next;

	private NetRequestUtil netRequest;

	private String phone;
	private String avatarPath;// 本地选中的头像路径

	/**
	 * Static handle set in initView and cleared in onDestroy, so other screens can finish this
	 * step while it is alive.
	 */
	public static Activity registNameActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_regist_name);
	}

	@Override
	protected void initView() {
		registNameActivity = this;
		ViewUtils.inject(activity);

		initTitleView(getString(R.string.title_regist));
		setLeftBtn(1);

		// Phone comes from the previous step and is passed on unchanged, null if that extra is
		// absent.
		phone = getIntent().getStringExtra("Phone");
	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void initEvent() {
		iv_regist_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistNameActivity.this, PhotoSelectorActivity.class);
				intent.putExtra("key_max", 1);
				intent.putExtra("from", "RegistName");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, CommonUtils.ALTER_AVATAR);
			}
		});

		btn_setname_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_regist_name.getText().toString().trim();
				// The name is trimmed, so a name of only spaces counts as empty.
				if ("".equals(name)) {
					MyUtils.toastMsg(RegistNameActivity.this, getString(R.string.toast_name_null));
				} else if (avatarPath == null) {
					goRegistPwd("");
				} else {
					// 上传头像
					HashMap<String, String> listMap = new HashMap<String, String>();
					HashMap<String, File> fileMap = new HashMap<String, File>();
					fileMap.put("File", new File(avatarPath));
					netRequest = new NetRequestUtil(RegistNameActivity.this);
					netRequest.setResultInterface(RegistNameActivity.this);
					netRequest.requestParams(HttpRequest.HttpMethod.POST, CommonUtils.UPLOADIMGURL, listMap, fileMap);
				}
			}
		});
	}

	private void goRegistPwd(String img) {
		Intent intent = new Intent(RegistNameActivity.this, RegistPwdActivity.class);
		intent.putExtra("Phone", phone);
		// The name is read from the field again at navigation time, so an edit made while the
		// upload was running is the one passed on.
		intent.putExtra("Name", edt_regist_name.getText().toString().trim());
		intent.putExtra("Img", img);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonUtils.ALTER_AVATAR && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos != null && !photos.isEmpty()) {
				avatarPath = photos.get(0).getOriginalPath();
				ImageLoader.getInstance().displayImage("file://" + avatarPath, iv_regist_avatar);
			}
		}
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "注册（上传头像）：" + result);
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// A reply without RetMsg is treated as malformed before RetCode is checked.
			if (returnData == null || returnData.getRetMsg() == null) {
				MyUtils.toastMsg(RegistNameActivity.this, "返回数据异常，请稍后再试");
			} else if (returnData.getRetCode() == 0) {
				// A code-0 reply with no images shows a toast and does not move on to the password
				// step.
				if (returnData.getData().getImgList() != null && returnData.getData().getImgList().size() > 0) {
					goRegistPwd(returnData.getData().getImgList().get(0).getPath());
				} else {
					MyUtils.toastMsg(RegistNameActivity.this, getString(R.string.toast_image_avatar_fail));
				}
			} else {
				MyUtils.toastMsg(RegistNameActivity.this, returnData.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(RegistNameActivity.this, "返回数据异常，请稍后再试");
		}
	}

	@Override
	public void onResultFail(String result) {
		MyUtils.toastMsg(RegistNameActivity.this, getString(R.string.toast_net_fail));
	}

	@Override
	public void onResultCancelled() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it never points to a destroyed instance.
		registNameActivity = null;
	}
}
