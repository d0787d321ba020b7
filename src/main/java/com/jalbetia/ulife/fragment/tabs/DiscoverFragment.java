/*
 * Shows a paged feed of posts for the city stored in shared preferences. Users of Type "1" can
 * also set remarks on other users, switch their comment and publish rights, and delete posts.
 * Loading starts with a business check for the stored city id, and only its success code sets
 * isBusiness and asks for the first page; later pages come from pulling at the end of the list.
 * Every request builds a fresh NetRequestUtil and answers through onResultSuccess, onResultFail or
 * onResultCancelled, which tell requests apart only by the shared connType field, so each request
 * method sets it first. The rows live in infoList and, by post id, in infoMap, and EventBus events
 * handled on the main thread also change them between initView and onDestroyView.
 */
package com.jalbetia.ulife.fragment.tabs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.activity.CancelLoginActivity;
import com.jalbetia.ulife.activity.InformationDetailActivity;
import com.jalbetia.ulife.activity.MainActivity;
import com.jalbetia.ulife.activity.MyMsgActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.activity.SearchCityActivity;
import com.jalbetia.ulife.adapter.InformationAdapter;
import com.jalbetia.ulife.bean.AuthorityEventBean;
import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.bean.InfoEventBean;
import com.jalbetia.ulife.bean.InfoList;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.fragment.BaseFragment;
import com.jalbetia.ulife.interfaces.ChangeInterface;
import com.jalbetia.ulife.interfaces.TypedResultInterface;
import com.jalbetia.ulife.util.CityUtils;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.PopupWindowUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.util.TypedResult;
import com.jalbetia.ulife.view.SetInfoDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChangeInterface so the city popup can ask for a city change, and TypedResultInterface
 * to receive network results.
 */
