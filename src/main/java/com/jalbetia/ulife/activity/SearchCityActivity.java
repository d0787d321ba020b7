/*
 * Shows a city picker made of three parts: a pinyin-sorted list of all cities with a letter side
 * bar, a search box whose matches replace that list, and a current city found by location. In
 * initValue the city list is loaded on a background thread and sent to the main thread as handler
 * message 0, which fills sourceDateList behind the sorted adapter. Location results, location
 * failures and picks from the district popup also arrive through handler. Choosing a type "2" city
 * opens a popup of its districts. A direct list choice or a popup pick stores city, id and
 * district through SharedUtil, finishes MainActivity.mainActivity if it is set, and starts a new
 * MainActivity after 200 ms before finishing this screen.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.adapter.AllCityAdapter;
import com.jalbetia.ulife.adapter.SortAdapter;
import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.bean.SortModel;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.util.BaiduMapUtils;
import com.jalbetia.ulife.util.CharacterParser;
import com.jalbetia.ulife.util.CityUtils;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.MyUtils;
import com.jalbetia.ulife.util.PinyinComparator;
import com.jalbetia.ulife.util.PopupWindowUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市的页面
 * 
 */
public class SearchCityActivity extends BaseActivity {
	/**
	 * Shows the located city name or the location-failure text. A tap on it either retries
	 * location or returns to the main screen.
	 */
	@ViewInject(R.id.currentCityTv)
	private TextView currentCityTv;

	@ViewInject(R.id.searchEt)
	private EditText searchEt;

	@ViewInject(R.id.clearImageView)
	private ImageView clearImageView; // 清空搜索框框

	@ViewInject(R.id.cityLv)
	private ListView cityLv;

	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;

	@ViewInject(R.id.dialog)
	private TextView dialog;

	/**
	 * Search results list, shown only when the search text is non-empty and has matches.
	 */
	@ViewInject(R.id.resultLv)
	private ListView resultLv;

	/**
	 * Shown in place of resultLv when non-empty search text matches nothing.
	 */
	@ViewInject(R.id.noresultTv)
	private TextView noresultTv;

	private SQLiteDatabase db;
	private Cursor cursor;

	@ViewInject(R.id.parentLayout)
	private LinearLayout parentLayout;

	/**
	 * True from onResume until onStop, and true at start. It decides whether a type 13 event also
	 * opens CancelLoginActivity.
	 */
	private boolean isShow = true;

	private SortAdapter adapter;

	private ArrayList<String> city_lists;

	private AllCityAdapter allCityAdapter;
	/**
	 * Backing list of allCityAdapter. filterData refills it in place, so the adapter keeps seeing
	 * the same instance.
	 */
	private ArrayList<District> allCityResultList = new ArrayList<District>();

	private List<SortModel> allSourceDateList = new ArrayList<SortModel>();

	/**
	 * Every city from CityUtils.getAllCityList, appended once on the loader thread.
	 */
	private ArrayList<District> allCityList = new ArrayList<District>();

	/**
	 * 当前的城市名字
	 */
	private String currentCity = "";

	/**
	 * 当前的城市id
	 */
	private String currentCityId = "";

	/**
	 * 当前的城市区域distanct
	 */
	private String currentDistanct = "";

	/**
	 * 百度地图的类
	 */
	private BaiduMapUtils baiduMapUtils;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	private PopupWindow mPopuWindow;

	private PopupWindowUtil popupWindowUtil;

	/**
	 * Districts of the last tapped type "2" city. It is cleared and refilled on each such tap,
	 * then handed to the popup.
	 */
	private ArrayList<District> distactCityList = new ArrayList<District>();

	/**
	 * Backing list of the sorted adapter. It is filled only on the main thread, from handler
	 * message 0.
	 */
	private List<SortModel> sourceDateList = new ArrayList<SortModel>();

