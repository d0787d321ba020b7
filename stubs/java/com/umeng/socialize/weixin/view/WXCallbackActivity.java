/*
 * 代替友盟社会化分享 SDK 中的 com.umeng.socialize.weixin.view.WXCallbackActivity（接收微信分享/登录回调的界面）。
 * 那个 SDK 在这里拿不到，这里也没有微信会回调；activity/wxapi/WXEntryActivity 只是继承它，所以它是个空的 Activity。
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Empty here, while the SDK's class handles WeChat's callback intents.
 */
public class WXCallbackActivity extends Activity {
}
