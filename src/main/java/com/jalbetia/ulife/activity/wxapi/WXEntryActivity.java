/*
 * Lets the Umeng WeChat callback handle entries to this package.
 */
package com.jalbetia.ulife.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
}
