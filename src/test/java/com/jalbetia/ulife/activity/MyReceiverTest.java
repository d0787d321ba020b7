package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.Request;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送：像 JPush 服务那样把广播发给清单里注册的 MyReceiver，看各个界面的反应。
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends ServerTestCase {

	/** 推送服务发出的广播：JPush 的 action、清单过滤器要的 category/包名，extra 里是 {"Data":{...}}。 */
	private Intent jpush(String action, String data) {
		Intent i = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
		if (data != null) {
			i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Data\":{" + data + "}}");
			i.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
			i.putExtra(JPushInterface.EXTRA_TITLE, "优生活");
			i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
			i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "优生活");
			i.putExtra(JPushInterface.EXTRA_ALERT, "新消息");
		}
		return i;
	}

	private void send(String action, String data) {
		context.sendBroadcast(jpush(action, data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一条普通通知（非 7）的 Data。 */
	private static String notice(int type) {
		return "\"NoticeType\":" + type + ",\"Title\":\"通知\",\"PushTime\":1714500000,\"IsRead\":0,\"NoticeId\":7";
	}

	private int requests(String action) {
		int n = 0;
		for (Request r : server.received) {
			if (action.equals(r.action)) {
				n++;
			}
		}
		return n;
	}

	private MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount());
		return main;
	}

	@Test
	public void registrationIdIsSentAtNextLogin() {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(jpush(JPushInterface.ACTION_REGISTRATION_ID, null), 0);
		assertEquals(1, receivers.size());
		assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);

		String id = JPushInterface.getRegistrationID(context);
		assertFalse(id.isEmpty());
		Intent reg = jpush(JPushInterface.ACTION_REGISTRATION_ID, null).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(reg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, SharedUtil.getString(context, "regId", ""));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_name)).setText(Store.USER_PHONE);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(Store.SEED_PWD);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		assertEquals(id, server.store.userByPhone(Store.USER_PHONE).registrationID);
	}
}
