/*
 * 代替微信开放平台 SDK 中的 com.tencent.mm.sdk.modelpay.PayReq（微信支付请求）。
 * 那个 SDK 在这里拿不到，这里只有 activity/wxapi/WxPayUtils 填写的字段。
 */
package com.tencent.mm.sdk.modelpay;

/**
 * Unlike the SDK's PayReq, this one does not extend BaseReq.
 */
public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
