/*
 * Runs an Alipay payment for an already-signed order string and reports the outcome through three
 * abstract callbacks. pay starts a background thread because PayTask.pay blocks until the user
 * finishes, then posts the raw result string back to the UI thread. There, onPayResult extracts
 * resultStatus and picks a callback: 9000 means success, 8000 means pending confirmation, and
 * anything else, including a missing status, means failure.
 */
package com.jalbetia.ulife.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jalbetia.ulife.util.LogUtil;

/**
 * 支付宝支付：订单信息（已签名）由服务器返回，直接交给 PayTask
 * resultStatus：9000 支付成功，8000 结果确认中，其它为失败
 */
public abstract class AlipayUtils {

    protected Activity activity;

    public AlipayUtils(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用支付接口，获取支付结果
                PayTask payTask = new PayTask(activity);
                final String result = payTask.pay(payInfo, true);
                LogUtil.e("AlipayUtils", "支付结果：" + result);
                // The result is handed back on the UI thread, so subclass callbacks may touch
                // views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    void onPayResult(String result) {
        String resultStatus = getResultStatus(result);
        if ("9000".equals(resultStatus)) {
            onPaySucceed();
        } else if ("8000".equals(resultStatus)) {
            onPayWaitCountersign();
        } else {
            onPayFailure();
        }
    }

    /**
     * 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus
     */
    static String getResultStatus(String result) {
        // Example: "resultStatus={9000};memo={};result={...}" splits on ';', the first part loses
        // its prefix to give "{9000}", and the braces are stripped to give "9000". A value without
        // braces comes back unchanged, and no resultStatus part gives null.
        if (result == null) {
            return null;
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    public abstract void onPaySucceed();

    public abstract void onPayWaitCountersign();

    public abstract void onPayFailure();
}
