/*
 * Starts WeChat payments through the WeChat SDK. The constructor creates the IWXAPI for the app id
 * from Constants and registers it, so an instance must exist before pay is called. pay checks the
 * installed client's support level, parses the JSON order into a WxPayBean and passes it to
 * sendPayReq, which copies each field into a PayReq and sends it. When the check fails, a toast is
 * shown instead.
 */
package com.jalbetia.ulife.activity.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalbetia.ulife.util.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WxPayUtils {

    Activity activity;
    String TAG = "WxPayUtils";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    public WxPayUtils(final Activity activity) {
        this.activity = activity;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, Constants.getAppid(activity));
        // 将应用的appId注册到微信
        api.registerApp(Constants.getAppid(activity));

    }

    /*
     * 调用微信支付
     */
    public void pay(String wxPayInfo) {
        /**
         * 先判断手机是否支持微信支付，如果支持，调用微信支付
         */
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // The request is sent only when the reported support level reaches the fixed threshold
        // above.
        if (isPaySupported) {
            LogUtil.e("--去支付---", String.valueOf(wxPayInfo));

            Gson gson = new Gson();
            WxPayBean bean = gson.fromJson(wxPayInfo, WxPayBean.class);

            sendPayReq(bean);
        } else {
            LogUtil.e("--不支持微信支付---", String.valueOf(isPaySupported));
            // 不支持微信支付时给出提示
            Toast.makeText(activity, "未安装微信或微信版本过低，不支持微信支付", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * 微信支付
     */
    private void sendPayReq(WxPayBean wxPayBean) {
        PayReq req = new PayReq();
        req.appId = wxPayBean.getAppid();
        req.partnerId = wxPayBean.getPartnerid();
        req.prepayId = wxPayBean.getPrepayid();
        req.nonceStr = wxPayBean.getNoncestr();
        // The bean holds the timestamp as a non-String value, so it is turned into text here.
        req.timeStamp = wxPayBean.getTimestamp().toString();
        req.packageValue = wxPayBean.getPackageValue();
        req.sign = wxPayBean.getSign();
        api.sendReq(req);
    }
}
