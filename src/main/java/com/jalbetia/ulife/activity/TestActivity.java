/*
 * Test screen that starts location lookup on load and shows the located city on a button. Once a
 * result arrives it builds a district popup for that city, and the popup's choice replaces the
 * button text. A field-initialized Handler receives both the location result and the popup
 * selection. Because field initializers run before onCreate, the handler already exists when
 * initValue passes it to the location and popup helpers.
 */
package com.jalbetia.ulife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.interfaces.ChangeInterface;
import com.jalbetia.ulife.util.BaiduMapUtils;
import com.jalbetia.ulife.util.CityUtils;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.PopupWindowUtil;

import java.util.ArrayList;

public class TestActivity extends BaseActivity implements ChangeInterface{

    @ViewInject(R.id.locationBtn)
    private Button locationBtn;
    @ViewInject(R.id.parentLayout)
    private LinearLayout parentLayout;

    private PopupWindow mPopuWindow;

    private PopupWindowUtil popupWindowUtil;
    private BaiduMapUtils baiduMapUtils;

    private String currentCity = "";
    private String currentDistanct = "";

    private ArrayList<District> city_lists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.test_activity);
    }

    @Override
    protected void initView() {
        // Fills locationBtn and parentLayout; initEvent relies on them being injected first.
        ViewUtils.inject(activity);
    }

    @Override
    protected void initValue() {
        // Both helpers report back through the handler below. The popup is created here but only
        // filled once a location arrives.
        popupWindowUtil = new PopupWindowUtil(activity,handler);
        baiduMapUtils = new BaiduMapUtils(activity, handler);
        baiduMapUtils.startLocation();
        popupWindowUtil.setChangeInterface(this);
        mPopuWindow = popupWindowUtil.createPopupWindow();
    }

    @Override
    protected void initEvent() {
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first location result, this shows the popup as createPopupWindow
                // built it, with no district list.
                popupWindowUtil.showPopupWindow(mPopuWindow, parentLayout, Gravity.CENTER);
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 定位结果
                case CommonUtils.BAIDU_CITY_RETURN:
                    // The location helper is expected to send at least two comma-separated parts.
                    // The city has its last character cut off, e.g. "AB,C" gives city "A" and
                    // district "C".
                    String[] city = ((String)msg.obj).split(",");
                    currentCity = city[0].substring(0,city[0].length()-1);
                    currentDistanct = city[1];
                    locationBtn.setText(currentCity);
                    // Location stops after the first result, so this branch runs once per
                    // initValue.
                    baiduMapUtils.stopLocation();
                    // A district ending in the R.string.distanct suffix is cleared, and the lookup
                    // then uses the city alone.
                    if(currentDistanct.endsWith(getResources().getString(R.string.distanct))){
                        currentDistanct = "";
                    }
                    city_lists = CityUtils.getCityList(activity, currentCity,currentDistanct);
                    for (int i = 0; i < city_lists.size(); i++){
                        LogUtil.e(city_lists.get(i).getName() + "---" + city_lists.get(i).getId());
                    }
                    // An empty lookup leaves the popup unfilled, and the button keeps showing the
                    // city.
                    if(city_lists.size() > 0){
                        popupWindowUtil.initPopupWindow(mPopuWindow,city_lists,currentCity);
                    }
                    break;

                // 选中区县
                case CommonUtils.POP_CITY_RETURN:
                    // A district chosen in the popup replaces the button text; the id is only
                    // logged.
                    District district = (District) msg.obj;
                    locationBtn.setText(district.getName());
                    LogUtil.e(district.getName() + "====" + district.getId());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void changeCity(String difStr) {
        // Called through ChangeInterface from the popup helper; opens city search without passing
        // any data.
        Intent intent = new Intent(activity,SearchCityActivity.class);
        startActivity(intent);
    }
}
