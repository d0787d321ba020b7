/*
 * Lists items waiting to be published for the stored current city, paged with pull-to-refresh, and
 * opens a detail screen for each. requestWaitIssueData posts the city id, the page and the user
 * id. onResultSuccess appends rows to infoList and sets the pull mode from the page total, while
 * every failure path stops the refresh and steps back a load-more page. The detail screen is
 * started for result, and a DEL_WAIT_INFO reply removes the matching row. A type-5 EventBus event
 * reloads from page 1, and a type-13 event closes the screen.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.adapter.CooperInfoAdapter;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待发布的合作咨询
 */
public class WaitIssueActivity extends BaseActivity implements ResultInterface{
	@ViewInject(R.id.lv_waitissue)private PullToRefreshListView lv_waitissue;
	private CooperInfoAdapter adapter;
	private ArrayList<MsgList> infoList=new ArrayList<MsgList>();
	private NetRequestUtil netRequest;
	private int page=1;
	private int allPage=1;
	private boolean isShow=true;
	/**
	 * Static handle to this instance, set in initView and cleared in onDestroy, so it is null
	 * outside that span.
	 */
	public static Activity waitIssueActivity=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_wait_issue);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		waitIssueActivity=this;
		
		initTitleView(getString(R.string.title_waitissue));
		setLeftBtn(1);
		EventBus.getDefault().register(this);
		
		lv_waitissue.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter=new CooperInfoAdapter(this, infoList, R.layout.list_cooperinfo_item);
		lv_waitissue.setAdapter(adapter);
	}

	@Override
	protected void initValue() {
		requestWaitIssueData();
	}
	
	private void requestWaitIssueData() {
		HashMap<String, String> listMap=new HashMap<String, String>();
		// The city id and user id come from shared preferences. page is read at call time, so
		// callers update it before calling.
		listMap.put("AreaId", SharedUtil.getString(this, "currentCityId", ""));
		listMap.put("Page", page+"");
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		netRequest=new NetRequestUtil(WaitIssueActivity.this);
		netRequest.setResultInterface(this);
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.example/admin.php?c=Api&a=checkInfo", listMap);
	}

	@Override
	protected void initEvent() {
		lv_waitissue.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// PULL_FROM_END fetches the next page and appends it. PULL_FROM_START resets to
				// page 1 and empties infoList first so that old rows are not repeated.
				String mode=refreshView.getCurrentMode().toString();
				if("PULL_FROM_END".equals(mode)){
					page++;
					requestWaitIssueData();
				}else if("PULL_FROM_START".equals(mode)){
					page=1;
					if(infoList!=null&&infoList.size()>0){
						infoList.clear();
						adapter.notifyDataSetChanged();
					}
					requestWaitIssueData();
				}
			}
		});
		
		lv_waitissue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of infoList indexes; position 0 gives -1 and is ignored.
				int i=position-1;
				if(i>=0){
					Intent intent=new Intent(WaitIssueActivity.this, InformationDetailNotissActivity.class);
					intent.putExtra("InformationId", infoList.get(i).getInformationId());
					intent.putExtra("from", "waitIssue");
					// Uses request code 1. onActivityResult checks only the result code, not this
					// request code.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	
	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "待发布的资讯列表："+result);
		Gson gson=new Gson();
		try {
			ReturnData returnData=gson.fromJson(result, ReturnData.class);
			// Every non-success path here ends the refresh and undoes a load-more increment. For
			// example, a rejected request for page 3 leaves page at 2, so the next pull asks for
			// page 3 again.
			if(returnData==null || returnData.getRetMsg()==null){
				MyUtils.toastMsg(WaitIssueActivity.this, "返回数据异常，请稍后再试");
				lv_waitissue.onRefreshComplete();
				if(page>1){page--;}
			}else if(returnData.getRetCode()==0){
				infoList.addAll(returnData.getData().getMsgList());
				adapter.notifyDataSetChanged();
				lv_waitissue.onRefreshComplete();
				// The mode follows the total page count: while page is below allPage both pulls
				// are allowed, and on the last page only pull-down is allowed.
				allPage=returnData.getData().getPageInfo().getAllPage();
				if(page==allPage){
					lv_waitissue.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					lv_waitissue.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}else{
				MyUtils.toastMsg(WaitIssueActivity.this, returnData.getRetMsg());
				lv_waitissue.onRefreshComplete();
				if(page>1){page--;}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(WaitIssueActivity.this, "返回数据异常，请稍后再试");
			lv_waitissue.onRefreshComplete();
			if(page>1){page--;}
		}
	}

	@Override
	public void onResultFail(String result) {
		lv_waitissue.onRefreshComplete();
		if(page>1){page--;}
	}

	@Override
	public void onResultCancelled() {
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns DEL_WAIT_INFO with an infoId, the rows whose
		// InformationId matches it are removed and the adapter is refreshed.
		if(resultCode==CommonUtils.DEL_WAIT_INFO){//发布后
			String infoId=data.getStringExtra("infoId");
			for(int i=0;i<infoList.size();i++){
				if(infoList.get(i).getInformationId().equals(infoId)){
					infoList.remove(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 自定义封装EventBus
	 */
	public void onEventMainThread(UseClickEventBean event) {
		// Type 5 repeats a pull-down refresh in code: page goes back to 1, the list is emptied and
		// page 1 is requested.
		if(event.getType()==5){//更新数据
			page=1;
			if(infoList!=null&&infoList.size()>0){
				infoList.clear();
				adapter.notifyDataSetChanged();
			}
			requestWaitIssueData();
		}
		// Type 13 always closes this screen; CancelLoginActivity is started only while isShow is
		// true.
		if(event.getType()==13){//被其他人强制下线
			finish();
			if(isShow){
				Intent intentCancel=new Intent(this,CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing the static field after unregistering drops the reference to the destroyed
		// activity.
		waitIssueActivity=null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop and set on resume, so isShow is true only between onResume and onStop.
		isShow=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isShow=true;
	}
}
