/*
 * Keeps one ActivityManager for the whole process and sets up the shared image loader and push
 * service at startup. The image loader has to be initialised here, before any screen calls
 * displayImage.
 */
package com.jalbetia.ulife;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.jalbetia.ulife.util.ActivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存Activity栈，初始化图片加载和推送
 */
public class MyApplication extends Application {

    private ActivityManager activityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = new ActivityManager();
        // 图片加载框架，未初始化时displayImage会报错
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 极光推送
        JPushInterface.init(this);
    }

    /**
     * Returns the instance created in onCreate; it is null only before onCreate has run.
     */
    public ActivityManager getActivityManager() {
        return activityManager;
    }
}