public class DiscoverFragment extends BaseFragment implements ChangeInterface,TypedResultInterface{
	@ViewInject(R.id.ll_discover_null)private LinearLayout ll_discover_null;
	@ViewInject(R.id.tv_not)private TextView tv_not;
	@ViewInject(R.id.tv_not2)private TextView tv_not2;
	@ViewInject(R.id.tv_not3)private TextView tv_not3;
	@ViewInject(R.id.iv_not)private ImageView iv_not;
	@ViewInject(R.id.tv_cur_username)private TextView tv_cur_username;
	@ViewInject(R.id.tv_location_city)private TextView tv_location_city;
	@ViewInject(R.id.lv_discover)private PullToRefreshListView lv_discover;
	@ViewInject(R.id.ll_msg_num)private LinearLayout ll_msg_num;
	@ViewInject(R.id.tv_msg_num)private TextView tv_msg_num;
	@ViewInject(R.id.parentLayout)private LinearLayout ll_discover;
	private PopupWindowUtil popupWindowUtil;
	private PopupWindow mPopuWindow;
	/**
	 * Becomes true when the hasBusiness call returns code 0 and false when it returns code 1. It
	 * decides whether tapping the city opens the city popup or the city search, and which empty
	 * state is shown.
	 */
	private boolean isBusiness = false;
	private String currentCity = "";
	private String currentDistanct = "";
	/**
	 * Cities matching the stored city and district, fed to the city popup; when CityUtils returns
	 * none the popup is never initialised.
	 */
	private ArrayList<District> city_lists = new ArrayList<District>();
	/**
	 * Saving the chosen name and id before calling requesHasBusiData matters, because that request
	 * reads currentCityId back from shared preferences.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// a city was picked in the city popup
				case CommonUtils.POP_CITY_RETURN:
					District distanct = (District) msg.obj;
					tv_location_city.setText(distanct.getName());
					SharedUtil.putString(getActivity(), "currentCity", distanct.getName());
					SharedUtil.putString(getActivity(), "currentCityId", distanct.getId());
					currentCity = distanct.getName();
					LogUtil.e(distanct.getName()+"==#=="+distanct.getId());
					requesHasBusiData();

					break;
			}
		}
	};

	private NetRequestUtil netRequest;
	private ArrayList<InfoList> infoList = new ArrayList<InfoList>();
	private InformationAdapter adapter;
	/**
	 * Code of the request last started: 0 business check, 1 feed page, 2 remark, 3 comment switch,
	 * 4 publish switch, 5 delete. One field serves all requests, so a result is handled as
	 * whichever request set it last.
	 */
	private int connType = 0;
	/**
	 * Page to request next, starting at 1; allPage holds the total the server reports and is used
	 * to switch off pull-up loading on the last page.
	 */
	private int  page = 1;
	private int allPage = 1;
	private String msgNum = "";
	/**
	 * Uid of the user whose menu was opened last; the remark, comment and publish requests and
	 * their result handling all act on this user.
	 */
	private String curId = "";
	private String remarkName = "";
	/**
	 * 1 means the user in curId may currently publish (isPublic) or comment (isComment). Each
	 * value is taken from the tapped row, sent as Type 1 or 2, and flipped once the server
	 * confirms.
	 */
	private int isPublic = 1;
	private int isComment = 1;
	//popupWindow
	private PopupWindow popupWindow;
	private View popView;
	private LinearLayout popLayout;
	private TextView popRemark;
	private TextView popCommAbout;
	private TextView popIssueAbout;
	private TextView popDel;
	private TextView popCancle;
	/**
	 * Post id from the last delete menu, sent by the delete request and used to remove the row on
	 * success.
	 */
	private String curInfoId;
	private View dialogLayout;
	private EditText edt_dialog_remark;
	private int curPosition;
	/**
	 * Holds the same posts as infoList, keyed by InformationId, so event 21 can update a comment
	 * count without scanning the list. Entries are only ever added here.
	 */
	private HashMap<String,InfoList> infoMap = new HashMap<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mLayoutId = R.layout.fragment_discover;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initView() {
		// Fills the @ViewInject fields from mVRoot; every view field is null until this runs.
		ViewUtils.inject(this,mVRoot);
		tv_cur_username.setText(SharedUtil.getString(getActivity(), "Name", ""));
		// Registered here and unregistered in onDestroyView; the onEventMainThread methods only
		// receive events between the two.
		EventBus.getDefault().register(this);
		LogUtil.e("onResultSuccess","SB的AS");
		// The adapter shares infoList, so edits to the list show after notifyDataSetChanged;
		// handler2 receives the row menu taps.
		adapter = new InformationAdapter(getActivity(),infoList, R.layout.item_information,handler2);
		lv_discover.setAdapter(adapter);
		// BOTH allows pull-down to reload and pull-up to load the next page; onResultSuccess
		// narrows this on the last page.
		lv_discover.setMode(PullToRefreshBase.Mode.BOTH);
		// 声明一个弹出框
		popView = getActivity().getLayoutInflater().inflate(R.layout.window_info_list, null);
		// Width and height end up MATCH_PARENT, so the window covers the screen and the touch
		// interceptor sees taps outside popLayout.
		popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

		ColorDrawable color = new ColorDrawable(0x4d202020);
		// 实例化一个ColorDrawable颜色为半透明

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popView);
		// The colour 0x4d202020 has alpha 0x4d, 77 of 255 or about 30 percent, so the screen
		// behind stays visible but dimmed.
		popupWindow.setBackgroundDrawable(color);
		popLayout = (LinearLayout) popView.findViewById(R.id.popLayout);
		popRemark = (TextView)popView.findViewById(R.id.tv_window_remark);
		popCommAbout = (TextView)popView.findViewById(R.id.tv_window_comm);
		popIssueAbout = (TextView)popView.findViewById(R.id.tv_window_issue);
		popDel = (TextView)popView.findViewById(R.id.tv_window_del);
		popCancle = (TextView)popView.findViewById(R.id.tv_window_cancle);
		// a touch outside the menu area closes the popup
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() < popLayout.getLeft() || event.getX() > popLayout.getRight() || event.getY() < popLayout.getTop() || event.getY() > popLayout.getBottom()) {
					popupWindow.dismiss();
				}
				// Returning false lets the touch go on, so taps on the menu items still reach
				// their click listeners.
				return false;
			}
		});

		popRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				final SetInfoDialog dialog = new SetInfoDialog();
				dialog.setStrMsg(getString(R.string.dialog_set_remark));
				dialog.setOnOkListener(new SetInfoDialog.OnOkListener() {
					@Override
					public void ok() {
						// The text is read when OK is pressed and stored in remarkName before
						// requestSetRemark sends it.
						remarkName = dialog.getEdtText();
						requestSetRemark();
						dialog.dismiss();

					}
				});
				dialog.show(getFragmentManager(), null);
				// The dialog is prefilled with the name of the last row whose uid equals curId;
				// with no match it stays empty.
				String curName = "";
				for (int i = 0;i < infoList.size();i++)
				{
					if (curId.equals(infoList.get(i).getUid()))
					{
						curName = infoList.get(i).getUserName();
					}
				}
				dialog. setEdtText(curName);

			}
		});

		popCommAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The request uses isComment as it was when the menu opened, the same value that
				// chose this label.
				requestSetComment();
				popupWindow.dismiss();
			}
		});
		popIssueAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				requestSetPublic();
				popupWindow.dismiss();
			}
		});
		popDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Delete uses code 5 with Type 1 and the stored post id; the row is removed only
				// after the server answers code 0.
				connType = 5;
				HashMap<String ,String> listMap = new HashMap<String, String>();
				listMap.put("InformationId",curInfoId);
				listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
				listMap.put("Type", "1");
				netRequest = new NetRequestUtil(getActivity());
				netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
				netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=deleteInformation", listMap);
				popupWindow.dismiss();
			}
		});
		popCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				popupWindow.dismiss();
			}
		});
		// end popupWindow
		popupWindowUtil = new PopupWindowUtil(getActivity(), handler);
		popupWindowUtil.setChangeInterface(this);
		mPopuWindow = popupWindowUtil.createPopupWindow();
		currentCity = SharedUtil.getString(getActivity(), "currentCity", "");
		currentDistanct = SharedUtil.getString(getActivity(), "currentDistanct", "");
		tv_location_city.setText(currentCity);
		LogUtil.e(currentCity+"===="+currentDistanct);
		// A district value ending with the distanct string resource counts as no district before
		// cities are looked up.
		if (currentDistanct.endsWith(getResources().getString(
				R.string.distanct))) {
			currentDistanct = "";
		}
		city_lists = CityUtils.getCityList(getActivity(), currentCity,
				currentDistanct);
		// The loop stores as currentCityId the id of a city whose name equals currentCity. With
		// two same-named entries, ids A then B, and a stored id of B, it writes A, then B, and
		// stops. With a stored id of C it also ends on B, the last match.
		if(city_lists.size() > 0){
			popupWindowUtil.initPopupWindow(mPopuWindow, city_lists, currentCity);
			String chosenId = SharedUtil.getString(getActivity(), "currentCityId", "");
			for (int i = 0;i < city_lists.size();i++)
			{
				LogUtil.e(city_lists.get(i).getName()+"---"+city_lists.get(i).getId());
				if (city_lists.get(i).getName().equals(currentCity)){
					SharedUtil.putString(getActivity(), "currentCityId", city_lists.get(i).getId());
					if (city_lists.get(i).getId().equals(chosenId)) break;
				}
			}
		}

	}

	@Override
	protected void initValue() {
		// Only the business check runs here; the first feed page follows from its success.
		requesHasBusiData();

	}

	@Override
	protected void initEvent() {
		lv_discover.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode is compared by its enum name.
				String mode = refreshView.getCurrentMode().toString();
				if ("PULL_FROM_END".equals(mode)) {
					// page is raised before the request, and onResultFail lowers it again when a
					// page request fails.
					page++;
					requestDiscoverData();
				} else if ("PULL_FROM_START".equals(mode))
				{
					page = 1;
					// Clearing before the request keeps the reloaded first page from being
					// appended to old rows.
					if (infoList != null && infoList.size() > 0) {
						infoList.clear();
						adapter.notifyDataSetChanged();
					}
					requestDiscoverData();
				}
			}
		});

		lv_discover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {

				Intent intent = new Intent(getActivity(),InformationDetailActivity.class);
				intent.putExtra("from","detail");
				// positon counts the pull-to-refresh header as row 0, so one is subtracted to
				// index infoList.
				intent.putExtra("InformationId",infoList.get(positon -1).getInformationId());
				startActivity(intent);

			}
		});

		tv_location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Users of Type "1" cannot change city here. Others get the city popup when the
				// area has business, or the city search otherwise.
				if (!"1".equals(SharedUtil.getString(getActivity(), "Type", "")))
				{
					if (isBusiness)
					{
						popupWindowUtil.showPopupWindow(mPopuWindow, lv_discover,
								Gravity.CENTER);
					}else {
						Intent intent = new Intent(getActivity(), SearchCityActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		tv_msg_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentMsg = new Intent(getActivity(), MyMsgActivity.class);
				intentMsg.putExtra("from", "discover");
				startActivity(intentMsg);
				// The badge is hidden 500 ms later, after the message screen has been started.
				lv_discover.postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_msg_num.setVisibility(View.GONE);
					}
				},500);

			}
		});

	}

	/**
	 * Asks whether the stored city id has business: code 0 means yes, code 1 means no. The answer
	 * drives isBusiness and the first page load.
	 */
	private void requesHasBusiData(){
		connType = 0;
		HashMap<String ,String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=hasBusiness", listMap);
	}

	/**
	 * Requests the current page of posts for the stored city id and user; onResultSuccess appends
	 * the rows to infoList.
	 */
	private void requestDiscoverData(){
		connType = 1;
		HashMap<String ,String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		listMap.put("Page", page+"");
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=getInformation", listMap);
	}


	/**
	 * Sends remarkName as the new name for curId; on success every row of that uid takes the
	 * nickname the server returns.
	 */
	private void requestSetRemark(){
		connType = 2;
		HashMap<String ,String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		listMap.put("Name", remarkName);
		listMap.put("UserId", curId);
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=setRemark", listMap);
	}
	/**
	 * Sends Type 1 when isComment is 1 and Type 2 otherwise; onResultSuccess then flips isComment
	 * and the rows of curId.
	 */
	private void requestSetComment(){
		connType = 3;
		HashMap<String ,String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		if (isComment == 1)
		{
			listMap.put("Type", "1");
		}else {
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);
		LogUtil.e("requestSetComment",SharedUtil.getString(getActivity(), "currentCityId", "")+"  "+SharedUtil.getString(getActivity(), "Uid", "")+"  "+curId+"  "+isComment);
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=forbitComment", listMap);
	}
	/**
	 * Same scheme as requestSetComment, driven by isPublic and answered under code 4.
	 */
	private void requestSetPublic(){
		connType = 4;
		HashMap<String ,String> listMap = new HashMap<String, String>();
		listMap.put("AreaId", SharedUtil.getString(getActivity(), "currentCityId", ""));
		listMap.put("Uid", SharedUtil.getString(getActivity(), "Uid", ""));
		if (isPublic == 1)
		{
			listMap.put("Type", "1");
		}else {
			listMap.put("Type", "2");
		}
		listMap.put("UserId", curId);
		netRequest = new NetRequestUtil(getActivity());
		netRequest.setResultInterface(new TypedResult(DiscoverFragment.this, connType));
		netRequest.requestParams(HttpRequest.HttpMethod.POST, "https://api.service.example/admin.php?c=Api&a=forbitPublish", listMap);
	}


	/**
	 * Replaces connType, which onResultSuccess and onResultFail read to tell which request
	 * answered.
	 */
	@Override
	public void setConnType(int connType) {
		this.connType = connType;
	}

	@Override
	public void onResultSuccess(String result) {
		System.out.print(connType + "----All：" + result);
		LogUtil.e("onResultSuccess",connType + "----All：" + result);
		// A parse failure, a missing data object or a non-numeric message count throws inside this
		// try and is caught below, showing the error toast.
		Gson gson = new Gson();
		ReturnData returnData = null;
		try {
			returnData = gson.fromJson(result, ReturnData.class);
			if (returnData != null && returnData.getRetMsg() != null) {
				// Code 0 is success for every request type. Codes 3 and 4 log the user out, code 1
				// on the business check marks no business, and any other code shows the server
				// message.
				if (returnData.getRetCode() == 0) {
					if (connType == 0)
					{
						LogUtil.e("onResultSuccess","判断有无业务："+result);
						// Success on the business check resets paging and clears the list, then
						// asks for the first page 50 ms later on the list's message queue.
						isBusiness = true;
						page = 1;
						if (infoList != null && infoList.size() > 0) {
							infoList.clear();
							adapter.notifyDataSetChanged();
						}
						lv_discover.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestDiscoverData();
							}
						},50);
					}
					if (connType == 1)//我发现
					{
						LogUtil.e("onResultSuccess","发现（首页）："+result);
						// The user's own comment and publish permissions are saved to shared
						// preferences.
						SharedUtil.putInt(getActivity(), "CanComment", returnData.getData().getCanComment());
						SharedUtil.putInt(getActivity(), "CanPublish", returnData.getData().getCanPublish());
						msgNum = returnData.getData().getMsgNum();
						if (returnData.getData().getHasMessage() == 1){
							EventBus.getDefault().post(new UseClickEventBean(9));
						}
						// Rows are appended, never replaced, so a page-1 answer relies on the list
						// having been cleared beforehand.
						if (returnData.getData().getInfoList() != null && returnData.getData().getInfoList().size() > 0) {
							infoList.addAll(returnData.getData().getInfoList());
							for (int i =0;i < returnData.getData().getInfoList().size();i++)
							{
								infoMap.put(returnData.getData().getInfoList().get(i).getInformationId(),returnData.getData().getInfoList().get(i));
							}
						}
						LogUtil.e("info",new Gson().toJson(infoMap.get("1089")));
						adapter.notifyDataSetChanged();
						lv_discover.onRefreshComplete();
						allPage = returnData.getData().getPageInfo().getAllPage();
						// On the last page only pull-down stays on. With allPage 3, pages 1 and 2
						// keep BOTH and page 3 switches to PULL_FROM_START.
						if (page == allPage)
						{
							lv_discover.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							lv_discover.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// A count above zero shows the badge as the count followed by the
						// text_msg_num string.
						if (Integer.parseInt(returnData.getData().getMsgNum()) > 0){
							tv_msg_num.setText(returnData.getData().getMsgNum()+getString(R.string.text_msg_num));
							ll_msg_num.setVisibility(View.VISIBLE);
						}else {
							ll_msg_num.setVisibility(View.GONE);
						}
						// When the otherDev flag is set, the main activity is finished and
						// CancelLoginActivity opened; the return skips the visibility updates
						// below.
						if (SharedUtil.getBoolean(getActivity(), "otherDev", false)){
							MainActivity.mainActivity.finish();
							Intent intentCancel = new Intent(getActivity(),CancelLoginActivity.class);
							intentCancel.putExtra("from","MyReceiver");
							startActivity(intentCancel);
							return;
						}
					}else if (connType == 2)
					{
						LogUtil.e("onResultSuccess","设置备注："+result);
						MyUtils.toastMsg(getActivity(),returnData.getRetMsg());
						// Every row by the same uid is renamed, then an AuthorityEventBean of type
						// 3 tells other subscribers.
						for (int i = 0; i < infoList.size(); i++) {
							if (infoList.get(i).getUid().equals(curId)) {
								infoList.get(i).setUserName(returnData.getData().getNickname());
							}
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new AuthorityEventBean(curId,returnData.getData().getNickname(),3));

					}
					else if (connType == 3)
					{
						LogUtil.e("onResultSuccess","禁止/启用评论："+result);
						MyUtils.toastMsg(getActivity(),returnData.getRetMsg());
						for (int i = 0; i < infoList.size(); i++) {
							if (infoList.get(i).getUid().equals(curId)) {
								// Worked case: isComment 1 sent Type 1, so rows of curId get
								// isComment 0 and the field then becomes 0.
								if (isComment == 1)
								{
									infoList.get(i).setIsComment(0);
								}else {
									infoList.get(i).setIsComment(1);
								}

							}
						}
						adapter.notifyDataSetChanged();
						if (isComment == 1)
						{
							isComment = 0;
						}else if (isComment == 0)
						{
							isComment = 1;
						}
						// The event carries both current flags, with type 4.
						EventBus.getDefault().post(new AuthorityEventBean(curId,isComment,isPublic,4));
					}
					else if (connType == 4)
					{
						LogUtil.e("onResultSuccess","禁止/启用发帖："+result);
						MyUtils.toastMsg(getActivity(),returnData.getRetMsg());
						for (int i = 0; i < infoList.size(); i++) {
							if (infoList.get(i).getUid().equals(curId)) {
								if (isPublic == 1)
								{
									infoList.get(i).setIsPublish(0);
								}else {
									infoList.get(i).setIsPublish(1);
								}

							}
						}
						adapter.notifyDataSetChanged();
						if (isPublic == 1)
						{
							isPublic = 0;
						}else if (isPublic == 0)
						{
							isPublic = 1;
						}
						EventBus.getDefault().post(new AuthorityEventBean(curId,isComment,isPublic,4));
					}
					else if (connType == 5)
					{
						// Removes the rows whose post id equals curInfoId.
						for (int i = 0; i < infoList.size(); i++) {
							if (infoList.get(i).getInformationId().equals(curInfoId)) {
								infoList.remove(i);
								adapter.notifyDataSetChanged();
							}
						}
					}

				}else if(returnData.getRetCode() == 3)
				{
					// Codes 3 and 4 differ only in the toast. Both clear isLogin, reset both
					// permissions to 1, finish the main activity and open CancelLoginActivity.
					MyUtils.toastMsg(getActivity(),getString(R.string.toast_use_dongjie));
					SharedUtil.putBoolean(getActivity(), "isLogin", false);
					SharedUtil.putInt(getActivity(), "CanComment", 1);
					SharedUtil.putInt(getActivity(), "CanPublish", 1);
					Intent intent1 = new Intent(getActivity(), CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					startActivity(intent1);
				}else if(returnData.getRetCode() == 4)
				{
					MyUtils.toastMsg(getActivity(),getString(R.string.toast_use_null));
					SharedUtil.putBoolean(getActivity(), "isLogin", false);
					SharedUtil.putInt(getActivity(), "CanComment", 1);
					SharedUtil.putInt(getActivity(), "CanPublish", 1);
					Intent intent1 = new Intent(getActivity(), CancelLoginActivity.class);
					MainActivity.mainActivity.finish();
					startActivity(intent1);
				}

				else if (connType == 0 && returnData.getRetCode() == 1)
				{
					isBusiness = false;
				}
				else {
					MyUtils.toastMsg(getActivity(), returnData.getRetMsg());
				}
				// This block runs after every answer that parsed, whatever the request type, so
				// visibility always follows isBusiness.
				if (isBusiness){
					ll_discover_null.setVisibility(View.GONE);
					lv_discover.setVisibility(View.VISIBLE);
					EventBus.getDefault().post(new UseClickEventBean(12));
					// A feed answer that leaves the list empty shows the no-info empty state
					// instead of the list.
					if (connType == 1 && infoList != null && infoList.size() <= 0)
					{
						ll_discover_null.setVisibility(View.VISIBLE);
						tv_not.setText(getString(R.string.text_not_info));
						tv_not2.setVisibility(View.GONE);
						tv_not3.setVisibility(View.GONE);
						iv_not.setImageResource(R.drawable.icon_not_info);
						lv_discover.setVisibility(View.GONE);
					}
				}else {
					// Without business, only users of Type "2" get the not-joined state. The list
					// is hidden and emptied, the city label is blanked and given a back icon, and
					// the city name moves into the user name field.
					if ("2".equals(SharedUtil.getString(getActivity(), "Type", "")))
					{
						ll_discover_null.setVisibility(View.VISIBLE);
						tv_not.setText(getString(R.string.text_not_join));
						tv_not2.setVisibility(View.VISIBLE);
						tv_not3.setVisibility(View.VISIBLE);
						iv_not.setImageResource(R.drawable.icon_discover_null);
						lv_discover.setVisibility(View.GONE);
						infoList.clear();
						EventBus.getDefault().post(new UseClickEventBean(11));
						Drawable drawable= getResources().getDrawable(R.drawable.icon_back);
						// setCompoundDrawables needs bounds, taken here from the drawable's
						// minimum size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_location_city.setCompoundDrawables(drawable, null, null, null);
						tv_location_city.setText("");
						tv_cur_username.setText(currentCity);

					}
				}

			} else {
				MyUtils.toastMsg(getActivity(), "返回数据异常，请稍后再试");

			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(getActivity(), "返回数据异常，请稍后再试");
		}
	}

	@Override
	public void onResultFail(String result) {
		LogUtil.e("onResultFail","onResultFail:"+result);
		// Undoes the page++ from a pull-up so the same page is asked for next time; page 1 is
		// never lowered.
		if (connType == 1 && page > 1) {
			page--;
		}
		// Stops the refresh indicator on failure too, so the list does not stay in its refreshing
		// state.
		lv_discover.onRefreshComplete();
	}

	@Override
	public void onResultCancelled() {
		lv_discover.onRefreshComplete();
	}


	@Override
	public void changeCity(String city) {
		Intent intent = new Intent(getActivity(), SearchCityActivity.class);
		startActivity(intent);
	}

	/**
	 * Type 1 copies the attention count, comment count and attention state onto the matching post;
	 * any other type removes that post. Nothing happens while the list is empty.
	 */
	public void onEventMainThread(InfoEventBean event) {
		if (infoList != null && infoList.size() > 0) {
			if (event.getType() == 1) {
				for (int i = 0; i < infoList.size(); i++) {
					if (infoList.get(i).getInformationId().equals(event.getInfoId())) {
						infoList.get(i).setAttention(event.getAttentNum() + "");
						infoList.get(i).setComment(event.getCommNum() + "");
						infoList.get(i).setIsAttention(event.getIsAttent());
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				for (int i = 0; i < infoList.size(); i++) {
					if (infoList.get(i).getInformationId().equals(event.getInfoId())) {
						infoList.remove(i);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * Type 1 renames the rows of the uid. Types 2 and 5 copy the comment and publish flags to
	 * those rows and adopt them as the current isComment and isPublic. Other types, including the
	 * 3 and 4 this fragment posts, change nothing here.
	 */
	public void onEventMainThread(AuthorityEventBean event)
	{

		if (event != null && infoList != null ) {
			if (event.getType() == 1) {
				for (int i = 0; i < infoList.size(); i++) {
					if (infoList.get(i).getUid().equals(event.getUid())) {
						infoList.get(i).setUserName(event.getRemark());
					}
				}
				adapter.notifyDataSetChanged();
			} else if (event.getType() == 2 || event.getType() == 5){
				for (int i = 0; i < infoList.size(); i++) {
					if (infoList.get(i).getUid().equals(event.getUid())) {
						infoList.get(i).setIsComment(event.getIsComment());
						infoList.get(i).setIsPublish(event.getIsPublish());
					}
				}
				isComment = event.getIsComment();
				isPublic = event.getIsPublish();
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Receives row menu taps from InformationAdapter.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// "more" on another user's post: remark / comment / publish options
				case CommonUtils.CLICK_AVATOR:

					// Only users of Type "1" get the remark and permission menu; for others the
					// tap does nothing. msg.obj holds the user's uid, arg1 the publish flag and
					// arg2 the comment flag.
					if ("1".equals(SharedUtil.getString(getActivity(), "Type", "")))
					{
						popCommAbout.setVisibility(View.VISIBLE);
						popIssueAbout.setVisibility(View.VISIBLE);
						popRemark.setVisibility(View.VISIBLE);
						popDel.setVisibility(View.GONE);
						popupWindow.showAtLocation(lv_discover, Gravity.BOTTOM, 0, 0);
						curId = (String) msg.obj;
						isPublic = msg.arg1;
						isComment = msg.arg2;
						if(isPublic == 1)
						{
							// A flag of 1 picks the popu_public_not label and any other value
							// popu_public_yes; the comment label below follows the same rule.
							popIssueAbout.setText(getString(R.string.popu_public_not));
						}else {
							popIssueAbout.setText(getString(R.string.popu_public_yes));
						}
						if(isComment == 1)
						{
							popCommAbout.setText(getString(R.string.popu_comm_not));
						}else {
							popCommAbout.setText(getString(R.string.popu_comm_yes));
						}
					}
					break;

				// "more" on a post that can be deleted
				case CommonUtils.CLICK_MORE_DEL:

					// Delete menu: the three user options are hidden and msg.obj is taken as the
					// post id.
					popCommAbout.setVisibility(View.GONE);
					popIssueAbout.setVisibility(View.GONE);
					popRemark.setVisibility(View.GONE);
					popDel.setVisibility(View.VISIBLE);
					popupWindow.showAtLocation(lv_discover, Gravity.BOTTOM, 0, 0);
					curInfoId = (String) msg.obj;
					break;
			}
		}
	};

	public void onEventMainThread(UseClickEventBean event) {
		LogUtil.e("UseClickEventBean---"+event.getType()+"==="+new Gson().toJson(event));
		// Type 16 reloads from page 1, as a pull-down would.
		if (event.getType() == 16)
		{
			page = 1;
			if (infoList != null && infoList.size() > 0) {
				infoList.clear();
				adapter.notifyDataSetChanged();
			}
			requestDiscoverData();
		}
		if (event.getType() == 7)
		{
			// Type 7 refreshes the shown user name from shared preferences.
			tv_cur_username.setText(SharedUtil.getString(getActivity(), "Name", ""));
		}
		if (event.getType() == 21)
		{
			// This local msgNum hides the field of the same name. A stored "0", or no stored
			// value, skips the badge and count update.
			String msgNum = SharedUtil.getString(getActivity(), "msgNum", "0");
			if (!"0".equals(msgNum)){
				tv_msg_num.setText(msgNum + getString(R.string.text_msg_num));
				ll_msg_num.setVisibility(View.VISIBLE);
				try {
					// The event is turned back into JSON and read at data.nameValuePairs for fid,
					// a post id, and p_num, its new comment count. A missing key throws
					// JSONException, caught below with a toast.
					JSONObject valueObject = new JSONObject(new Gson().toJson(event)).getJSONObject("data").getJSONObject("nameValuePairs");
					LogUtil.e("====="+valueObject.getString("fid")+"---"+valueObject.getString("p_num"));
					// Only posts present in infoMap are updated; other fid values are ignored.
					InfoList  info = infoMap.get(valueObject.getString("fid"));
					if (info != null) {
						info.setComment(valueObject.getString("p_num"));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					LogUtil.toastMsg(getActivity(),"返回数据异常");
					LogUtil.e("--------------");
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops event delivery once the views injected in initView are gone.
		EventBus.getDefault().unregister(this);
	}
}
