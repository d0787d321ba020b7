/*
 * Shows the user's notifications as a pull-to-refresh list that loads one page at a time, with
 * rows deleted singly or in batches through a manage mode. Each request goes through a new
 * NetRequestUtil with a TypedResult tagged by connType, and onResultSuccess branches on that same
 * field, so connType must still hold the type of the last request when its reply arrives. mData is
 * the shared model: each MsgList item carries open, selected and read flags that the adapter reads
 * when it rebuilds rows and that the manage, select-all and row handlers write. page and allPage
 * drive paging: pulling from the end asks for the next page until allPage is reached, and pulling
 * from the start clears the list and reloads page one. An EventBus subscription, registered in
 * initView and removed in onDestroy, lets a posted event close this screen.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyActivity extends BaseActivity implements TypedResultInterface {

	/**
	 * Holds the most recently created instance, assigned in initView.
	 */
	public static Activity notifyActivity=null;

	@ViewInject(R.id.iv_notify_return)
	private ImageView iv_return;
	@ViewInject(R.id.lv_notify)
	private PullToRefreshListView lv_notify;		//通知列表
	private MyAdapter adapter;
	@ViewInject(R.id.tv_notify_edt)
	private TextView tv_notify_edt;					//管理
	@ViewInject(R.id.ll_notify_edt)
	private LinearLayout ll_notify_edt;				//管理布局
	@ViewInject(R.id.tv_notify_selall)
	private TextView tv_notify_selall;				//全选
	@ViewInject(R.id.btn_notify_delall)
	private TextView btn_notify_delall;				//删除选中
	@ViewInject(R.id.ll_no_notify)
	private LinearLayout ll_no_notify;
	private NetRequestUtil netRequest;
	/**
	 * True between onResume and onStop; onEventMainThread reads it to decide whether to also open
	 * CancelLoginActivity.
	 */
	private boolean isShow=true;

	/**
	 * Rows from every page loaded so far; each list reply appends to it, and a pull from the start
	 * or a delete in manage mode clears it.
	 */
	private ArrayList<MsgList> mData = new ArrayList<MsgList>();

	/**
	 * Also read by requestDelNotify to choose between delete Type 2 and Type 1.
	 */
	private Boolean isAll=false;			//是否全选
	/**
	 * Manage mode flag, copied into every item's isOpen so that rows show their selection icon.
	 */
	public boolean isOpen=false;

	/**
	 * Comma-joined ids without a trailing comma, for example "3,7,9", or a single id for a one-row
	 * delete.
	 */
	private String noticeIds="";			//传入服务器的通知id列表
	private int connType=1;					//1 获取通知列表  2 删除通知
	/**
	 * One-based page last requested; allPage is the page count the last list reply reported.
	 */
	private int page=1;
	private int allPage=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_notify);
	}

	@Override
	protected void initView() {
		// Must run before any @ViewInject field is touched, since those fields stay null until
		// injection.
		ViewUtils.inject(activity);
		notifyActivity = this;
		// Paired with the unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);

		adapter = new MyAdapter();
		// Starts with only pull-down enabled; onResultSuccess turns on both directions while more
		// pages remain.
		lv_notify.setMode(Mode.PULL_FROM_START);
		lv_notify.setAdapter(adapter);
	}

	@Override
	protected void initValue() {
		requestNotifyData();
	}

	//获取我的通知
	private void requestNotifyData(){
		// Set before the TypedResult is built, so the callback tag and the field both hold 1 for
		// this request.
		connType=1;
		HashMap<String,String> listMap = new HashMap<String,String>();
		// City and user ids come from shared preferences, with an empty string when a key is
		// absent.
		listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
		listMap.put("Page", ""+page);
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));

		LogUtil.e("requestCooperInfoData","AreaId:"+SharedUtil.getString(this, "currentCityId", "")+"   Page:"+page+"   Uid:"+SharedUtil.getString(this, "Uid", ""));

		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=notice",listMap);
	}

	//删除通知
	private void requestDelNotify() {
		connType=2;
		HashMap<String,String> listMap = new HashMap<String,String>();
		listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
		// Type 2 when select-all is on, otherwise Type 1 with the explicit ids.
		if(isAll) {
			listMap.put("Type", "2");
		}else{
			listMap.put("Type", "1");		//1 个人删除 2 全部删除
		}
		// Callers must fill noticeIds before calling this method.
		listMap.put("NoticeIds", noticeIds);
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));

		LogUtil.e("requestCooperInfoData","AreaId:"+SharedUtil.getString(this, "currentCityId", "")+"   NoticeIds:"+noticeIds+"   Uid:"+SharedUtil.getString(this, "Uid", ""));

		netRequest = new NetRequestUtil(this);
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://api.example/admin.php?c=Api&a=deleteNotice",listMap);
	}

	@Override
	protected void initEvent() {
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the screen was opened with the extra from="receiver", leaving it starts
				// MainActivity and posts event type 14 after 60 ms; otherwise it only finishes.
				if("receiver".equals(getIntent().getStringExtra("from"))){
					finish();
					Intent intent=new Intent(NotifyActivity.this,MainActivity.class);
					startActivity(intent);

					lv_notify.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new UseClickEventBean(14));
						}
					},60);
				}else{
					finish();
				}
			}
		});

		lv_notify.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current mode is compared through its enum name as a string.
				String mode=refreshView.getCurrentMode().toString();
				if("PULL_FROM_END".equals(mode)){
					// Example: on page 2 of allPage 2, page becomes 3, which is greater than 2, so
					// no request is sent, page drops back to 2 and only pull-down stays enabled.
					page++;
					if(page>allPage){
						lv_notify.setMode(Mode.PULL_FROM_START);
						page=allPage;
						lv_notify.onRefreshComplete();
					}else {
						requestNotifyData();
					}
				}else if("PULL_FROM_START".equals(mode)){
					// A pull-down restarts at page one, empties the list and resets the select-all
					// flag and icon before asking again.
					page=1;
					if(mData != null && mData.size()>0){
						mData.clear();
						adapter.notifyDataSetChanged();
					}
					isAll=false;
					Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_n);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
					requestNotifyData();
				}
			}
		});

		//通知管理
		tv_notify_edt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the new mode into every loaded item; leaving manage mode also clears each
				// selection and the select-all state.
				isOpen=!isOpen;
				if(isOpen){
					ll_notify_edt.setVisibility(View.VISIBLE);
					for (int i=0;i<mData.size();i++){
						mData.get(i).setIsOpen(true);
					}
				}else{
					ll_notify_edt.setVisibility(View.GONE);
					for (int i=0;i<mData.size();i++){
						mData.get(i).setIsOpen(false);
						mData.get(i).setIsSel(false);
					}
					isAll=false;
					Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_n);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
				}
				// The list is hidden and shown again 50 ms later while the adapter redraws the
				// rows.
				lv_notify.setVisibility(View.INVISIBLE);
				lv_notify.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_notify.setVisibility(View.VISIBLE);
					}
				},50);
				adapter.notifyDataSetChanged();
			}
		});

		//全选
		tv_notify_selall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the icon and every item's isSel together; isAll flips last, so
				// afterwards it matches the icon.
				if(isAll){
					Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_n);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
					for (int i=0;i<mData.size();i++){
						mData.get(i).setIsSel(false);
					}
					adapter.notifyDataSetChanged();
				}else{
					Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
					for (int i=0;i<mData.size();i++){
						mData.get(i).setIsSel(true);
					}
					adapter.notifyDataSetChanged();
				}
				isAll=!isAll;
			}
		});

		//删除选中的通知
		btn_notify_delall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: rows with ids 3 and 7 selected build "3,7,", and the trailing comma is
				// trimmed to "3,7"; with nothing selected only a toast is shown.
				noticeIds="";
				for(int i=0;i < mData.size();i++){
					if(mData.get(i).isSel()){
						noticeIds=noticeIds+mData.get(i).getNoticeId().toString()+",";
					}
				}
				if(noticeIds.length()>0){
					noticeIds=noticeIds.substring(0, noticeIds.length()-1);
					requestDelNotify();
					// Hides the manage bar and enables both pull directions without waiting for
					// the reply.
					ll_notify_edt.setVisibility(View.GONE);
					lv_notify.setMode(Mode.BOTH);
				}else {
					MyUtils.toastMsg(NotifyActivity.this,getString(R.string.toast_not_sel));
				}
			}
		});
	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "通知列表："+result);
		Gson gson=new Gson();

		try {
			ReturnData rd=gson.fromJson(result, ReturnData.class);
			// A reply with no retMsg is handled like a parse exception: a toast, and the refresh
			// spinner is stopped.
			if(rd != null && rd.getRetMsg() != null){
				if(rd.getRetCode() == 0){
					if(connType == 1){
						// 获取通知列表
						LogUtil.e("onResultSuccess", "通知列表："+result);
						if(rd.getData().getMsgList() != null && rd.getData().getMsgList().size()>0){
							// The new page is appended, then the open and select flags are
							// reapplied across the whole list so that new rows follow manage mode
							// and select-all.
							mData.addAll(rd.getData().getMsgList());
							if(isOpen){
								for(int i=0;i<mData.size();i++){
									mData.get(i).setIsOpen(true);
								}
							}else{
								for(int i=0;i<mData.size();i++){
									mData.get(i).setIsOpen(false);
								}
							}

							if(isAll){
								for(int i=0;i<mData.size();i++){
									mData.get(i).setIsSel(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
						lv_notify.onRefreshComplete();
						// Example: page 1 of allPage 3 enables both directions, while page 3 of 3
						// leaves only pull-down.
						allPage=rd.getData().getPageInfo().getAllPage();
						if(page == allPage){
							lv_notify.setMode(Mode.PULL_FROM_START);
						}else {
							lv_notify.setMode(Mode.BOTH);
						}

						// Swaps in the empty view when no rows are loaded at all.
						if(mData.size()<=0){
							ll_no_notify.setVisibility(View.VISIBLE);
							lv_notify.setVisibility(View.GONE);
						}else {
							ll_no_notify.setVisibility(View.GONE);
							lv_notify.setVisibility(View.VISIBLE);
						}
					}else if(connType == 2){
						//删除通知
						LogUtil.e("onResultSuccess", "删除通知："+result);
						// In manage mode a delete reloads from page one; otherwise each row's id
						// is compared with noticeIds, which a one-row delete sets to that single
						// id.
						if(isOpen){
							page = 1;
							if(mData != null && mData.size()>0){
								mData.clear();
								adapter.notifyDataSetChanged();
							}
							requestNotifyData();
						}else{
							for(int i=0;i<mData.size();i++){
								if(mData.get(i).getNoticeId().toString().equals(noticeIds)){
									mData.remove(i);
									adapter.notifyDataSetChanged();
								}
							}
						}
						// Every delete reply resets isOpen to false.
						isOpen=false;

						// When no loaded item still has isRead 0, event type 8 is posted; the row
						// click handler runs the same check.
						int flag = 1;
						for(int i=0;i < mData.size();i++){
							if(mData.get(i).getIsRead() == 0){
								flag = 0;
								break;
							}
						}
						if(flag == 1){
							EventBus.getDefault().post(new UseClickEventBean(8));
						}
					}
				}else if(rd.getRetCode() == 3) {
					MyUtils.toastMsg(this,getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(this,"isLogin",false);
					SharedUtil.putInt(this, "CanComment",1);
					SharedUtil.putInt(this, "CanPublish",1);
					Intent intentCancel = new Intent(this,CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					startActivity(intentCancel);
					finish();
				}else if(rd.getRetCode() == 4) {
					MyUtils.toastMsg(this,getString(R.string.toast_use_null));
					SharedUtil.putBoolean(this,"isLogin",false);
					SharedUtil.putInt(this, "CanComment",1);
					SharedUtil.putInt(this, "CanPublish",1);
					Intent intentCancel = new Intent(this,CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					startActivity(intentCancel);
					finish();
				}else{
					// Any other code shows the server's message.
					MyUtils.toastMsg(this,rd.getRetMsg());
					lv_notify.onRefreshComplete();
				}
			}else{
				MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
				lv_notify.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(this, "返回数据异常，请稍后再试");
			lv_notify.onRefreshComplete();
		}
	}

	@Override
	public void setConnType(int connType) {
		// Overwrites the field that onResultSuccess and onResultFail branch on.
		this.connType = connType;
	}

	@Override
	public void onResultFail(String errormsg) {
		// A failed list fetch undoes the page++ from a pull-up so the next pull asks for the same
		// page; page 1 is never decremented.
		if(connType==1&&page>1){
			page--;
		}
		lv_notify.onRefreshComplete();
	}

	@Override
	public void onResultCancelled() {

	}

	/**
	 * Rows read mData by position directly; getItem and getItemId return null and 0.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row without reusing convertView, and its listeners
			// capture that row's position.
			View view=getLayoutInflater().inflate(R.layout.item_notify, null);
			ImageView iv_flag=(ImageView) view.findViewById(R.id.iv_flag);
			// The unread marker is shown only when isRead is 0.
			if(mData.get(position).getIsRead() == 0){
				iv_flag.setVisibility(View.VISIBLE);
			}else {
				iv_flag.setVisibility(View.INVISIBLE);
			}
			TextView tv_notify_title=(TextView) view.findViewById(R.id.tv_notify_title);
			tv_notify_title.setText(mData.get(position).getTitle());
			TextView tv_notify_postime=(TextView) view.findViewById(R.id.tv_notify_postime);
			tv_notify_postime.setText(mData.get(position).getAddTime());

			ImageView iv_del_msg = (ImageView) view.findViewById(R.id.iv_del_msg);
			iv_del_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends only this row's id and forces Type 1 by clearing isAll around the
					// call; this works because requestDelNotify reads isAll while it builds the
					// parameters, before isAll is restored.
					noticeIds=mData.get(position).getNoticeId().toString();
					boolean all=isAll;
					isAll=false;	//单条删除不是全部删除
					requestDelNotify();
					isAll=all;
				}
			});

			final ImageView iv_notify_sel=(ImageView) view.findViewById(R.id.iv_notify_sel);

			if(mData.get(position).isOpen()){
				iv_notify_sel.setVisibility(View.VISIBLE);
			}else{
				iv_notify_sel.setVisibility(View.GONE);
			}
			if(mData.get(position).isSel()){
				iv_notify_sel.setImageResource(R.drawable.icon_sel_yes);
			}else{
				iv_notify_sel.setImageResource(R.drawable.icon_sel_n);
			}

			iv_notify_sel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mData.get(position).isSel()){
						iv_notify_sel.setImageResource(R.drawable.icon_sel_n);
						mData.get(position).setIsSel(false);
					}else{
						iv_notify_sel.setImageResource(R.drawable.icon_sel_yes);
						mData.get(position).setIsSel(true);
					}

					//只有加载到最后一页时才可能算作全选
					if(page == allPage){
						isAll=true;
					}

					for(int i=0;i<mData.size();i++){
						if(!mData.get(i).isSel()){
							isAll=false;
							break;
						}
					}
					if(isAll){
						Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_yes);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
					}else{
						Drawable drawable= getResources().getDrawable(R.drawable.icon_sel_n);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_notify_selall.setCompoundDrawables(drawable, null, null, null);
					}
				}
			});

			LinearLayout ll_notify_item=(LinearLayout) view.findViewById(R.id.ll_notify_item);
			ll_notify_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening a notice marks the row read locally, then rechecks whether any
					// unread rows remain.
					Intent intent = new Intent(NotifyActivity.this,NotifyDetailActivity.class);
					intent.putExtra("noticeId",""+mData.get(position).getNoticeId());
					startActivity(intent);
					mData.get(position).setIsRead(1);
					adapter.notifyDataSetChanged();

					int flag = 1;
					for(int i=0;i < mData.size();i++){
						if(mData.get(i).getIsRead() == 0){
							flag = 0;
							break;
						}
					}
					if(flag == 1){
						EventBus.getDefault().post(new UseClickEventBean(8));
					}
				}
			});
			return view;
		}
	}

	//eventbus事件
	public void onEventMainThread(UseClickEventBean event){
		// Event type 13 always closes the screen, and opens CancelLoginActivity only while isShow
		// is true.
		if(event.getType() == 13){
			finish();
			if(isShow){
				Intent intentCancel = new Intent(this,CancelLoginActivity.class);
				intentCancel.putExtra("from","MyReceiver");
				startActivity(intentCancel);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow=true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, is handled; it follows the same
		// path as the return button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if("receiver".equals(getIntent().getStringExtra("from"))){
				finish();
				Intent intent=new Intent(NotifyActivity.this,MainActivity.class);
				startActivity(intent);

				lv_notify.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new UseClickEventBean(14));
					}
				},60);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
