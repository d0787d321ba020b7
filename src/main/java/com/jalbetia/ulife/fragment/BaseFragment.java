/*
 * Base for fragments that inflate a layout chosen by the subclass and then run three setup hooks.
 * A subclass sets mLayoutId before onCreateView reaches the inflate call. initView, initValue and
 * initEvent then run in that order on the inflated root. The root is kept in mVRoot so the hooks
 * can reach child views.
 */
package com.jalbetia.ulife.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Fragment的View
	 */
	public View mVRoot;
	
	/**
	 * Layout resource inflated by onCreateView, so it must be assigned before that method runs.
	 */
	public int mLayoutId;
	
	private int mRid;
	private int mCurrentStep;

	public BaseFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mVRoot = inflater.inflate(mLayoutId, container, false);
		mVRoot.setClickable(true); //设置可以点击
		
		initView();
		initValue();
		initEvent();
		return mVRoot;
	}
	
	public void setRid(int rid) {
		this.mRid = rid;
	}
	
	/**
	 * 加载要显示的View并且做初始化
	 */
	protected abstract void initView();
	
	/**
	 * 初始化赋值操作
	 */
	protected abstract void initValue();
	
	/**
	 * 设置相关事件监听
	 */
	protected abstract void initEvent();
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

}
