/*
 * Checks that a located city fills TestActivity's district popup and that picking a district
 * updates the location button. A Robolectric shadow replaces Geocoder so any coordinate resolves
 * to Haidian in Beijing. A last known GPS fix and location permissions are set before the activity
 * starts. The test opens the popup, collects its visible radio buttons through a recursive walk,
 * picks one and checks the button text. It then checks that the change-city area opens
 * SearchCityActivity.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbetia.ulife.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** TestActivity：定位得到的城市（BaiduMapUtils）给出区县弹窗（CityUtils、PopupWindowUtil），选一个区县。 */
@RunWith(RobolectricTestRunner.class)
public class DistrictPopupTest extends ServerTestCase {

	/** 反地理编码：任何坐标都在北京市海淀区。 */
	@Implements(Geocoder.class)
	public static class HaidianGeocoder {
		/**
		 * Reporting the geocoder as present lets callers that check isPresent go on to reverse
		 * geocoding.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * The arguments are ignored. One Address with locality "北京市" and sub-locality "海淀区" is
		 * returned every time.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("北京市");
			a.setSubLocality("海淀区");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Depth-first walk that appends every RadioButton under v to into, in child order, and returns
	 * that same list.
	 */
	private static List<RadioButton> radios(View v, List<RadioButton> into) {
		if (v instanceof RadioButton) {
			into.add((RadioButton) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				radios(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	@Config(shadows = HaidianGeocoder.class)
	public void locatedCityFillsTheDistrictPopupAndAPickShowsOnTheButton() {
		// Permissions and a fresh last known GPS location are set before setup, so they are in
		// place when the activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		Button button = (Button) test.findViewById(R.id.locationBtn);
		// The button ends up showing "北京" although the geocoder returned "北京市".
		waitFor(() -> "北京".equals(button.getText().toString()));
		button.performClick();
		PopupWindow popup = shadowOf(test.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("北京", ((TextView) popup.getContentView().findViewById(R.id.txt_city)).getText().toString());
		List<String> names = new ArrayList<>();
		RadioButton haidian = null;
		// Only visible radios are counted. Finding both 东城区 and 北京市 shows the popup lists the
		// city's districts, not only the geocoded one.
		for (RadioButton rb : radios(popup.getContentView(), new ArrayList<RadioButton>())) {
			if (rb.getVisibility() == View.VISIBLE) {
				names.add(rb.getText().toString());
				if ("海淀区".contentEquals(rb.getText())) {
					haidian = rb;
				}
			}
		}
		assertTrue(names.toString(), names.contains("东城区") && names.contains("北京市"));
		// Picking a district puts its name on the button and closes the popup.
		haidian.performClick();
		waitFor(() -> "海淀区".equals(button.getText().toString()));
		assertFalse(popup.isShowing());

		button.performClick();
		// Reopening the popup and tapping its change-city area starts SearchCityActivity.
		shadowOf(test.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_change_cities).performClick();
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(SearchCityActivity.class.getName(), next.getComponent().getClassName());
	}
}
