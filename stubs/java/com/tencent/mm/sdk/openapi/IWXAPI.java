/*
 * 代替微信开放平台 SDK 中的 com.tencent.mm.sdk.openapi.IWXAPI。
 * 那个 SDK 在这里拿不到（这里也没有微信可以付款），这里只有 activity/wxapi/WxPayUtils 调用的成员。
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Here sendReq takes only PayReq, while the SDK's takes any BaseReq.
 */
public interface IWXAPI {

	/** 把应用的 appId 注册到微信；成功返回 true */
	boolean registerApp(String appId);

	/** 已安装的微信支持的 API 版本；没有安装微信时为 0 */
	int getWXAppSupportAPI();

	/** 把请求发给微信；发出去了返回 true */
	boolean sendReq(PayReq req);
}
