/*
 * Sends broadcasts shaped like JPush deliveries to the manifest-registered MyReceiver and checks
 * how each screen reacts. jpush builds the intent; send broadcasts it and idles the main looper so
 * the receiver and any UI work it posts finish before the assertions run. The tests cover storing
 * the registration id for the next login, the dot and banner on MainActivity, list reloads by
 * NoticeType for ordinary users and for masters, the logout when the account signs in elsewhere,
 * and which screen an opened notification starts.
 */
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
		// Null data gives a bare broadcast with no extras, as used for the registration action.
		if (data != null) {
			// data is the inside of the Data object: "\"NoticeType\":11" becomes
			// {"Data":{"NoticeType":11}}.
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
		// Idling runs the receiver and anything it posts to the main thread before send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一条普通通知（非 7）的 Data。 */
	private static String notice(int type) {
		// Only the type changes; the other fields are fixed.
		return "\"NoticeType\":" + type + ",\"Title\":\"通知\",\"PushTime\":1714500000,\"IsRead\":0,\"NoticeId\":7";
	}

	private MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		// Waits until the feed has at least one row past its headers, so later pushes meet a
		// loaded list.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount());
		return main;
	}

	@Test
	public void registrationIdIsSentAtNextLogin() {
		// Exactly one receiver answers the registration action, and it is MyReceiver.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(jpush(JPushInterface.ACTION_REGISTRATION_ID, null), 0);
		assertEquals(1, receivers.size());
		assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);

		String id = JPushInterface.getRegistrationID(context);
		assertFalse(id.isEmpty());
		Intent reg = jpush(JPushInterface.ACTION_REGISTRATION_ID, null).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(reg);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver stores the id under "regId".
		assertEquals(id, SharedUtil.getString(context, "regId", ""));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_name)).setText(Store.USER_PHONE);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(Store.SEED_PWD);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		// Logging in with the seed account sends the stored id, and the server records it on that
		// user.
		assertEquals(id, server.store.userByPhone(Store.USER_PHONE).registrationID);
	}
	@Test
	public void pushesReachTheMainScreen() {
		loginAs(Store.USER_PHONE);
		MainActivity main = openMain();
		View dot = main.findViewById(R.id.iv_my_msgflag);
		assertEquals(View.GONE, dot.getVisibility());
		// Custom messages of types 1, 2 and 10 and notifications of types 1 and 2 must each show
		// the dot.
		for (int type : new int[] {1, 2, 10}) {
			// The dot is reset before each push, so each type has to set it on its own.
			dot.setVisibility(View.GONE);
			send(JPushInterface.ACTION_MESSAGE_RECEIVED, "\"NoticeType\":" + type);
			assertEquals("custom " + type, View.VISIBLE, dot.getVisibility());
		}
		for (int type : new int[] {1, 2}) {
			dot.setVisibility(View.GONE);
			send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(type));
			assertEquals("notification " + type, View.VISIBLE, dot.getVisibility());
		}

		// 12: 新消息条数横幅，和那条信息的评论数
		Post post = server.store.posts.get(0);
		// Type 12: Title "3" is the count shown in the banner, and p_num "5" becomes the comment
		// count of the post whose id is in fid; the first feed row shows that post.
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "\"NoticeType\":12,\"Title\":\"3\",\"fid\":\"" + post.InformationId + "\",\"p_num\":\"5\"");
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_msg_num).getVisibility());
		assertEquals("3" + main.getString(R.string.text_msg_num), ((TextView) main.findViewById(R.id.tv_msg_num)).getText().toString());
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
		assertEquals("5", ((TextView) row.findViewById(R.id.tv_info_comm)).getText().toString());

		// 普通用户：5/6/8 重新请求有信页，3/9（站长的）不请求
		waitFor(() -> requests("commonUser") == 1);
		// Type 3 is sent first; if it caused a request, every count below would be one ahead.
		// Types 5, 6 and 8 then bring the count to 2, 3 and 4.
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(3));
		int n = 1;
		for (int type : new int[] {5, 6, 8}) {
			send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(type));
			// want is a fresh effectively final copy for the lambda.
			int want = ++n;
			waitFor(() -> requests("commonUser") == want);
		}
		assertEquals(0, requests("master"));
	}

	@Test
	public void masterYouxinListReloads() {
		loginAs(Store.MASTER_PHONE);
		openMain();
		waitFor(() -> requests("master") == 1);
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(5));
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(3));
		waitFor(() -> requests("master") == 2);
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice(9));
		waitFor(() -> requests("master") == 3);
		// A master's screen never asks for the ordinary user's list.
		assertEquals(0, requests("commonUser"));
	}

	@Test
	public void siteConversationRefreshes() {
		loginAs(Store.USER_PHONE);
		// The conversation screen opened with "xiaoyou" loads contact once.
		Robolectric.buildActivity(ContactXiaoyouActivity.class, new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).setup();
		waitFor(() -> requests("contact") == 1);
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "\"NoticeType\":11");
		waitFor(() -> requests("contact") == 2);
		// Type 11 reloads from the start: the last request asks for Page "1".
		assertEquals("1", server.received.get(server.received.size() - 1).param("Page"));
	}
	@Test
	public void loggedInElsewhereClosesEveryScreen() {
		loginAs(Store.USER_PHONE);
		// Main is paused and stopped, so even a screen in the background must finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
		Activity alterName = Robolectric.buildActivity(AlterNameActivity.class).setup().get();
		String when = "您的账号于2024-05-01 10:00在另一台设备登录";
		// Type 7 carries the text to show in Title.
		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "\"NoticeType\":7,\"Title\":\"" + when + "\"");

		// The receiver stores that text under "loginTime" and sets "otherDev".
		assertEquals(when, SharedUtil.getString(context, "loginTime", ""));
		assertTrue(SharedUtil.getBoolean(context, "otherDev", false));
		assertTrue(main.isFinishing());
		assertTrue(alterName.isFinishing());
		// The cancel-login screen is started from the resumed activity and marked with from
		// "MyReceiver".
		Intent cancel = shadowOf(alterName).getNextStartedActivity();
		assertEquals(CancelLoginActivity.class.getName(), cancel.getComponent().getClassName());
		assertEquals("MyReceiver", cancel.getStringExtra("from"));

		Robolectric.buildActivity(CancelLoginActivity.class, cancel).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(when, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// CancelLoginActivity shows the stored text in a dialog and clears "isLogin".
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
	}

	private Intent opened(String data) {
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, data);
		// Screens started by the receiver are recorded on the Application shadow; null means
		// nothing started.
		return shadowOf((Application) context).getNextStartedActivity();
	}

	private void assertOpens(String data, Class<? extends Activity> screen, String from) {
		Intent i = opened(data);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(from, i.getStringExtra("from"));
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void openedNotificationsOpenTheirScreens() {
		// When logged out, an opened notification starts nothing.
		assertNull("not logged in", opened(notice(1)));

		loginAs(Store.USER_PHONE);
		assertOpens(notice(1), NotifyActivity.class, "receiver");
		assertOpens(notice(2), NotifyActivity.class, "receiver");
		assertOpens(notice(4), IssueActivity.class, "receiver");
		assertOpens(notice(5), CooperInfoActivity.class, "receiver");
		assertOpens(notice(6), ContactXiaoyouActivity.class, "receiver");
		// Type 8 opens the same screen as 6 but with from "receiverPT".
		assertOpens(notice(8), ContactXiaoyouActivity.class, "receiverPT");
		assertOpens("\"NoticeType\":7,\"Title\":\"异地登录\"", CancelLoginActivity.class, "MyReceiver");
		// A master's notice type opens nothing for an ordinary user.
		assertNull("a master's notice", opened(notice(3) + ",\"UserId\":2"));

		loginAs(Store.MASTER_PHONE);
		assertOpens(notice(3) + ",\"UserId\":2", UserMsgListActivity.class, "receiver");
		// Type 9 passes the notice's UserId on as the "userId" extra.
		Intent i = opened(notice(9) + ",\"UserId\":2");
		assertEquals(UserMsgListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("userId"));
		// An ordinary user's notice type opens nothing for a master.
		assertNull("an ordinary user's notice", opened(notice(6)));
	}
}
