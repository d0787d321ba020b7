package com.jalbetia.ulife.fragment.tabs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.activity.ContactXiaoyouActivity;
import com.jalbetia.ulife.activity.CooperInfoActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.activity.StopUserActivity;
import com.jalbetia.ulife.activity.UserMsgListActivity;
import com.jalbetia.ulife.activity.WaitIssueActivity;
import com.jalbetia.ulife.adapter.YouxinUserAdapter;
import com.jalbetia.ulife.bean.AuthorityEventBean;
import com.jalbetia.ulife.bean.MsgnumEventBean;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.fragment.BaseFragment;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.SetInfoDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class YouxinFragment extends BaseFragment implements OnClickListener, TypedResultInterface{
	/**
	 * 网络请求工具
	 */
	private NetRequestUtil netRequest;
	/**
	 * 数据Adapter
	 */
	private YouxinUserAdapter adapter;
	/**
	 * 数据源数组
	 */
	private ArrayList<UserList> mData = new ArrayList<UserList>();
	/**
	 * 布局控件
	 */
	@ViewInject(R.id.lv_youxin) private PullToRefreshListView lv_youxin;
	@ViewInject(R.id.ll_youxin_null) private LinearLayout ll_youxin_null;
	private ListView listView;
	private LinearLayout ll_youxin_noissue;
	private LinearLayout ll_youxin_cooperinfo;
	private LinearLayout ll_youxin_stop;
	private LinearLayout ll_youxin_xiaoyou;
	private LinearLayout ll_youxin_cooper;
	private TextView tv_info_num;
	private TextView tv_xiaoyou_num;
	private TextView tv_cooper_num;
	private View popView;
	private PopupWindow popupWindow;
	private TextView popRemark;
	private TextView popCommAbout;
	private TextView popIssueAbout;
	private TextView popDel;
	private TextView popCancle;
	private LinearLayout popLayout;
	private View dialogLayout;
	private EditText edt_dialog_remark;
	/**
	 * 请求相关参数
	 */
	private int connType = 1;	//请求类型，1为请求站长状态通讯录，2为请求普通用户状态通讯录，3为请求设置用户备注名，4为请求禁止/启用评论，5为请求禁止/启用发帖，6为请求删除用户
	private int page = 1;		//请求页码
	private int allPage = 1;	//总页数
	private int allCount = 0;	//该用户所有的未读消息数
	private int infoMsgNum = 0;		//合作信息未读消息数
	private int contactMsgNum = 0;	//消息联系人未读消息数
	private int coopMsgNum = 0;		//合作设置未读消息数
	private String curId = "";	//临时记录当前对象的UserId
	private String remarkName = "";	//临时记录新设置的备注名称
	private int isPublic = 1;	//当前对象的发帖权限状态
	private int isComment = 1;	//当前对象的评论权限状态
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutId = R.layout.fragment_youxin;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this, mVRoot);
		
		EventBus.getDefault().register(this);
		
		/**加载ListView头部*/
		View headView = getActivity().getLayoutInflater().inflate(R.layout.head_youxin, null);
		listView = lv_youxin.getRefreshableView();
		listView.addHeaderView(headView);
		ll_youxin_noissue = (LinearLayout) headView.findViewById(R.id.ll_youxin_noissue);
		ll_youxin_cooperinfo = (LinearLayout) headView.findViewById(R.id.ll_youxin_cooperinfo);
		tv_info_num = (TextView) headView.findViewById(R.id.tv_info_num);
		ll_youxin_stop = (LinearLayout) headView.findViewById(R.id.ll_youxin_stop);
		ll_youxin_xiaoyou = (LinearLayout) headView.findViewById(R.id.ll_youxin_xiaoyou);
		tv_xiaoyou_num = (TextView) headView.findViewById(R.id.tv_xiaoyou_num);
		ll_youxin_cooper = (LinearLayout) headView.findViewById(R.id.ll_youxin_cooper);
		tv_cooper_num = (TextView) headView.findViewById(R.id.tv_cooper_num);
		
		// The adapter gets this fragment's handler so that a row press can post CLICK_DOWN and
		// open the action popup.
		adapter = new YouxinUserAdapter(getActivity(), mData, R.layout.item_youxin_user, handler);
		lv_youxin.setAdapter(adapter);
		
		/**通过登录状态显示不同的视图*/
		if("1".equals(SharedUtil.getString(getActivity(), "Type", ""))){
			/**站长*/
			ll_youxin_noissue.setVisibility(View.GONE);
			ll_youxin_xiaoyou.setVisibility(View.GONE);
			ll_youxin_cooper.setVisibility(View.GONE);
			ll_youxin_stop.setVisibility(View.VISIBLE);
			// Masters page through users, so they get both pull directions. Common users only
			// refresh from the top.
			lv_youxin.setMode(Mode.BOTH);
		}else{
			/**普通用户*/
			ll_youxin_noissue.setVisibility(View.VISIBLE);
			ll_youxin_xiaoyou.setVisibility(View.VISIBLE);
			ll_youxin_cooper.setVisibility(View.VISIBLE);
			ll_youxin_stop.setVisibility(View.GONE);
			lv_youxin.setMode(Mode.PULL_FROM_START);
		}
		
		/**加载PopWindow布局*/
	    popView = getActivity().getLayoutInflater().inflate(R.layout.window_info_list, null);
	    //创建PopupWindow对象
		popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// Overrides the WRAP_CONTENT height given to the constructor, so the translucent
		// background covers the whole screen behind popLayout.
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
	    //需要设置一下此参数，点击外边可消失,这三个参数是使用window窗口加入的参数
	    ColorDrawable color = new ColorDrawable(0x4d202020);
	    // Focusable plus a background drawable lets the popup close on outside touches and on
	    // back.
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setContentView(popView);
	    popupWindow.setBackgroundDrawable(color);
	    popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
	    popRemark = (TextView) popView.findViewById(R.id.tv_window_remark);
	    popCommAbout = (TextView) popView.findViewById(R.id.tv_window_comm);
	    popIssueAbout = (TextView) popView.findViewById(R.id.tv_window_issue);
	    popDel = (TextView) popView.findViewById(R.id.tv_window_del);
	    popDel.setText(getString(R.string.text_btn_del));
	    popCancle = (TextView) popView.findViewById(R.id.tv_window_cancle);
	    
	    popupWindow.setTouchInterceptor(new OnTouchListener() {
	    	
            public boolean onTouch(View v, MotionEvent event) {
				// Any touch outside popLayout's bounds, including on the translucent backdrop,
				// dismisses the popup.
				if (event.getX() < popLayout.getLeft()
						|| event.getX() > popLayout.getRight()
						|| event.getY() < popLayout.getTop()
						|| event.getY() > popLayout.getBottom()) {

					popupWindow.dismiss();
				}
				// Returns false so the touch is still delivered to the popup's own views.
				return false;
			}
	    });
	    
	    
	    /**popWindow按钮点击事件*/
	    //设置备注名称
	    popRemark.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				popupWindow.dismiss();
				final SetInfoDialog dialog = new SetInfoDialog();
				dialog.setStrMsg(getString(R.string.dialog_set_remark));
				dialog.setOnOkListener(new SetInfoDialog.OnOkListener() {
						
					public void ok() {
						remarkName = dialog.getEdtText();
						requestSetRemark();
						dialog.dismiss();
					}

				});
				dialog.show(getFragmentManager(), null);
				
				//获取当前用户的UserName，并显示到编辑框中
				String curName = "";
				// Finds the current name of the row being edited so the dialog opens prefilled.
				// With no match it stays empty.
				for(int i = 0; i < mData.size(); i++){
					if(curId.equals(mData.get(i).getUserId())){
						curName = mData.get(i).getUserName();
					}
				}
				// Set after show() has been called on the dialog.
				dialog.setEdtText(curName);
			}
		});
	    //评论屏蔽设置
	    popCommAbout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				// The request reads curId, isComment and isPublic as set when the popup opened.
				requestSetComment();
				popupWindow.dismiss();
			}
		});
	    //发帖屏蔽设置
	    popIssueAbout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				requestSetPublic();
				popupWindow.dismiss();
			}
		});
	    //删除联系人
	    popDel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				requestDelUser();
				popupWindow.dismiss();
			}
		});
	    //取消按钮
	    popCancle.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void initValue() {
		/**判断当前登录用户请求不同的接口，Master:站长、CommUser:普通用户*/
		if("1".equals(SharedUtil.getString(getActivity(), "Type", ""))){
			// Type "1" in shared preferences marks a master. Every other value takes the
			// common-user path.
			requestMasterData();
		}else{
			requestCommuserData();
		}
	}
	

	private void requestMasterData(){
		connType = 1;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		// Only the master request is paged. The common-user request sends no Page parameter.
		listMap.put("Page", "" + page);
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=master", listMap);
	}
	
	private void requestCommuserData(){
		connType = 2;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=commonUser", listMap);
	}
	
	//设置备注名称
	private void requestSetRemark(){
		connType = 3;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		listMap.put("Name", remarkName);
		listMap.put("UserId", curId);
		LogUtil.e("xxx", SharedUtil.getString(getActivity(), "currentCityId", "") + "|" 
					+ SharedUtil.getString(getActivity(), "Uid", "") + "|" 
					+ remarkName + "|" 
					+ curId);
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=setRemark", listMap);
	}
	
	//禁止/启用评论
	private void requestSetComment(){
		connType = 4;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		// Type is 1 when the user currently has comments on (isComment == 1), otherwise 2. The
		// success branch flips isComment afterwards, so the next request sends the other type.
		if(isComment == 1){
			listMap.put("Type", "1");
		}else{
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=forbitComment", listMap);
	}
	
	//禁止/启用发帖
	private void requestSetPublic(){
		connType = 5;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		// Same scheme as comments: Type 1 when isPublic is 1, otherwise 2. It is flipped on
		// success.
		if(isPublic == 1){
			listMap.put("Type", "1");
		}else{
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=forbitPublish", listMap);
	}
	
	//删除用户
	private void requestDelUser(){
		connType = 6;
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		listMap.put("UserId", curId);
		
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(this, connType));
		netRequest.requestParams(HttpMethod.POST, "https://ulife.example/admin.php?c=Api&a=deleteUser", listMap);
	}

	@Override
	protected void initEvent() {
		lv_youxin.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				/**获取当前刷新模式*/
				String mode = refreshView.getCurrentMode().toString();
				// Only master mode ever gets Mode.BOTH, so PULL_FROM_END only happens for masters.
				// That is why this branch calls requestMasterData directly.
				if("PULL_FROM_END".equals(mode)){
					/**向上刷新*/
					page++;
					requestMasterData();
				}else if("PULL_FROM_START".equals(mode)){
					/**向下刷新*/
					if("1".equals(SharedUtil.getString(getActivity(), "Type", ""))){
						// Success appends pages to mData, so a pull from the top must reset page
						// to 1 and clear the list first, or old rows would repeat.
						page = 1;
						if(mData != null && mData.size() > 0){
							mData.clear();
							adapter.notifyDataSetChanged();
						}
						requestMasterData();
					}else{
						requestCommuserData();
					}
				}
			}
		});
		
		lv_youxin.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Subtracts 2 to turn the clicked row into an index into mData, skipping the rows
				// placed before the data. Smaller positions are header rows and are ignored.
				int i = position - 2;
				if(i >= 0){
					Intent intent = new Intent(getActivity(), UserMsgListActivity.class);
					intent.putExtra("userId", mData.get(i).getUserId());
					intent.putExtra("userName", mData.get(i).getUserName());
					startActivity(intent);
					// The item's unread count must come off allCount before setNumber(0) clears
					// it. Otherwise the total posted to other screens would keep counting messages
					// already opened.
					allCount -= mData.get(i).getNumber();
					EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
					mData.get(i).setNumber(0);
					adapter.notifyDataSetChanged();
				}
			}
		});
		ll_youxin_noissue.setOnClickListener(this);
		ll_youxin_cooperinfo.setOnClickListener(this);
		ll_youxin_stop.setOnClickListener(this);
		ll_youxin_xiaoyou.setOnClickListener(this);
		ll_youxin_cooper.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_youxin_noissue:
			/**
			 *待删除问题
			 */
			Intent intent = new Intent(getActivity(), WaitIssueActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_youxin_cooperinfo:
			/**
			 *进入合作信息列表
			 */
			Intent intent2 = new Intent(getActivity(), CooperInfoActivity.class);
			startActivity(intent2);
			// Takes this section's unread count off the total before zeroing it, then posts the
			// new total. The other sections below follow the same order.
			allCount -= infoMsgNum;
			infoMsgNum = 0;
			tv_info_num.setVisibility(View.GONE);
			EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
			break;
		case R.id.ll_youxin_stop:
			/**
			 *进入停业用户列表
			 */
			Intent intent3 = new Intent(getActivity(), StopUserActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_youxin_xiaoyou:
			/**
			 *进入小友信息列表
			 */
			Intent intent4 = new Intent(getActivity(), ContactXiaoyouActivity.class);
			intent4.putExtra("from", "xiaoyou");
			startActivity(intent4);
			allCount -= contactMsgNum;
			contactMsgNum = 0;
			tv_xiaoyou_num.setVisibility(View.GONE);
			EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
			break;
		case R.id.ll_youxin_cooper:
			/**
			 *进入加盟信息列表
			 */
			Intent intent5 = new Intent(getActivity(), ContactXiaoyouActivity.class);
			intent5.putExtra("from", "jiameng");
			startActivity(intent5);
			allCount -= coopMsgNum;
			coopMsgNum = 0;
			tv_cooper_num.setVisibility(View.GONE);
			EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
			break;
		}
	}
	
	/**回调接口*/
	@Override
	public void onResultSuccess(String result) {
		Gson gson = new Gson();
		try {
			ReturnData returnData = gson.fromJson(result, ReturnData.class);
			if(returnData != null && returnData.getRetMsg() != null){
				if(returnData.getRetCode() == 0){
					// The dispatch reads the shared connType, not anything in the response. The
					// user-list branches (1 and 2) also end the pull-to-refresh animation, while
					// branches 3 to 6 do not.
					if(connType == 1){
						/**站长*/
						LogUtil.e("onResultSuccess", "站长：" + result);
						allCount = returnData.getData().getAllCount();
						// The count arrives as a string. A value that is not a number throws here,
						// and the catch below turns it into the generic error toast.
						infoMsgNum = Integer.parseInt(returnData.getData().getCooperateNum());
						EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
						if(returnData.getData().getHasCooperate() == 1){
							/**有合作信息*/
							ll_youxin_cooperinfo.setVisibility(View.VISIBLE);
							tv_info_num.setText(returnData.getData().getCooperateNum());
						}else{
							ll_youxin_cooperinfo.setVisibility(View.GONE);
						}
						
						if("0".equals(returnData.getData().getCooperateNum())){
							tv_info_num.setVisibility(View.GONE);
						}else{
							tv_info_num.setVisibility(View.VISIBLE);
							tv_info_num.setText(returnData.getData().getCooperateNum());
						}
						
						if(returnData.getData().getHasForbidden() == 1){
							/**有停业用户*/
							ll_youxin_stop.setVisibility(View.VISIBLE);
						}else{
							ll_youxin_stop.setVisibility(View.GONE);
						}
						
						if(returnData.getData().getUserList() != null && returnData.getData().getUserList().size() > 0){
							// Rows are appended rather than replaced, so each page adds to the
							// rows already shown. Callers reset page and clear mData before
							// reloading from the first page.
							mData.addAll(returnData.getData().getUserList());
						}
						adapter.notifyDataSetChanged();
						lv_youxin.onRefreshComplete();
						/**判断当前页是否为总页数，否则应该启动上拉刷新模式*/
						allPage = returnData.getData().getPageInfo().getAllPage();
						// When the last page has loaded, only pull-from-start is allowed, which
						// stops further paging. For example, page 2 of allPage 3 keeps BOTH, and
						// page 3 switches to PULL_FROM_START.
						if(page == allPage){
							lv_youxin.setMode(Mode.PULL_FROM_START);
						}else{
							lv_youxin.setMode(Mode.BOTH);
						}
						
						// The empty view shows only when there is no cooperation entry, no
						// suspended-user entry and no user row. Any one of them keeps the list
						// visible, since the header rows alone are worth showing.
						if(returnData.getData().getHasCooperate() == 0 && returnData.getData().getHasForbidden() == 0 && mData.size() <= 0){
							ll_youxin_null.setVisibility(View.VISIBLE);
							lv_youxin.setVisibility(View.GONE);
						}else{
							ll_youxin_null.setVisibility(View.GONE);
							lv_youxin.setVisibility(View.VISIBLE);
						}
					}else if(connType == 2){
						/**普通用户*/
						LogUtil.e("onResultSuccess", "普通用户：" + result);
						allCount = returnData.getData().getAllCount();
						if(returnData.getData().getHasInformation() == 1){
							ll_youxin_cooperinfo.setVisibility(View.VISIBLE);
						}else{
							ll_youxin_cooperinfo.setVisibility(View.GONE);
						}
						infoMsgNum = returnData.getData().getInformation();
						// Contact and cooperate counts are strings while information is an int. A
						// non-numeric string drops into the catch, and the badges below are then
						// not updated.
						contactMsgNum = Integer.parseInt(returnData.getData().getContact());
						coopMsgNum = Integer.parseInt(returnData.getData().getCooperate());
						EventBus.getDefault().post(new MsgnumEventBean(allCount));//发送未读消息数
						if(returnData.getData().getChecking() == 1){
							ll_youxin_noissue.setVisibility(View.VISIBLE);
						}else{
							ll_youxin_noissue.setVisibility(View.GONE);
						}
						if(returnData.getData().getInformation() == 0){
							tv_info_num.setVisibility(View.GONE);
						}else{
							tv_info_num.setVisibility(View.VISIBLE);
							tv_info_num.setText(returnData.getData().getInformation() + "");
						}
						if("0".equals(returnData.getData().getContact())){
							tv_xiaoyou_num.setVisibility(View.GONE);
						}else{
							tv_xiaoyou_num.setVisibility(View.VISIBLE);
							tv_xiaoyou_num.setText(returnData.getData().getContact());
						}
						if("0".equals(returnData.getData().getCooperate())){
							tv_cooper_num.setVisibility(View.GONE);
						}else{
							tv_cooper_num.setVisibility(View.VISIBLE);
							tv_cooper_num.setText(Integer.parseInt(returnData.getData().getCooperate()) + "");
						}
						lv_youxin.onRefreshComplete();
					}else if(connType == 3){
						/**设置备注*/
						LogUtil.e("onResultSuccess", "设置备注：" + result);
						MyUtils.toastMsg(getActivity(), returnData.getRetMsg());
						for(int i = 0; i < mData.size(); i++){
							if(mData.get(i).getUserId().equals(curId)){
								mData.get(i).setUserName(returnData.getData().getNickname());
							}
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new AuthorityEventBean(curId, returnData.getData().getNickname(), 1));
					}else if(connType == 4){
						/**禁止/启用评论*/
						LogUtil.e("onResultSuccess", "禁止/启用评论：" + result);
						MyUtils.toastMsg(getActivity(), returnData.getRetMsg());
						for(int i = 0; i < mData.size(); i++){
							if(mData.get(i).getUserId().equals(curId)){
								// The row gets the opposite of the state held before the request,
								// and only after that is isComment itself flipped below. Swapping
								// these two steps would write the old state back into the row.
								if(isComment == 1){
									mData.get(i).setIsComment(0);
								}else{
									mData.get(i).setIsComment(1);
								}
							}
						}
						adapter.notifyDataSetChanged();
						// Toggles only between 0 and 1. Any other value is left as is.
						if(isComment == 1){
							isComment = 0;
						}else if(isComment == 0){
							isComment = 1;
						}
						
						EventBus.getDefault().post(new AuthorityEventBean(curId, isComment, isPublic, 2));
					}else if(connType == 5){
						/**禁止/启用发帖*/
						LogUtil.e("onResultSuccess", "禁止/启用发帖：" + result);
						MyUtils.toastMsg(getActivity(), returnData.getRetMsg());
						for(int i = 0; i < mData.size(); i++){
							if(mData.get(i).getUserId().equals(curId)){
								if(isPublic == 1){
									mData.get(i).setIsPublish(0);
								}else{
									mData.get(i).setIsPublish(1);
								}
							}
						}
						adapter.notifyDataSetChanged();
						if(isPublic == 1){
							isPublic = 0;
						}else if(isPublic == 0){
							isPublic = 1;
						}
						EventBus.getDefault().post(new AuthorityEventBean(curId, isComment, isPublic, 2));
					}else if(connType == 6){
						/**删除用户*/
						for(int i = 0; i < mData.size(); i++){
							if(mData.get(i).getUserId().equals(curId)){
								mData.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}else{
					MyUtils.toastMsg(getActivity(), returnData.getRetMsg());
					lv_youxin.onRefreshComplete();
				}
			}else{
				MyUtils.toastMsg(getActivity(), "返回数据异常，请稍后再试");
				lv_youxin.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(getActivity(), "返回数据异常，请稍后再试");
			lv_youxin.onRefreshComplete();
		}
	}

	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	@Override
	public void onResultFail(String result) {
		// Undoes the page++ done before a load-more request, so the next pull retries the same
		// page. Page never drops below 1.
		if (connType == 1 && page > 1) {
			page--;
		}
		lv_youxin.onRefreshComplete();
	}

	@Override
	public void onResultCancelled() {
		lv_youxin.onRefreshComplete();
	}

	/**EventBus回调*/
    public void onEventMainThread(AuthorityEventBean event) {
    	// Type 3 carries a new remark name. Types 4 and 5 carry both permission flags, which
    	// replace the fragment's current flags as well as the matching row's.
    	if(event != null && mData != null){
    		if(event.getType() == 3){
    			for(int i = 0; i < mData.size(); i++){
        			if(mData.get(i).getUserId().equals(event.getUid())){
        				mData.get(i).setUserName(event.getRemark());
        			}
        		}
    			adapter.notifyDataSetChanged();
    		}else if(event.getType() == 4 || event.getType() == 5){
    			// Both flags are overwritten from the event, so the next popup request toggles
    			// from the state another screen set.
    			isComment = event.getIsComment();
    			isPublic = event.getIsPublish();
    			
    			for(int i = 0; i < mData.size(); i++){
        			if(mData.get(i).getUserId().equals(event.getUid())){
        				mData.get(i).setIsComment(event.getIsComment());
        				mData.get(i).setIsPublish(event.getIsPublish());
        			}
        		}
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
    
    /**EventBus回调*/
    public void onEventMainThread(UseClickEventBean event) {
    	/**有待删除问题*/
    	if(event.getType() == 3){
    		ll_youxin_noissue.setVisibility(View.VISIBLE);
    	}
    	/**有合作信息*/
    	if(event.getType() == 10){
    		lv_youxin.setVisibility(View.VISIBLE);
    		ll_youxin_cooperinfo.setVisibility(View.VISIBLE);
    	}
    	
    	/**刷新数据*/
    	if(event.getType() == 17){
    		// Type 17 reloads for either role. A master reload starts again from page 1 with an
    		// empty list, because results are appended.
    		if("1".equals(SharedUtil.getString(getActivity(), "Type", ""))){
    			page = 1;
    			if(mData != null && mData.size() > 0){
    				mData.clear();
    				adapter.notifyDataSetChanged();
    			}
    			requestMasterData();
    		}else{
    			requestCommuserData();
    		}
    	}
    	/**刷新数据--普通用户*/
    	if(event.getType() == 18 && "2".equals(SharedUtil.getString(getActivity(), "Type", ""))){
    		// Type 18 reloads only when Type is "2", and type 19 only for masters. Other Type
    		// values ignore both.
    		requestCommuserData();
    	}
    	/**刷新数据--站长*/
    	if(event.getType() == 19 && "1".equals(SharedUtil.getString(getActivity(), "Type", ""))){
    		page = 1;
			if(mData != null && mData.size() > 0){
				mData.clear();
				adapter.notifyDataSetChanged();
			}
			requestMasterData();
    	}
    }
	
	/**处理列表项发来的消息*/
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonUtils.CLICK_DOWN:
				/**弹出PopupWindow*/
				popupWindow.showAtLocation((View) getActivity().findViewById(R.id.homeTabs), Gravity.BOTTOM, 0, 0);
				// The message carries the pressed row's UserId in obj, its publish state in arg1
				// and its comment state in arg2. These become curId, isPublic and isComment, which
				// every later popup action uses.
				curId = (String) msg.obj;
				isPublic = msg.arg1;
				isComment = msg.arg2;
				// The labels follow the current state, so each button offers the opposite action.
				if(isPublic == 1){
					popIssueAbout.setText(getString(R.string.popu_public_not));
				}else{
					popIssueAbout.setText(getString(R.string.popu_public_yes));
				}
				if(isComment == 1){
					popCommAbout.setText(getString(R.string.popu_comm_not));
				}else{
					popCommAbout.setText(getString(R.string.popu_comm_yes));
				}
				break;

			}
		}
		
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register call in initView. Without it the bus would keep delivering events
		// to this fragment after its views are gone.
		EventBus.getDefault().unregister(this);
	}
	
}
