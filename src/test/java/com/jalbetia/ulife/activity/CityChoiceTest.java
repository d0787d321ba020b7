/*
 * Covers choosing an area from the feed's district popup and from the city search page, with a
 * Robolectric shadow of Geocoder that resolves any location to one fixed place. The first test
 * holds the feed request to see the list emptied between choosing a district and the new reply.
 * The second gives LocationManager a last-known GPS fix, then checks the located city, the
 * pinyin-sorted list with its letter index, a city popup and a search. It ends by checking that
 * the MainActivity opened from the search shows the chosen area's post.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.bean.SortModel;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * 选区域：发现页的区县弹窗，和选城市页（定位、按拼音排的 A–Z 列表与字母索引、搜索）；选好后发现页显示那个区域。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityChoiceTest.CityGeocoder.class)
public class CityChoiceTest extends FeedTestCase {

	/** 反地理编码：把任何位置说成上海市崇明县（名字不以“区”结尾，定位会记下它）。 */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present so the lookup is attempted.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Coordinates and max are ignored: one address, with city 上海市 and sub-locality 崇明县.
			Address a = new Address(Locale.CHINA);
			a.setLocality("上海市");
			a.setSubLocality("崇明县");
			return Collections.singletonList(a);
		}
	}

	@Test
	public void districtFromTheFeedPopup() {
		// Makes the area served and gives it one post, so choosing it has something to show.
		server.store.servedAreas.add("503");
		server.store.addPost(user().Uid, "503", FaceStrUtils.encode("海淀"), Collections.<String>emptyList());
		loginAs(Store.USER_PHONE);
		MainActivity main = open(MainActivity.class);
		ListView lv = list(main, R.id.lv_discover);
		waitRows(lv, 1);

		main.findViewById(R.id.tv_location_city).performClick();
		// Finds the district button by its label anywhere in the popup's view tree.
		RadioButton haidian = findRadio(popup().getContentView(), "海淀区");
		CountDownLatch feed = new CountDownLatch(1);
		// Holds the feed request until feed is counted down, so the state between the district
		// change and its reply can be checked.
		hold("getInformation", feed);
		haidian.performClick();
		waitFor(() -> rows(lv) == 0); // 有业务的回复清空了列表，新区域的信息还没到
		// The ListView has already been told that the list is empty.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		// Releases the held request.
		feed.countDown();
		waitFor(() -> rows(lv) == 1 && "海淀".equals(((TextView) row(lv, 0).findViewById(R.id.tv_info_content)).getText().toString()));
		// The chosen district's id is stored and its name shown.
		assertEquals("503", SharedUtil.getString(context, "currentCityId", ""));
		assertEquals("海淀区", ((TextView) main.findViewById(R.id.tv_location_city)).getText().toString());
	}

	@Test
	public void cityFromLocationListAndSearch() {
		// 北京的朝阳区和长春的朝阳区同名：选北京的那个，发现页要显示北京朝阳区的信息
		server.store.servedAreas.add("502");
		server.store.servedAreas.add("1200");
		server.store.addPost(user().Uid, "502", FaceStrUtils.encode("北京朝阳"), Collections.<String>emptyList());
		server.store.addPost(user().Uid, "1200", FaceStrUtils.encode("长春朝阳"), Collections.<String>emptyList());
		loginAs(Store.USER_PHONE);

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A GPS fix with the current time is set as last known, so getLastKnownLocation finds it
		// without waiting for updates.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		TextView located = search.findViewById(R.id.currentCityTv);
		// The page is expected to show 上海, not the geocoder's 上海市.
		waitFor(() -> "上海".equals(located.getText().toString()));
		assertEquals(search.getString(R.string.locationSuc), ShadowToast.getTextOfLatestToast());
		// The located district is stored under currentDistanct.
		assertEquals("崇明县", SharedUtil.getString(context, "currentDistanct", ""));

		// A–Z：按拼音排好，字母索引跳到该字母的第一个城市
		ListView cities = search.findViewById(R.id.cityLv);
		// Waits until the list is filled and sorted; an unsorted pass keeps waiting.
		waitFor(() -> cities.getAdapter().getCount() > 0 && sorted(cities));
		SideBar bar = search.findViewById(R.id.sidrbar);
		int s = java.util.Arrays.asList(SideBar.letters).indexOf("S");
		// Aims at the middle of the S slot: with 27 letters on a 540 px bar each slot is 20 px, so
		// index 2 would give y = 2.5 × 20 = 50.
		float y = (s + 0.5f) * bar.getHeight() / SideBar.letters.length;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
		// Takes the selected row if the list reports one, else the first visible row.
		int first = cities.getSelectedItemPosition() >= 0 ? cities.getSelectedItemPosition() : cities.getFirstVisiblePosition();
		assertTrue(((SortModel) cities.getAdapter().getItem(first)).getSortLetters().startsWith("S"));
		// Together with the line above, this proves it is the first S city, as the row before
		// sorts below S.
		assertTrue(((SortModel) cities.getAdapter().getItem(first - 1)).getSortLetters().compareTo("S") < 0);
		// 每个字母的第一个城市上显示这个字母
		assertEquals("S", text(row(cities, first), R.id.catalog));
		assertEquals(View.VISIBLE, row(cities, first).findViewById(R.id.catalog).getVisibility());
		// Only the first city of a letter shows the catalog letter; the next row hides it.
		assertEquals(View.GONE, row(cities, first + 1).findViewById(R.id.catalog).getVisibility());

		// 一个地级市：弹出它的区县，标题是这个城市
		int beijing = -1;
		// Keeps the last row named 北京.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("北京".equals(((SortModel) cities.getAdapter().getItem(i)).getName())) {
				beijing = i;
			}
		}
		// Item click with no view; position and id are the same index.
		cities.performItemClick(null, beijing, beijing);
		assertEquals("北京", ((TextView) popup().getContentView().findViewById(R.id.txt_city)).getText().toString());
		popup().dismiss();

		// 搜索
		EditText box = search.findViewById(R.id.searchEt);
		// A search with no match shows the no-result view.
		box.setText("没有这个地方");
		assertEquals(View.VISIBLE, search.findViewById(R.id.noresultTv).getVisibility());
		box.setText("朝阳");
		ListView results = search.findViewById(R.id.resultLv);
		assertEquals(2, results.getAdapter().getCount());
		// Two districts share the name 朝阳; the one whose name contains 北京 is chosen.
		int pick = ((District) results.getAdapter().getItem(0)).getName().contains("北京") ? 0 : 1;
		results.performItemClick(null, pick, pick);
		Intent next = nextStarted(search);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", SharedUtil.getString(context, "currentDistanct", null)); // 定位到的区县不属于选的城市

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView lv = list(main, R.id.lv_discover);
		waitFor(() -> rows(lv) == 1);
		assertEquals("北京朝阳", ((TextView) row(lv, 0).findViewById(R.id.tv_info_content)).getText().toString());
		// The feed label shows the chosen district name.
		assertEquals("朝阳区", ((TextView) main.findViewById(R.id.tv_location_city)).getText().toString());
	}

	/** 列表按拼音（SortLetters）排好了；后台线程排好后才交给主线程放进列表。 */
	static boolean sorted(ListView cities) {
		// Each adjacent pair must be in non-decreasing order: A, B, B passes and C, B fails; an
		// empty or single-row list counts as sorted.
		for (int i = 1; i < cities.getAdapter().getCount(); i++) {
			String a = ((SortModel) cities.getAdapter().getItem(i - 1)).getSortLetters();
			if (a.compareTo(((SortModel) cities.getAdapter().getItem(i)).getSortLetters()) > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Depth-first in child order; returns the first RadioButton with exactly this text, or null.
	 */
	private static RadioButton findRadio(View v, String text) {
		if (v instanceof RadioButton && text.equals(((RadioButton) v).getText().toString())) {
			return (RadioButton) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RadioButton r = findRadio(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
