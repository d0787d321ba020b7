/*
 * 代替微信开放平台 SDK 中的 com.tencent.mm.sdk.openapi.WXAPIFactory。
 * 那个 SDK 在这里拿不到，这里也装不了微信：createWXAPI 返回的 IWXAPI 如实回答“没有安装微信”——
 * 注册失败、支持的 API 版本为 0、请求发不出去（所以 WxPayUtils 会提示不支持微信支付，不会付款）。
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		// Reports no installed WeChat on every device, unlike the SDK.
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
