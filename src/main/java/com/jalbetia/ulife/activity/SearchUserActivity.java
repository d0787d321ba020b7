/*
 * Lets the user search other users by name and hand the chosen user back to the screen that opened
 * it. A non-empty trimmed keyword from the search button triggers a POST of that keyword and the
 * stored Uid. NetRequestUtil then calls back into onResultSuccess, which parses the reply with
 * Gson, refills mDatas in place and refreshes the list through the adapter that shares it. Tapping
 * a row returns that user's id and name with result code 119 and closes the screen. The activity
 * registers with EventBus in initView and unregisters in onDestroy, so a type-13 event can close
 * it.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.adapter.SearchUserAdapter;
import com.jalbetia.ulife.bean.ReturnData;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：搜索绑定联办人昵称界面
 */

public class SearchUserActivity extends BaseActivity implements
		ResultInterface {

	@ViewInject(R.id.edt_name)
	private EditText edt_name;

	@ViewInject(R.id.btn_name_search)
	private Button btn_name_search;
	@ViewInject(R.id.iv_del_searchkey)
	private ImageView iv_del_searchkey;

	@ViewInject(R.id.lv_name)
	private ListView lv_name;
	
	/**
	 * True between onResume and onStop, so the event handler opens CancelLoginActivity only while
	 * this screen is visible.
	 */
	private boolean isShow = true;
	private NetRequestUtil netRequest;
	private SearchUserAdapter adapter;

	/**
	 * The adapter holds this same list, so it must be changed in place with clear and addAll,
	 * never reassigned, or the list view would stop tracking it.
	 */
	private ArrayList<UserList> mDatas = new ArrayList<UserList>();

	/**
	 * Holds the trimmed keyword of the latest search that passed the empty check.
	 */
	public String nameKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_search_user);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		initTitleView(getString(R.string.title_sel_user));
		setLeftBtn(1);
		// Needed for onEventMainThread to receive events; paired with the unregister call in
		// onDestroy.
		EventBus.getDefault().register(this);
		adapter = new SearchUserAdapter(SearchUserActivity.this, mDatas,
				R.layout.item_search_name);
		lv_name.setAdapter(adapter);
	}

	@Override
	protected void initValue() {
	}

	/**
	 * 请求昵称数据
	 */
	private void requestNameData() {
		HashMap<String, String> listMap = new HashMap<String, String>();
		listMap.put("Name", edt_name.getText().toString().trim());
		listMap.put("Uid",
				SharedUtil.getString(SearchUserActivity.this, "Uid", ""));
		// A new NetRequestUtil is made per search with this activity as callback, so the reply
		// arrives in onResultSuccess.
		netRequest = new NetRequestUtil(SearchUserActivity.this);
		netRequest.setResultInterface(this);
		netRequest.requestParams(HttpRequest.HttpMethod.POST,
				"https://api.example/admin.php?c=Api&a=searchUser",
				listMap);
	}

	@Override
	protected void initEvent() {

		btn_name_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Whitespace-only input such as "  " trims to empty, so a toast is shown and no
				// request is sent.
				if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
					MyUtils.toastMsg(SearchUserActivity.this,
							getString(R.string.toast_search_null));
					return;
				}
				nameKey = edt_name.getText().toString().trim();
				requestNameData();
			}
		});

		iv_del_searchkey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_name.setText("");
			}
		});

		edt_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any character, spaces included, shows the clear icon; clearing the field fires
				// this again and hides it.
				if (s.toString().length() > 0) {
					iv_del_searchkey.setVisibility(View.VISIBLE);
				} else {
					iv_del_searchkey.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 选择联办人
		lv_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent data = new Intent();
				// Position indexes mDatas directly because the adapter displays that same list.
				data.putExtra("cooperUserId", mDatas.get(position).getUserId());
				data.putExtra("cooperUser", mDatas.get(position).getUserName());
				// The caller must check for result code 119 to read the cooperUserId and
				// cooperUser extras.
				setResult(119, data);
				finish();

			}
		});

	}

	@Override
	public void onResultSuccess(String result) {
		LogUtil.e("onResultSuccess", "搜索用户：" + result);
		Gson mGson = new Gson();
		try {
			ReturnData returnData = mGson.fromJson(result, ReturnData.class);
			// A reply without retMsg counts as malformed even when its code is 0.
			if (returnData != null && returnData.getRetMsg() != null) {
				if (returnData.getRetCode() == 0) {
					// Old results are dropped first, so a reply with zero users empties the list
					// and shows the not-found toast; a nonzero retCode leaves the previous results
					// on screen.
					if (mDatas.size() > 0) {
						mDatas.clear();
					}
					if (returnData.getData().getUserList().size() > 0) {
						mDatas.addAll(returnData.getData().getUserList());
					} else {
						MyUtils.toastMsg(SearchUserActivity.this,
								getString(R.string.toast_search_not));
					}
					adapter.notifyDataSetChanged();
				} else {
					MyUtils.toastMsg(SearchUserActivity.this,
							getString(R.string.toast_search_not));
				}
			} else {
				MyUtils.toastMsg(SearchUserActivity.this, "返回数据异常，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyUtils.toastMsg(SearchUserActivity.this, "返回数据异常，请稍后再试");
		}
	}

	/**
	 * A failed or cancelled request shows nothing and keeps the current list.
	 */
	@Override
	public void onResultFail(String result) {

	}

	@Override
	public void onResultCancelled() {

	}

	public void onEventMainThread(UseClickEventBean event) {
		// finish does not stop the activity at once, so isShow still reflects whether the screen
		// was visible when the event arrived.
		if (event.getType() == 13) {
			finish();
			if(isShow){
				Intent intentCancel = new Intent(SearchUserActivity.this, CancelLoginActivity.class);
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
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
}
