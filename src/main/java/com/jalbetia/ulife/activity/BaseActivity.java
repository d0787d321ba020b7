/*
 * Base screen that subclasses extend: onCreate hides the title bar, fetches the shared network
 * request helper, registers the activity with the application's activity manager, then runs the
 * four abstract setup hooks in a fixed order. onResume and onPause forward to the JPush and Umeng
 * SDKs, and onDestroy unregisters the activity from the manager. initTitleView binds the shared
 * title bar views, and setLeftBtn relies on it having run first.
 */
package com.jalbetia.ulife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalbetia.ulife.MyApplication;
import com.jalbetia.ulife.R;
import com.jalbetia.ulife.util.NetRequestRequestUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述:所有android 的Activity 都继承此Activity
 */
public abstract class BaseActivity extends FragmentActivity{
    public Activity activity;
    public TextView toptitleTv;
    public ImageView rightTv;
    public ImageView returnIv;

    public MyApplication application;

    //网络请求工具类
    public NetRequestRequestUtil requestUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉activity标题条
        super.onCreate(savedInstanceState);
        activity = this;
        requestUtil = NetRequestRequestUtil.getInstance();
        application = (MyApplication) this.getApplication();
        // Paired with popActivity in onDestroy.
        application.getActivityManager().pushActivity(this);
        // Order matters: the layout is set before initView looks up views, and values are filled
        // before initEvent attaches listeners.
        setContentView();
        initView();
        initValue();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        //友盟
	    MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //推送
        JPushInterface.onPause(this);
        //友盟
	    MobclickAgent.onPause(this);
    }
    protected abstract void setContentView();

    protected abstract void initView();

    protected abstract void initValue();

    protected abstract void initEvent();

    /**
     * The current layout must contain returnIv, toptitleTv and rightTv, or toptitleTv is null and
     * setText throws.
     */
    public void initTitleView(String title){
        returnIv = (ImageView) this.findViewById(R.id.returnIv);
        toptitleTv = (TextView) this.findViewById(R.id.toptitleTv);
        rightTv = (ImageView) this.findViewById(R.id.rightTv);
        toptitleTv.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getActivityManager().popActivity(this);
    }


    /**
     * Call only after initTitleView, which assigns returnIv. Only type 1 finishes the activity;
     * any other value installs a listener that does nothing.
     */
    public void setLeftBtn(final int type) {
        returnIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type == 1){
                    activity.finish();
                }
            }
        });
    }
}
