/*
 * 代替本应用改过的 handmark Android-PullToRefresh 库里的 ScrollViewExtend（原库没有这个类）。
 * 那个库在这里拿不到，这个类按调用方（InformationDetailActivity）写成：
 * 滚动时把新的纵向滚动位置告诉 OnScrollChangedListener。
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {

	public interface OnScrollChangedListener {
		/** @param scrollY 新的纵向滚动位置 */
		void onScrollChange(int scrollY);
	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChange(t);
		}
	}
}
