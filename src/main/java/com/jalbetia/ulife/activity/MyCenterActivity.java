/*
 * Personal centre screen that shows the avatar and name held in SharedUtil storage. Tapping the
 * name row opens AlterNameActivity for a result and re-reads the stored Name when it returns.
 * Tapping the avatar row opens the photo selector, and the chosen file is uploaded together with
 * the Uid. On a successful upload, the returned path is stored as Image, the avatar reloads, and
 * an EventBus event of type 7 is posted. Codes 3 and 4 log the user out through cancelLogin.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心：头像（a=uploadHeadImage，返回 ImgList[0].Path 存为 Image）与姓名（AlterNameActivity）
 */
public class MyCenterActivity extends BaseActivity implements ResultInterface {

	@ViewInject(R.id.ll_center_avatar)
	private LinearLayout ll_center_avatar;
	@ViewInject(R.id.iv_center_avatar)
	private ImageView iv_center_avatar;
	@ViewInject(R.id.ll_center_name)
	private LinearLayout ll_center_name;
	@ViewInject(R.id.tv_center_name)
	private TextView tv_center_name;

	private NetRequestUtil netRequest;

	/**
	 * Static handle set in initView so other screens can reach and finish this instance.
	 */
	public static Activity centerActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_center);
	}

	@Override
	protected void initView() {
		centerActivity = this;
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_my_center));
		setLeftBtn(1);
	}

	@Override
	protected void initValue() {
		// The stored Image is a server-relative path, so a fixed host prefix is put in front. With
		// nothing stored, the bare prefix is requested.
		ImageLoader.getInstance().displayImage("http://files.example" + SharedUtil.getString(this, "Image", ""),
				iv_center_avatar);
		tv_center_name.setText(SharedUtil.getString(this, "Name", ""));
	}

	@Override
	protected void initEvent() {
		ll_center_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this, AlterNameActivity.class);
				startActivityForResult(intent, CommonUtils.ALTER_NAME);
			}
		});

		ll_center_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this, PhotoSelectorActivity.class);
				// Only the first photo returned is ever used, so the selector is asked for at most
				// one; "from" tells the selector which screen called it.
				intent.putExtra("key_max", 1);
				intent.putExtra("from", "MyCenter");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, CommonUtils.ALTER_AVATAR);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name branch tests only resultCode. It reloads Name from SharedUtil instead of
		// reading anything from the returned intent.
		if (resultCode == CommonUtils.ALTER_NAME) {// 姓名已修改
			tv_center_name.setText(SharedUtil.getString(this, "Name", ""));
		} else if (requestCode == CommonUtils.ALTER_AVATAR && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			// The selector returns a serialized list under "photos". Only the first entry's
			// original path is uploaded; a missing or empty list does nothing.
			@SuppressWarnings("unchecked")
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos != null && !photos.isEmpty()) {
				requestUploadAvatar(photos.get(0).getOriginalPath());
			}
		}
	}

	// 上传头像
	private void requestUploadAvatar(String path) {
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// The image goes in the multipart field File, with Uid sent as a plain parameter.
		fileMap.put("File", new File(path));
		// A fresh NetRequestUtil is made for each upload, with this activity as its callback.
		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(this);
		netRequest.requestParams(HttpRequest.HttpMethod.POST, CommonUtils.UPLOADHEADIMAGEURL, listMap, fileMap);
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "个人中心（修改头像）：" + result);
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			// Same malformed-reply check as elsewhere: RetMsg must be present before a RetCode of
			// 0 is trusted.
			if (returnData == null || returnData.getRetMsg() == null) {
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			} else if (returnData.getRetCode() == 0) {
				// A code-0 reply with no images shows the avatar-failure toast and leaves the old
				// avatar in place.
				if (returnData.getData().getImgList() != null && returnData.getData().getImgList().size() > 0) {
					String path = returnData.getData().getImgList().get(0).getPath();
					// The relative path is stored so initValue and other screens build the same
					// address from it.
					SharedUtil.putString(this, "Image", path);
					ImageLoader.getInstance().displayImage("http://files.example" + path, iv_center_avatar);
					// Type 7 is posted only after a new avatar has been saved and shown.
					EventBus.getDefault().post(new UseClickEventBean(7));
				} else {
					MyUtils.toastMsg(this, getString(R.string.toast_image_avatar_fail));
				}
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
		// This cancelLogin finishes only MainActivity before opening CancelLoginActivity and
		// closing itself.
		SharedUtil.putBoolean(this, "isLogin", false);
		SharedUtil.putInt(this, "CanComment", 1);
		SharedUtil.putInt(this, "CanPublish", 1);
		Intent intent = new Intent(this, CancelLoginActivity.class);
		if (MainActivity.mainActivity != null) {
			MainActivity.mainActivity.finish();
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onResultFail(String result) {
		// Any network failure shows one generic toast.
		MyUtils.toastMsg(this, getString(R.string.toast_net_fail));
	}

	@Override
	public void onResultCancelled() {

	}
}
