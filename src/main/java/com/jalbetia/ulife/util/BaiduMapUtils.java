/*
 * Finds the device's current city and district and posts them to the caller's handler.
 * startLocation first takes the newest last-known fix from GPS and network and reverse-geocodes it
 * at once; with none, it registers the shared listener on each enabled provider, and the first fix
 * unregisters it and geocodes. Geocoding runs on its own thread. isStarted, cleared by
 * stopLocation, is checked both in the listener and after the lookup, so a stopped search posts
 * nothing. Failure paths end in sendFail.
 */
package com.jalbetia.ulife.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具（系统 LocationManager + Geocoder）
 * 成功：handler 收到 what=41（CommonUtils.BAIDU_CITY_RETURN），obj 为 "城市,区县"，如 "杭州市,西湖区"
 * 失败：what=42（CommonUtils.BAIDU_CITY_RETURN_FAIL）
 */
public class BaiduMapUtils {

    private Activity activity;
    private Handler handler;
    private LocationManager locationManager;
    /**
     * Set by startLocation and cleared by stopLocation; results arriving while it is false are
     * dropped.
     */
    private boolean isStarted = false;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing first makes this a single fix: removeUpdates drops every registration of
            // this listener, on both providers.
            locationManager.removeUpdates(this);
            if (isStarted) {
                geocode(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public BaiduMapUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 开始定位：先用最近一次的位置，没有则请求一次 GPS / 网络定位
     */
    public void startLocation() {
        isStarted = true;
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Strict > keeps the GPS fix when both have the same time; e.g. GPS at 1000 and
                // network at 2000 picks the network fix.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                geocode(last);
                return;
            }
            boolean requested = false;
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // minTime and minDistance 0 ask for a fix as soon as possible; callbacks run
                    // on the main looper whatever thread called startLocation.
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    requested = true;
                }
            }
            // With no provider enabled no callback can come, so failure is reported now.
            if (!requested) {
                sendFail();
            }
        } catch (SecurityException e) {// 没有定位权限
            LogUtil.e("BaiduMapUtils", "定位失败：" + e.getMessage());
            sendFail();
        }
    }

    public void stopLocation() {
        // Cleared before removing updates so a geocode already running also sees the stop when it
        // finishes.
        isStarted = false;
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            LogUtil.e("BaiduMapUtils", e.getMessage());
        }
    }

    // 反地理编码（可能访问网络，放在子线程）
    private void geocode(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                String district = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> list = new Geocoder(activity, Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && list.size() > 0) {
                            Address address = list.get(0);
                            // City falls back from locality to admin area; district falls back
                            // from sub-locality to sub-admin area.
                            city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                            district = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("BaiduMapUtils", "反地理编码失败：" + e.getMessage());
                }
                // The lookup may be slow; if stopLocation ran meanwhile, nothing is posted, not
                // even a failure.
                if (!isStarted) {
                    return;
                }
                if (city == null || city.length() == 0) {
                    sendFail();
                } else {
                    // 调用方按 "," 取两段，区县缺失时用城市名补上
                    Message msg = handler.obtainMessage(CommonUtils.BAIDU_CITY_RETURN,
                            city + "," + (district == null || district.length() == 0 ? city : district));
                    // Handler.sendMessage may be called from this worker thread; the message is
                    // handled on the handler's own looper. E.g. locality 上海市 and sub-locality 崇明县
                    // give "上海市,崇明县".
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void sendFail() {
        handler.sendEmptyMessage(CommonUtils.BAIDU_CITY_RETURN_FAIL);
    }
}
