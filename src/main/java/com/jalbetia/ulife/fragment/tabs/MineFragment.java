/*
 * Profile tab that shows the stored avatar and name, a message badge, and entries that open other
 * screens. onCreateView sets the layout and then delegates to the base class. Its initView hook
 * injects the annotated views, registers with EventBus and fills the avatar and name from
 * SharedUtil, and initEvent wires each entry to its activity. Posted events refresh the profile or
 * toggle the badge until onDestroyView unregisters.
 */
package com.jalbetia.ulife.fragment.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbetia.ulife.activity.IssueActivity;
import com.jalbetia.ulife.activity.MyCenterActivity;
import com.jalbetia.ulife.activity.NotifyActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.activity.SettingActivity;
import com.jalbetia.ulife.activity.UseExplainActivity;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.fragment.BaseFragment;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment {

	@ViewInject(R.id.iv_my_msg)
	private ImageView iv_my_msg;

	@ViewInject(R.id.iv_mine_avatar)
	private ImageView iv_mine_avatar;

	@ViewInject(R.id.iv_my_msgflag)
	private ImageView iv_my_msgflag;

	@ViewInject(R.id.tv_mine_name)
	private TextView tv_mine_name;

	@ViewInject(R.id.ll_mine_center)
	private LinearLayout ll_mine_center;

	@ViewInject(R.id.ll_mine_info)
	private LinearLayout ll_mine_info;

	@ViewInject(R.id.ll_mine_explain)
	private LinearLayout ll_mine_explain;

	@ViewInject(R.id.ll_mine_setting)
	private LinearLayout ll_mine_setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Assigned before the super call, since the base class inflates mLayoutId at once.
		mLayoutId = R.layout.fragment_mine;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initView() {
		// Injection comes first because every later line in this class dereferences the ViewInject
		// fields filled here from mVRoot.
		ViewUtils.inject(this, mVRoot);
		// Paired with the unregister in onDestroyView, so events arrive only while the injected
		// views exist.
		EventBus.getDefault().register(this);
		// The stored Image value is appended as a path to the fixed host prefix.
		ImageLoader.getInstance().displayImage("http://files.example" + SharedUtil.getString(getActivity(), "Image", ""),
		        iv_mine_avatar);
		tv_mine_name.setText(SharedUtil.getString(getActivity(), "Name", ""));

	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void initEvent() {
		iv_my_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each entry starts its screen with an explicit intent carrying no extras.
				Intent intent = new Intent(getActivity(), NotifyActivity.class);
				startActivity(intent);
			}
		});
		ll_mine_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), MyCenterActivity.class);
				startActivity(intent);
			}
		});
		ll_mine_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), IssueActivity.class);
				startActivity(intent);
			}
		});
		ll_mine_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), UseExplainActivity.class);
				startActivity(intent);
			}
		});
		ll_mine_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * EventBus calls this on the main thread, so the views can be changed directly. Type 7 reloads
	 * the avatar and name from SharedUtil, type 8 hides the message badge and type 9 shows it. Any
	 * other type does nothing.
	 */
	public void onEventMainThread(UseClickEventBean eventBean) {
		if (eventBean.getType() == 7) {
			ImageLoader.getInstance().displayImage(
			        "http://files.example" + SharedUtil.getString(getActivity(), "Image", ""), iv_mine_avatar);
			tv_mine_name.setText(SharedUtil.getString(getActivity(), "Name", ""));
		}
		if (eventBean.getType() == 8) {
			iv_my_msgflag.setVisibility(View.GONE);
		}
		if (eventBean.getType() == 9) {
			iv_my_msgflag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register in initView, so the fragment stops receiving events once its views
		// are destroyed.
		EventBus.getDefault().unregister(this);
	}
}
