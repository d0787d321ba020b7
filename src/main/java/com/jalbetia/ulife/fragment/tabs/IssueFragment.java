/*
 * Hosts a bottom popup menu for starting a new post: text, camera capture, gallery photos, an
 * optional fourth entry, and cancel. The popup opens when an EventBus UseClickEventBean of type 1
 * arrives, and every dismissal posts a type 2 event back, so listeners can track whether the menu
 * is open. Text, camera and photo entries first check the "CanPublish" preference and show a
 * notice dialog instead when publishing is not allowed. The camera path saves its capture to a
 * timestamped file whose path is kept in a static field.
 */
package com.jalbetia.ulife.fragment.tabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.activity.CooperInfoActivity;
import com.jalbetia.ulife.activity.MultiPhotoSelectorActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.fragment.BaseFragment;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.CommonDialog;
import com.photoselector.listener.OnCameraListener;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnCameraListener so the camera entry and outside callers share the same capture path
 * through onCamera.
 */
public class IssueFragment extends BaseFragment implements OnCameraListener {

	/**
	 * Anchor view for showAtLocation; it is injected in initView, so the popup cannot be shown
	 * before then.
	 */
	@ViewInject(R.id.ll_issue)
	private LinearLayout ll_issue;
	
	private PopupWindow popupWindow;

	private TextView popText;
	private TextView popCamera;
	private TextView popPhoto;
	private TextView popCooper;
	private TextView popCancle;

	private View popView;
	private LinearLayout popLayout;

	private static final int REQUEST_CAMERA = 1;
	/**
	 * Static, so the capture path outlives this instance and can be read when the camera result
	 * comes back.
	 */
	public static String mPhotoStr;
	
	/**
	 * Request code for the gallery picker; it differs from REQUEST_CAMERA (1), so result handling
	 * can tell the two apart.
	 */
	public static int ISSUEPICTRUECODE=1001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// The layout id is set before delegating to the base class.
		mLayoutId = R.layout.fragment_issue;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, mVRoot);
		
		popView = getActivity().getLayoutInflater().inflate(R.layout.window_issue_sel, null);
		// Width and height are both reset to fill the parent, so the translucent background covers
		// the whole screen behind the menu.
		popupWindow = new PopupWindow(LayoutParams.FILL_PARENT,
		        LayoutParams.WRAP_CONTENT);// 创建也popupWindow对象，两个参数对应窗口的大小，自己设置自己的
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.FILL_PARENT);
		ColorDrawable color = new ColorDrawable(0x4D202020); //设置半透明背景色
		// Focusable plus a background drawable lets the popup take the back key and outside
		// touches so it can close itself.
		popupWindow.setFocusable(true); //设置pop获得焦点
		popupWindow.setOutsideTouchable(true); //设置外面可以触碰
		popupWindow.setContentView(popView); //设置显示的view
		popupWindow.setBackgroundDrawable(color);
		
		popLayout = (LinearLayout)popView.findViewById(R.id.popLayout);
		popText = (TextView)popView.findViewById(R.id.tv_window_issue_text);
		popCamera = (TextView)popView.findViewById(R.id.tv_window_issue_camera);
		popPhoto = (TextView)popView.findViewById(R.id.tv_window_issue_photo);
		popCooper = (TextView)popView.findViewById(R.id.tv_window_issue_cooper);
		popCancle = (TextView)popView.findViewById(R.id.tv_window_issue_cancle);

		// The fourth entry is shown only when the stored "Type" equals "1"; a missing value
		// defaults to "" and hides it.
		String titleType = SharedUtil.getString(getActivity(), "Type", "");
		if ("1".equals(titleType)) {
			popCooper.setVisibility(View.VISIBLE);
		} else {
			popCooper.setVisibility(View.GONE);
		}
		
		// 让popupWindow点击其他地方也能销毁
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			// Coordinates outside popLayout's bounds count as the dimmed area, so the popup
			// closes; returning false lets the touch still reach its normal target.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight()
				        || event.getY() < popLayout.getTop() || event.getY() > popLayout.getBottom()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from a menu entry, cancel, an outside touch or
				// the back key, so type 2 is posted each time the menu closes.
				EventBus.getDefault().post(new UseClickEventBean(2));
			}
		});

		popText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A missing "CanPublish" value defaults to 1, so publishing is allowed unless it
				// is stored as another value.
				if (SharedUtil.getInt(getActivity(), "CanPublish", 1) == 1) {
					Intent intent = new Intent(getActivity(), MultiPhotoSelectorActivity.class);
					intent.putExtra("issueType", "text");
					startActivity(intent);
					popupWindow.dismiss();
				} else {
					final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.dialog_msg_stop_issue));
					builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					// hintLine is called after create().show(), on the same builder that built the
					// dialog.
					builder.hintLine();
				}
			}
		});
		popCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SharedUtil.getInt(getActivity(), "CanPublish", 1) == 1) {
					// The popup is dismissed before the camera starts, so the dismissal event is
					// posted first.
					popupWindow.dismiss();
					onCamera();
				} else {
					final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.dialog_msg_stop_issue));
					builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					builder.hintLine();
				}
			}
		});
		popPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SharedUtil.getInt(getActivity(), "CanPublish", 1) == 1) {
					Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
					// Caps the selection at 9 photos, and "from" tells the picker which screen
					// opened it.
					intent.putExtra("key_max", 9);
					intent.putExtra("from", "IssueFragment");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Started from the fragment with ISSUEPICTRUECODE, so the picked photos come
					// back through this fragment's result handling.
					startActivityForResult(intent, ISSUEPICTRUECODE);

					popupWindow.dismiss();
				} else {
					final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.dialog_msg_stop_issue));
					builder.setNegativeButton(getString(R.string.dialog_i_know), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					builder.hintLine();
				}
			}
		});
		popCooper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CooperInfoActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		popCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void initValue() {
		// Registration here is undone in onDestroyView, so events reach this fragment only while
		// its view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initEvent() {}

	public void onEventMainThread(UseClickEventBean eventBean) {
		// Only type 1 opens the menu; type 2, which this class posts itself on dismiss, is ignored
		// here, so closing never reopens it.
		if (eventBean.getType() == 1) {
			popupWindow.showAtLocation(ll_issue, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns 14 digits: year, month, day, hour, minute, second. A capture at 14:05:09 gives a
	 * name ending in 140509.jpg, so two captures in the same second share one file.
	 */
	public static String getTime()
	{
		SimpleDateFormat formatter = new SimpleDateFormat    ("yyyyMMddHHmmss");       
		Date   curDate  =   new   Date(System.currentTimeMillis());//获取当前时间       
		return formatter.format(curDate);
	}
	@Override
	public void onCamera() {
		catchPicture();
	}
	
	private void catchPicture(){
		//调用照相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The path is stored before launch so it is still known when the camera returns its
		// result.
		mPhotoStr = "mnt/sdcard/DCIM/Camera/"+getTime()+".jpg";

		File mPhotoFile = new File(mPhotoStr);
		// An existing file with the same name is reused; if createNewFile throws, the trace is
		// printed and the intent is still sent with this path.
		if (!mPhotoFile.exists()) {
		    try {
		        mPhotoFile.createNewFile();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		//action为"android.media.action.IMAGE_CAPTURE"的intent无法立即取到图像，所以这里将路径传进去，
		//在onActivityResult()时才能取到图像
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));

		// Launched through the host activity with REQUEST_CAMERA, not the fragment's
		// startActivityForResult as the gallery picker uses.
		CommonUtils.launchActivityForResult(getActivity(), intent, REQUEST_CAMERA);
	}

}
