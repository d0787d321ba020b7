/*
 * Horizontal scroller that sizes one content child to its own width and snaps between an open and
 * a closed scroll offset. onMeasure finds and sizes the content view, and onLayout applies the
 * stored open state. openMenu and closeMenu set that state and scroll smoothly, or wait for the
 * next layout when the view has no size yet. When a finger lifts, the nearer of the two offsets
 * wins.
 */
package com.jalbetia.ulife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 列表条目的侧滑菜单。布局：本控件只有一个子控件（水平LinearLayout），
 * 其中宽度为 match_parent 的子控件（没有时取第一个）是条目内容，测量时宽度设为本控件的宽度（屏幕宽度）；
 * 其余子控件是菜单：内容在前则菜单在右边，内容在后则菜单在左边。
 * 手指抬起时滑到离得近的一边：打开或关闭菜单。
 */
public class SlidingMenuContent extends HorizontalScrollView {

	private View mContent;
	private boolean mOpen = false;
	// openMenu/closeMenu 在布局完成前调用时，布局后直接滚到对应位置
	private boolean mPending = true;

	public SlidingMenuContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content view is looked up once and cached; the only child is cast to ViewGroup.
		if (mContent == null && getChildCount() > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			for (int i = 0; i < wrapper.getChildCount(); i++) {
				if (wrapper.getChildAt(i).getLayoutParams().width == LinearLayout.LayoutParams.MATCH_PARENT) {
					mContent = wrapper.getChildAt(i);
					break;
				}
			}
			if (mContent == null && wrapper.getChildCount() > 0) {
				mContent = wrapper.getChildAt(0);
			}
		}
		if (mContent != null) {
			// An unspecified width, as inside some lists, falls back to the screen width.
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? getResources().getDisplayMetrics().widthPixels
					: MeasureSpec.getSize(widthMeasureSpec);
			width = width - getPaddingLeft() - getPaddingRight();
			// Written only when it differs, e.g. a 1080 px scroller with 16 px padding on each
			// side gives 1048 px of content.
			if (mContent.getLayoutParams().width != width) {
				mContent.getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applied whenever the bounds change, because both offsets depend on child widths.
		if (mPending || changed) {
			mPending = false;
			scrollTo(mOpen ? getOpenX() : getClosedX(), 0);
		}
	}

	// 菜单打开时的滚动位置
	private int getOpenX() {
		if (mContent == null) {
			return 0;
		}
		// Content at left 0 means it comes first and the menu lies to the right, so open scrolls
		// to the end, e.g. a 1300 px row in a 1048 px visible area opens at 252.
		if (mContent.getLeft() == 0) {
			// 菜单在右边
			View wrapper = getChildAt(0);
			return Math.max(0, wrapper.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		}
		// Otherwise the menu lies to the left, and open means offset 0.
		return 0;
	}

	// 菜单关闭时的滚动位置：内容完整显示
	private int getClosedX() {
		// Equals the content's left edge: 0 when the content comes first, or the left menu's width
		// when the content follows it.
		return mContent == null ? 0 : mContent.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int x = getScrollX();
			// Snaps to the nearer offset, and a tie closes; e.g. with closed at 0 and open at 252,
			// release at 130 opens.
			if (Math.abs(x - getOpenX()) < Math.abs(x - getClosedX())) {
				openMenu();
			} else {
				closeMenu();
			}
			// Returning true without calling super skips HorizontalScrollView's own fling on
			// release.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		mOpen = true;
		scrollToState();
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		mOpen = false;
		scrollToState();
	}

	private void scrollToState() {
		// Before layout the offsets are unknown, so the scroll waits for onLayout.
		if (getWidth() == 0 || isLayoutRequested()) {
			mPending = true;
		} else {
			smoothScrollTo(mOpen ? getOpenX() : getClosedX(), 0);
		}
	}
}
