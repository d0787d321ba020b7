/*
 * 代替 handmark 的 Android-PullToRefresh 库（本应用改过的那份）中的 PullToRefreshScrollView。
 * 那个库在这里拿不到，这个类按调用方（InformationDetailActivity）写成：
 * 里面是一个 ScrollViewExtend，布局里写在本控件下的那个子视图会放进它里面。
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollViewExtend sv = new ScrollViewExtend(context, attrs);
		// 不和外层共用布局里的 id
		sv.setId(View.generateViewId());
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
