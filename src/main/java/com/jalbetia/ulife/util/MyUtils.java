/*
 * Small helpers for a short toast and a mobile number check.
 */
package com.jalbetia.ulife.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用小工具
 */
public class MyUtils {

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否为大陆手机号
     */
    public static boolean isMobile(String phone) {
        // Needs exactly eleven digits, the first 1 and the second 3 to 9, so 12 followed by nine
        // digits fails; null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
