/*
 * Shows a paged list of usage instructions and opens a detail screen for a tapped entry.
 * requestExplainData posts the current page number and the user id. onResultSuccess appends the
 * returned entries to mData, which the adapter displays, and sets the list's pull mode by whether
 * the last page has been reached. Pulling from the start resets page to 1 and clears mData before
 * asking again; pulling from the end increments page, and onResultFail undoes that increment. A
 * type-13 EventBus event closes the screen, and isShow decides whether CancelLoginActivity is
 * opened as well.
 */
package com.jalbetia.ulife.activity;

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
import com.jalbetia.ulife.adapter.UseExplainAdapter;
import com.jalbetia.ulife.bean.List;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class UseExplainActivity extends BaseActivity implements ResultInterface{
	@ViewInject(R.id.lv_explain)private PullToRefreshListView lv_explain;
	private UseExplainAdapter adapter;
	private NetRequestUtil netRequest;
	/**
	 * Rows build up here across pages until a pull from the start clears them.
	 */
	private ArrayList<List> mData=new ArrayList<List>();
	/**
	 * The page last requested, starting at 1; allPage holds the total page count from the latest
	 * successful reply.
	 */
	private int page=1;
	private int allPage=1;
	private boolean isShow=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_use_explain);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_use_explain));
		setLeftBtn(1);
		EventBus.getDefault().register(this);
		
		// Only pull-down is allowed until the first reply tells whether more pages exist.
		lv_explain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter=new UseExplainAdapter(this, mData, R.layout.item_use_explain);
		lv_explain.setAdapter(adapter);
	}

	@Override
	protected void initValue() {
		requestExplainData();
	}
	
	/**
	 * Reads page at call time, so callers adjust page before calling. Each call builds a new
	 * NetRequestUtil wired to this activity's callbacks.
	 */
	private void requestExplainData() {
		HashMap<String, String> listMap=new HashMap<String, String>();
		listMap.put("Page", page+"");
		listMap.put("Uid", SharedUtil.getString(this, "Uid", ""));
		netRequest=new NetRequestUtil(this);
		netRequest.setResultInterface(this);
		netRequest.requestParams(HttpRequest.HttpMethod.POST,"https://api.example/admin.php?c=Api&a=instruction", listMap);
	}

	@Override
	protected void initEvent() {
		lv_explain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode is compared by its enum name. PULL_FROM_END asks for the next page and
				// keeps the rows already loaded.
				String mode=refreshView.getCurrentMode().toString();
				if("PULL_FROM_END".equals(mode)){
        			page++;
        			requestExplainData();
        		}else if("PULL_FROM_START".equals(mode)){
        			page=1;
        			// The list is emptied before the request so that page 1 replaces the old rows
        			// instead of being appended after them.
        			if(mData!=null&&mData.size()>0){
        				mData.clear();
        				adapter.notifyDataSetChanged();
        			}
        			requestExplainData();
        		}
			}
		});
		
		lv_explain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of mData indexes: tapping position 1 reads index 0, and
				// position 0 gives -1 and is ignored.
				int i=position-1;
				if(i>=0){
					Intent intent=new Intent(UseExplainActivity.this, UseExplainDetailActivity.class);
					intent.putExtra("title", mData.get(i).getTitle());
					intent.putExtra("content", mData.get(i).getContent());
					intent.putExtra("insId", mData.get(i).getInsId());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "使用说明列表："+result);
		Gson gson=new Gson();
		try {
			ReturnData returnData=gson.fromJson(result, ReturnData.class);
			if(returnData==null||returnData.getRetMsg()==null){
				MyUtils.toastMsg(UseExplainActivity.this, "返回数据异常，请稍后再试");
			}else if(returnData.getRetCode()==0){
				// The new rows are appended, so once page 2 arrives mData holds pages 1 and 2
				// together.
				mData.addAll(returnData.getData().getList());
				adapter.notifyDataSetChanged();
				lv_explain.onRefreshComplete();
				// With allPage 3, pages 1 and 2 set BOTH so that a pull from the end loads more.
				// Once page reaches 3, only pull-down remains and the list offers no way to ask
				// for page 4.
				allPage=returnData.getData().getPageInfo().getAllPage();
				if(page==allPage){
					lv_explain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					lv_explain.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}else if(returnData.getRetCode()==3){//账号冻结
				MyUtils.toastMsg(UseExplainActivity.this, getString(R.string.toast_use_dongjie));
				// Local logout: the login flag is set false and CanComment and CanPublish are set
				// to 1. MainActivity is then closed, CancelLoginActivity started and this screen
				// finished.
				SharedUtil.putBoolean(UseExplainActivity.this, "isLogin", false);//是否登录
				SharedUtil.putInt(UseExplainActivity.this, "CanComment", 1);
				SharedUtil.putInt(UseExplainActivity.this, "CanPublish", 1);
				Intent intent=new Intent(UseExplainActivity.this, CancelLoginActivity.class);
				MainActivity.mainActivity.finish();
				startActivity(intent);
				finish();
			}else if(returnData.getRetCode()==4){//用户信息不存在
				MyUtils.toastMsg(UseExplainActivity.this, getString(R.string.toast_use_null));
				SharedUtil.putBoolean(UseExplainActivity.this, "isLogin", false);//是否登录
				SharedUtil.putInt(UseExplainActivity.this, "CanComment", 1);
				SharedUtil.putInt(UseExplainActivity.this, "CanPublish", 1);
				Intent intent=new Intent(UseExplainActivity.this, CancelLoginActivity.class);
				MainActivity.mainActivity.finish();
				startActivity(intent);
				finish();
			}
			else{
				MyUtils.toastMsg(UseExplainActivity.this, returnData.getRetMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(UseExplainActivity.this, "返回数据异常，请稍后再试");
		}
	}

	@Override
	public void onResultFail(String result) {
		// Stops the refresh spinner. For a load-more, it steps page back so the next pull asks for
		// the same page again; for example, a failed request for page 2 leaves page at 1.
		MyUtils.toastMsg(UseExplainActivity.this, getString(R.string.toast_net_fail));
		lv_explain.onRefreshComplete();
		if(page>1){//上拉加载的这一页没有取到
			page--;
		}
	}

	@Override
	public void onResultCancelled() {
		
	}
	
	
	//监听被强制下线
	public void onEventMainThread(UseClickEventBean event) {
		// Type 13 always closes this screen; the cancel screen is started only while isShow is
		// true.
		if(event.getType()==13){
			finish();
			if(isShow){
				Intent intentCancel=new Intent(this,CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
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
		// Cleared on stop and set again on resume, so isShow is true only between onResume and
		// onStop.
		isShow=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isShow=true;
	}
}
