/*
 * 代替支付宝 SDK 中的 com.alipay.sdk.app.PayTask。
 * 那个 SDK 在这里拿不到，这里也没有支付宝可以付款：pay 总是得到“用户取消”（resultStatus 6001）的结果串，
 * 不会付款成功。调用它的是应用自己的 pay.AlipayUtils / pay.BaseAlipay。
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * 用服务器签好的订单串付款，返回结果串：resultStatus={..};memo={..};result={..}
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
