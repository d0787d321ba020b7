/*
 * 代替 handmark 的 Android-PullToRefresh 库（本应用用的是改过的那份）中的 PullToRefreshBase。
 * 那个库在这里拿不到，这个类按应用里的调用方写成，只有它们调用的成员：
 * Mode、OnRefreshListener、setMode、getCurrentMode、setOnRefreshListener、onRefreshComplete、getRefreshableView。
 * 手势：在可刷新的视图已到顶部（Mode 允许 PULL_FROM_START）或已到底部（Mode 允许 PULL_FROM_END）时
 * 竖直拖动，松手时拖动距离超过阈值就以该方向为 getCurrentMode() 调用 onRefresh。
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Unlike the library, this stub draws no header or footer loading view and reads no mode from XML
 * attributes, so the mode stays PULL_FROM_START until setMode is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的刷新方向 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// 拖动的阻尼：视图只移动手指距离的一半
	private static final float FRICTION = 2.0f;
	// 松手时（按阻尼算过的）拖动距离达到这个值才刷新
	private static final int REFRESH_DISTANCE_DP = 40;

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mRefreshDistance;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density + 0.5f);
		// 布局里写在本控件上的属性（divider 等）也交给里面的视图；显隐只由外层控制
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setVisibility(VISIBLE);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 建立里面真正显示内容的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 里面的视图是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 里面的视图是否已在底部 */
	protected abstract boolean isReadyForPullEnd();

	/** 布局里写在本控件下的子视图放进里面的视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
		}
	}

	/** 最近一次（或正在进行的）刷新的方向 */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，可以再次下拉/上拉 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(event.getY());
			}
			if (mBeingDragged) {
				float offset = (event.getY() - mInitialY) / FRICTION;
				if (mCurrentMode == Mode.PULL_FROM_START) {
					scrollTo(0, (int) Math.min(0, -offset));
				} else {
					scrollTo(0, (int) Math.max(0, -offset));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				// On a release past the threshold this stub springs back to zero at once and shows
				// no refreshing indicator, whereas the library holds its header open in the
				// refreshing state until onRefreshComplete.
				scrollTo(0, 0);
				// The threshold here is a fixed 40 dp, while the library compares against the size
				// of its loading header.
				if (Math.abs(event.getY() - mInitialY) / FRICTION >= mRefreshDistance) {
					mRefreshing = true;
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			scrollTo(0, 0);
			return true;
		}
		return false;
	}

	// 超过触摸阈值的竖直拖动，且里面的视图在该方向已到头，就开始拖动并记下方向
	private void startDragIfPulled(float y) {
		float dy = y - mInitialY;
		if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			mBeingDragged = true;
		} else if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			mBeingDragged = true;
		}
	}
}