	private ArrayList<Integer> allCityResultTypeList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_searchcity);
	}

	@Override
	protected void initView() {
		// Injection must run first so the annotated view fields are non-null before any of the
		// calls below use them.
		ViewUtils.inject(this);
		initTitleView(getString(R.string.title_sel_city));
		setLeftBtn(1);
		// Registration lets onEventMainThread receive UseClickEventBean posts; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);

		// Location starts at once. Its outcome arrives on handler as BAIDU_CITY_RETURN or
		// BAIDU_CITY_RETURN_FAIL.
		baiduMapUtils = new BaiduMapUtils(activity, handler);
		baiduMapUtils.startLocation();
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);

		// Both adapters wrap the field lists directly, so changing those lists in place and
		// calling notifyDataSetChanged refreshes the views.
		adapter = new SortAdapter(SearchCityActivity.this, sourceDateList,
				R.layout.item_sort);

		allCityAdapter = new AllCityAdapter(SearchCityActivity.this,
				allCityResultList, R.layout.item_allcity);
		cityLv.setAdapter(adapter);

		resultLv.setAdapter(allCityAdapter);

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text hides the letter list and side bar, then shows either the result
				// list or the no-result text. Empty text, for example after the clear button,
				// restores the full list and the side bar.
				if ((s.toString() != null) && (!"".equals(s.toString()))) {
					allCityResultList.clear();
					allCityResultTypeList.clear();
					sideBar.setVisibility(View.GONE);
					resultLv.setVisibility(View.GONE);
					cityLv.setVisibility(View.GONE);
					// filterData fills allCityResultList synchronously, so its size can be checked
					// right after this call.
					filterData(s.toString());
					if (allCityResultList.size() <= 0) {
						noresultTv.setVisibility(View.VISIBLE);
						resultLv.setVisibility(View.GONE);
					} else {
						noresultTv.setVisibility(View.GONE);
						resultLv.setVisibility(View.VISIBLE);
						allCityAdapter.notifyDataSetChanged();
					}
				} else {
					sideBar.setVisibility(View.VISIBLE);
					resultLv.setVisibility(View.GONE);
					noresultTv.setVisibility(View.GONE);
					cityLv.setVisibility(View.VISIBLE);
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
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// The adapter receives the filter text before its rows are replaced.
		allCityAdapter.setDimString(filterStr);
		if (TextUtils.isEmpty(filterStr)) {
			allCityResultList = allCityList;
		} else {
			// The list is cleared and refilled instead of reassigned, so allCityAdapter keeps
			// holding the same list instance.
			allCityResultList.clear();
			allCityResultList.addAll(CityUtils.getSeachCityList(activity,
					filterStr));
		}
		allCityAdapter.notifyDataSetChanged();
	}

	/**
	 * Converts each District to a SortModel with the same name, id and type, plus a sort key taken
	 * from the pinyin of the name. If the pinyin has more than one character and its upper-cased
	 * first character is A–Z, the key is the whole pinyin upper-cased. Otherwise the key is "#".
	 * For example, pinyin "beijing" gives sortString "B" and key "BEIJING".
	 */
	private List<SortModel> filledData(ArrayList<District> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setId(date.get(i).getId());
			sortModel.setType(date.get(i).getType());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			String sortString = "";
			if (pinyin.length() > 1) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@Override
	protected void initValue() {
		// Loading runs off the main thread. Only the finished sorted list reaches the UI, through
		// message 0, because sourceDateList backs a live adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				allCityList.addAll(CityUtils.getAllCityList(activity));
				List<SortModel> sortList = filledData(allCityList);
				// filledData runs twice and builds two separate SortModel lists. Only sortList is
				// sorted and sent to handler.
				allSourceDateList.addAll(filledData(allCityList));
				Collections.sort(sortList, pinyinComparator);
				handler.obtainMessage(0, sortList).sendToTarget();
			}
		}).start();

		// The popup helper receives this handler. The POP_CITY_RETURN case below expects a
		// District in msg.obj.
		popupWindowUtil = new PopupWindowUtil(activity, handler);
		mPopuWindow = popupWindowUtil.createPopupWindow();
		popupWindowUtil.setIsVisiable(false);
	}

	@Override
	protected void initEvent() {
		currentCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty currentCity means location has not succeeded, since the failure case
				// clears it. In that case location restarts with a fresh helper instead of leaving
				// the screen.
				if (TextUtils.isEmpty(currentCity)) {
					MyUtils.toastMsg(SearchCityActivity.this,
							getString(R.string.locationAgin));
					baiduMapUtils.stopLocation();
					baiduMapUtils = new BaiduMapUtils(activity, handler);
					baiduMapUtils.startLocation();
				} else {
					// The old main screen is finished first. A new one starts 200 ms later, and
					// then this screen finishes. Every city choice ends with this same sequence.
					if (MainActivity.mainActivity != null) {
						MainActivity.mainActivity.finish();
					}
					cityLv.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(SearchCityActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, 200);

				}
			}
		});

		// 右侧字母索引触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					cityLv.setSelection(position);
				}
			}
		});

		clearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with an empty string, which brings back
				// the full list.
				searchEt.setText("");
			}
		});

		resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.e(allCityResultList.get(position).getName());
				// Only the part of the result name before the first comma is used as the city
				// name.
				String[] str = allCityResultList.get(position).getName()
						.split(",");

				// Type "2" rows open a district popup instead of selecting the city directly.
				if (allCityResultList.get(position).getType().equals("2")) {

					if (distactCityList.size() > 0) {
						distactCityList.clear();
					}
					distactCityList
							.addAll(CityUtils
									.getCityList(activity,
											str[0]));
					for (int i = 0; i < distactCityList.size(); i++) {
						LogUtil.e("打印", "第" + (i + 1) + "个："
								+ distactCityList.get(i).toString());
					}

					// 这几个城市id去掉最后两个区域
					if (distactCityList.size() > 0) {
						// When the first district's id is one of these four, the last two
						// districts are dropped. The two removals rely on the list holding at
						// least two entries.
						if (distactCityList.get(0).getId().equals("52")
								|| distactCityList.get(0).getId().equals("343")
								|| distactCityList.get(0).getId().equals("394")
								|| distactCityList.get(0).getId().equals("321")) {
							distactCityList.remove(distactCityList.size() - 1);
							distactCityList.remove(distactCityList.size() - 1);
						}
					}

					// An empty district list skips initPopupWindow, but the popup is still shown.
					popupWindowUtil.setIsVisiable(false);
					if (distactCityList.size() > 0) {
						popupWindowUtil.initPopupWindow(mPopuWindow,
								distactCityList, str[0]);
					}

					popupWindowUtil.showPopupWindow(mPopuWindow, parentLayout,
							Gravity.CENTER);
				} else {
					// A direct choice stores the city, its id and an empty district under the
					// currentCity, currentCityId and currentDistanct keys, then returns to the
					// main screen.
					currentCity = str[0];
					currentCityId = allCityResultList.get(position).getId();
					currentDistanct = "";
					SharedUtil.putString(SearchCityActivity.this,
							"currentCity", currentCity);
					SharedUtil.putString(SearchCityActivity.this, "currentCityId", currentCityId);
					SharedUtil.putString(SearchCityActivity.this,
							"currentDistanct", currentDistanct);
					if (MainActivity.mainActivity != null) {
						MainActivity.mainActivity.finish();
					}
					cityLv.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(SearchCityActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, 200);
				}
				LogUtil.e(currentCity + "...allCityResultList..."
						+ currentCityId);

				Intent intent = new Intent();

			}
		});

		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is cleared on every tap, so a tap on a non-type "2" row also leaves it
				// empty.
				if (distactCityList.size() > 0) {
					distactCityList.clear();
				}

				LogUtil.e(sourceDateList.get(position).getName() + "----"
						+ sourceDateList.get(position).getId() + "----"
						+ sourceDateList.get(position).getType());
				// Same branching as the result list, except rows come from sourceDateList and the
				// full name is used as the city name.
				if (sourceDateList.get(position).getType().equals("2")) {
					distactCityList
							.addAll(CityUtils
									.getCityList(activity,
											sourceDateList.get(position)
													.getName()));

					// 这几个城市id去掉最后两个区域
					if (distactCityList.size() > 0) {
						if (distactCityList.get(0).getId().equals("52")
								|| distactCityList.get(0).getId().equals("343")
								|| distactCityList.get(0).getId().equals("394")
								|| distactCityList.get(0).getId().equals("321")) {
							distactCityList.remove(distactCityList.size() - 1);
							distactCityList.remove(distactCityList.size() - 1);
						}
					}

					popupWindowUtil.setIsVisiable(false);
					if (distactCityList.size() > 0) {
						popupWindowUtil.initPopupWindow(mPopuWindow,
								distactCityList, sourceDateList.get(position).getName());
					}

					popupWindowUtil.showPopupWindow(mPopuWindow, parentLayout,
							Gravity.CENTER);
				} else {
					currentCity = sourceDateList.get(position).getName();
					currentCityId = sourceDateList.get(position).getId();
					currentDistanct = "";
					SharedUtil.putString(SearchCityActivity.this,
							"currentCity", currentCity);
					SharedUtil.putString(SearchCityActivity.this, "currentCityId", currentCityId);
					SharedUtil.putString(SearchCityActivity.this,
							"currentDistanct", currentDistanct);
					if (MainActivity.mainActivity != null) {
						MainActivity.mainActivity.finish();
					}
					cityLv.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(SearchCityActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, 200);
				}

				LogUtil.e(currentCity + "......" + currentCityId);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. Every event still goes on to super, so views receive the
		// touch as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View view = getCurrentFocus();
			// Hides the keyboard when an EditText has focus and the press lands outside it. For
			// example, with the EditText at x 0..600 and y 100..200, a touch at y 400 hides the
			// keyboard.
			if (isHideInput(view, ev)) {
				HideSoftInput(view.getWindowToken());
			}
			LogUtil.e("dispatchTouchEvent", "jinlaile1");
		}
		LogUtil.e("dispatchTouchEvent", "jinlaile2");
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据View的坐标来判断触摸点是否在这个View的内部，来判断用户是否想要操作这个View
	 * 
	 * @param v
	 * @param ev
	 *            触摸点坐标
	 * @return boolean
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean ret = false;
		// Returns true only for a focused EditText. Any other focused view, or none, gives false.
		if ((v != null) && (v instanceof EditText)) {
			// 获得当前得到焦点的View的组件
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0]; // 得到x轴的坐标
			int top = l[1]; // 得到y轴的坐标
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside.
			if ((ev.getX() > left) && (ev.getX() < right)
					&& (ev.getY() > top) && (ev.getY() < bottom)) {
				// 根据坐标判断是否想要操作EditView此处
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 * @param token
	 */
	private void HideSoftInput(IBinder token) {
		// A null token is ignored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 carries the sorted list from initValue. Appending it here keeps
				// changes to the adapter's list on the main thread.
				sourceDateList.addAll((List<SortModel>) msg.obj);
				adapter.notifyDataSetChanged();
				if ((activity == null) || activity.isFinishing()) {
					return;
				}

				break;

			case CommonUtils.BAIDU_CITY_RETURN:
				// msg.obj is a "city,district" string, and it needs a comma and a non-empty city
				// part. The last character of the city part is removed. For example, "ABC,XYZ"
				// gives currentCity "AB" and currentDistanct "XYZ".
				String[] str = ((String) msg.obj).split(",");
				currentCity = str[0].substring(0, str[0].length() - 1);
				currentDistanct = str[1];
				currentCityTv.setText(currentCity);
				baiduMapUtils.stopLocation();

				// A district that ends with the R.string.distanct text is stored as empty.
				if (currentDistanct.endsWith(getResources().getString(
						R.string.distanct))) {
					currentDistanct = "";
				}

				// Only city and district are stored here. currentCityId keeps its previous value.
				SharedUtil.putString(SearchCityActivity.this, "currentCity",
						currentCity);
				SharedUtil.putString(SearchCityActivity.this,
						"currentDistanct", currentDistanct);

				MyUtils.toastMsg(SearchCityActivity.this,
						getString(R.string.locationSuc));
				break;

			case CommonUtils.BAIDU_CITY_RETURN_FAIL:
				// Clearing currentCity makes the next tap on currentCityTv retry location.
				currentCity = "";
				currentDistanct = "";
				currentCityTv.setText(getString(R.string.locationFail));
				break;

			case CommonUtils.POP_CITY_RETURN:

				// A District picked from the popup is stored like a direct choice, with an empty
				// district, and the main screen is restarted.
				District distanct = (District) msg.obj;
				currentCity = distanct.getName();
				currentCityId = distanct.getId();
				currentDistanct = "";
				LogUtil.e(currentCity + "====" + currentCityId);
				SharedUtil.putString(SearchCityActivity.this, "currentCity",
						currentCity);
				SharedUtil.putString(SearchCityActivity.this, "currentCityId", currentCityId);
				SharedUtil.putString(SearchCityActivity.this,
						"currentDistanct", currentDistanct);

				if (MainActivity.mainActivity != null) {
					MainActivity.mainActivity.finish();
				}
				cityLv.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(SearchCityActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 200);

				break;
			default:
				break;

			}
		};
	};

	/**
	 * EventBus calls this on the main thread. Event type 13 always closes this screen, and
	 * CancelLoginActivity opens only while isShow is true.
	 */
	public void onEventMainThread(UseClickEventBean event) {
		if ((event.getType() == 13)) {
			finish();
			if (isShow) {
				Intent intentCancel = new Intent(SearchCityActivity.this,
						CancelLoginActivity.class);
				intentCancel.putExtra("from", "MyReceiver");
				startActivity(intentCancel);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in initView. Location stops together with the
		// screen.
		EventBus.getDefault().unregister(this);
		baiduMapUtils.stopLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once the screen leaves the foreground, a type 13 event only closes it.
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in the foreground, a type 13 event opens CancelLoginActivity again.
		isShow = true;
	}
}
