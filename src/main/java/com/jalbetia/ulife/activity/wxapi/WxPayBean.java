/*
 * Gson target for the WeChat payment parameters. Gson fills the fields by reflection, and the rest
 * of the code only reads them through getters.
 */
package com.jalbetia.ulife.activity.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数（服务器 orderPay 返回的 Data.Info，JSON 字符串）
 */
public class WxPayBean {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * A boxed Long stays null when the key is absent; Gson also accepts a quoted numeric string
     * for it.
     */
    private Long timestamp;// 服务器可能返回数字或数字字符串
    /**
     * "package" is a Java keyword, so the JSON key is mapped to packageValue.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
