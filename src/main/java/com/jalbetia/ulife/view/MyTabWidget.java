/*
 * Lays out four equal-width text tabs in a row, colours the selected one and reports clicks. A tab
 * click calls setCurrentTab with that tab's index and then the listener with clicked set to true.
 * Calling setCurrentTab from code only updates the selection and colours.
 */
package com.jalbetia.ulife.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部的四个tab：0发现、1发布、2优信、3我的。
 * 点击tab时选中它并回调 onTabSelectionChanged(index, true)；
 * setCurrentTab 只改变选中状态，不回调（同 android.widget.TabWidget）。
 */
public class MyTabWidget extends LinearLayout {

	private static final String[] LABELS = { "发现", "发布", "优信", "我的" };
	private static final int COLOR_NORMAL = Color.parseColor("#999999");
	private static final int COLOR_SELECTED = Color.parseColor("#3399ff");

	private List<TextView> tabs = new ArrayList<TextView>();
	/**
	 * -1 means that no tab is selected until setCurrentTab runs, so all tabs start grey.
	 */
	private int currentTab = -1;
	private OnMyTabSelectionChanged listener;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		for (int i = 0; i < LABELS.length; i++) {
			// Copied into a final local so that each click listener keeps its own index.
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(LABELS[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(COLOR_NORMAL);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
					if (listener != null) {
						// Fires even when the tab was already selected, so a listener also sees
						// repeated clicks.
						listener.onTabSelectionChanged(index, true);
					}
				}
			});
			// Width 0 with weight 1 shares the row's width equally among the four tabs.
			addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			tabs.add(tab);
		}
	}

	public void setSelectionChangedListener(OnMyTabSelectionChanged listener) {
		this.listener = listener;
	}

	/**
	 * 设置选中的tab
	 */
	public void setCurrentTab(int index) {
		// An index out of range is ignored and leaves the current selection unchanged.
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < tabs.size(); i++) {
			TextView tab = tabs.get(i);
			// Sets the view's selected state as well as the colour, so state-based drawables
			// follow the selection.
			tab.setSelected(i == currentTab);
			tab.setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	public interface OnMyTabSelectionChanged {
		public void onTabSelectionChanged(int tabIndex, boolean clicked);
	}
}
