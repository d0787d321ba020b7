/*
 * Keeps the open and closed positions of SlidingMenuContent but takes no touches itself, so it
 * moves only through openMenu and closeMenu.
 */
package com.jalbetia.ulife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 合作资讯列表条目：编辑状态时滑出选择框。
 * 只由 openMenu()/closeMenu() 控制（随编辑按钮切换），不响应手指滑动，
 * 触摸事件交给条目里的控件和列表（条目点击）。布局同 SlidingMenuContent。
 */
public class SlidingMenu2 extends SlidingMenuContent {

	public SlidingMenu2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both methods leaves gestures to the child views and the list and
		// stops the user scrolling the row by hand.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
