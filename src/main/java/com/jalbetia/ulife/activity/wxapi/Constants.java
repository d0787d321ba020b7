/*
 * Supplies the WeChat app id. It is read from a string resource through any Context instead of
 * being stored as a Java constant.
 */
package com.jalbetia.ulife.activity.wxapi;

import android.content.Context;

import com.jalbetia.ulife.activity.R;

/**
 * 微信开放平台配置
 */
public class Constants {

    /**
     * 微信 APP_ID（字符串资源 text_pay_wx_app_id）
     */
    public static String getAppid(Context context) {
        return context.getString(R.string.text_pay_wx_app_id);
    }
}
