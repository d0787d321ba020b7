/*
 * Builds and shows a full-width district picker popup over an Activity, and reports the user's
 * choice. Callers create the window with createPopupWindow, fill it with initPopupWindow, then
 * show it with showPopupWindow, which dims the Activity window. The dismiss listener set at
 * creation restores the alpha and dim amount. A picked district is posted to the Handler as a
 * Message. A tap on the change-city row goes to the ChangeInterface instead.
 */
package com.jalbetia.ulife.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.interfaces.ChangeInterface;

import java.util.ArrayList;

public class PopupWindowUtil {
	private Context context;
	private boolean isVisiable = true;//切换城市是否可见
	private ChangeInterface changeInterface;
	/**
	 * Receives the selected District as a Message whose what is CommonUtils.POP_CITY_RETURN.
	 */
	private Handler handler;
	private Activity activity;
	
	public PopupWindowUtil(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		// The constructor requires the Context to be an Activity, or this cast throws
		// ClassCastException. The Activity's window is what gets dimmed and restored.
		activity = (Activity) context;
	}
	
	public boolean isVisiable() {
		return isVisiable;
	}

	public void setIsVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}

	public void setChangeInterface(ChangeInterface changeInterface){
		this.changeInterface = changeInterface;
	}
	/**
	 * 创建PopupWindow
	 */
	public PopupWindow createPopupWindow(){
			PopupWindow mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Outside touches plus focus let a tap outside the popup or the back key close it, and
			// closing runs the dismiss listener below.
			mPopuWindow
					.setOutsideTouchable(true);

			mPopuWindow.setFocusable(true);

			mPopuWindow.update();
			//处理屏幕变暗
			mPopuWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Undoes the 0.5 alpha and dim amount applied in showPopupWindow whenever the
					// popup closes, by any path.
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		            lp.alpha = 1f;
		            lp.dimAmount = 0.0F;
		            activity.getWindow().setAttributes(lp);
		            
				}
			});
			return mPopuWindow;
	}
	/**
	 * 显示popupwindow
	 */
	@SuppressWarnings("deprecation")
	public void showPopupWindow(PopupWindow popupWing,View view,int gravity){
		if (null != popupWing) {
			// Sets a fully transparent background drawable before showing.
			ColorDrawable cd = new ColorDrawable(0);
			popupWing.setBackgroundDrawable(cd);
			//设置屏幕变暗
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Half alpha on the Activity window fades the screen behind the popup until the
            // dismiss listener sets it back to 1.
            lp.alpha = 0.5f;
            lp.dimAmount = 0.5F;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Shows at the given gravity with zero offset, in the window that holds the anchor
			// view; a null popup is ignored.
			popupWing.showAtLocation(view, gravity, 0, 0);
		}
	}
	/**
	 *  取消popupwindow
	 */
	public void dismissPopupWindow(PopupWindow popupWindow){
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	/**
	 *  初始化popupwindow数据
	 * @param list 行政区列表
	 * @param currentCity 当前城市
	 */
	public void initPopupWindow(final PopupWindow popupWindow,final ArrayList<District> list,final String currentCity) {
		// Rebuilds the content view on each call, so the popup only reflects the list passed most
		// recently.
		LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_district, null);
		//城市名称
		TextView cityTextView = (TextView)root.findViewById(R.id.txt_city);
		//切换城市布局
		LinearLayout changeLayout = (LinearLayout)root.findViewById(R.id.ll_change_cities);
		//设置城市名称
		cityTextView.setText(currentCity);
		//判断是否可见
		if (isVisiable) {
			changeLayout.setVisibility(View.VISIBLE);
		}else {
			changeLayout.setVisibility(View.GONE);
		}
		//点击事件
		if (isVisiable) {//可以点击
			// Set only while visible; changeInterface must be set before this row is tapped.
			changeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeInterface.changeCity(currentCity);
					popupWindow.dismiss();
				}
			});
		}
		//行政区布局
		final LinearLayout view = (LinearLayout)root.findViewById(R.id.ll_district);
		//每行的布局
		LinearLayout ll = null;
		// Lays out districts three per row: indices 0, 3 and 6 each start a new row, so seven
		// districts make rows of 3, 3 and 1.
		for(int i=0;i<list.size();i++)
		{ 
			//每3个新加布局
			if(i%3 == 0){
				ll = new LinearLayout(activity);
		    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
		    	params.setMargins((int)context.getResources().getDimension(R.dimen.x20), (int)context.getResources().getDimension(R.dimen.y30),
		    			(int)context.getResources().getDimension(R.dimen.x20), 0);
				ll.setLayoutParams(params);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				view.addView(ll);
				}
			// Each RadioButton carries its District as a tag, which the click handler reads back.
			final District de = list.get(i);
		   	View v = LayoutInflater.from(activity).inflate(R.layout.item_radio_district, null);
		   	((RadioButton)v.findViewById(R.id.rb_district)).setText(de.getName());
		   	((RadioButton)v.findViewById(R.id.rb_district)).setTag(de);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Weight 1 with equal slots splits each row into three equal columns.
			lp.weight = 1;
			//设置当前城市
		   	if (de.getName().equals(currentCity)) {
		   		((RadioButton)v.findViewById(R.id.rb_district)).setChecked(true);
		   		((RadioButton)v.findViewById(R.id.rb_district)).setTextColor(context.getResources().getColor(R.color.app_main_color));
			}
		    //为每个RadioButton指定点击监听器
		   	((RadioButton)v.findViewById(R.id.rb_district)).setOnClickListener(new OnClickListener() {
		   		
				@Override
				public void onClick(View v) {
					RadioButton rb = (RadioButton)v;
					//当rb为选中状态时
					if (rb.isChecked()) {
						//将所有的RadioButton改为未选中状态
						for (int i = 0; i < view.getChildCount(); i++) {
							LinearLayout l = (LinearLayout)view.getChildAt(i);
							for (int j = 0; j < l.getChildCount(); j++) {
								// Finds each button through the item layout's nesting: row, item
								// root, its first child layout, then that child's first child.
								// Changing item_radio_district's structure breaks this cast chain.
								RadioButton b = (RadioButton)((LinearLayout)((LinearLayout) l.getChildAt(j)).getChildAt(0)).getChildAt(0);
								b.setChecked(false);
								b.setTextColor(context.getResources().getColor(R.color.name_black));
							}
						}
					}
						// Buttons sit in separate rows rather than one RadioGroup, so exclusivity
						// is kept by hand: clear all, then check and colour the tapped one.
						rb.setChecked(true);
						rb.setTextColor(context.getResources().getColor(R.color.app_main_color));
						//获取行政区对象
						District d = (District) rb.getTag();
						//发送消息
						Message message = new Message();
						message.what = CommonUtils.POP_CITY_RETURN;
						message.obj = d;
						handler.sendMessage(message);
						//取消popupwindow
						popupWindow.dismiss();
				}
			});
		    //添加RadioButton
		    ll.addView(v, lp);
		} 
		//当最后一行不足3个时，补齐不可见的RadioButton占位
		for(int i= (list.size()%3);i<3 && i!=0;i++)
		{ 
			District dd;
			// The item text comes from a real district only so the placeholder is measured like a
			// visible button. With one or two districts, index i would fall past the list end, so
			// those cases reuse an existing entry.
			if (list.size()==1) {
				dd = list.get(0);
			}else if (list.size()==2) {
				dd = list.get(1);
			}else{
				dd = list.get(i);
			}
		   	View v = LayoutInflater.from(activity).inflate(R.layout.item_radio_district, null);
		   	((RadioButton)v.findViewById(R.id.rb_district)).setText(dd.getName());
		   	((RadioButton)v.findViewById(R.id.rb_district)).setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.weight = 1;
		    ll.addView(v, lp);
		}
		
		// The new content replaces any earlier content, and update applies it to a window that may
		// already be showing.
		popupWindow.setContentView(root);
		popupWindow.update();
	}
}
