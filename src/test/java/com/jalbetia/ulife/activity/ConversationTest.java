/*
 * Drives the conversation screens against the test server. On the master's side it covers the
 * per-user message list with paging, replies, post-message actions, single delete and clear. On a
 * user's side it covers the site and join channels. Each test seeds messages or pending posts
 * through the contact and publish helpers, logs in and starts an activity. It then polls with
 * waitFor until server replies land before asserting on rows, toasts and store contents. Other
 * steps hold back or fail a request to a named action and check that pulling again recovers, and
 * further tests cover paying from a conversation and a frozen or removed account.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.Message;
import com.jalbetia.ulife.server.PublishActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * 会话：站长与一个用户（读、分页、回复、删除/清空、处理帖子消息），普通用户与小优/加盟（读、发、删、清空），从会话付款。
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ContactsTestCase {

	/**
	 * Calls the list's long-click listener directly with the header-adjusted position. It then
	 * waits until the delete popup is shown, so callers can click its button right away.
	 */
	private void longPress(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), p, p);
		waitFor(() -> popupButton(R.id.tv_window_info_del) != null);
	}

	/**
	 * Fills the input and presses send. Tests also pass blank or empty text to check the
	 * empty-content toast.
	 */
	private void send(android.app.Activity a, String text) {
		((EditText) a.findViewById(R.id.edt_post_cont)).setText(text);
		a.findViewById(R.id.btn_post_send).performClick();
	}

	@Test
	public void masterReadsRepliesAndHandlesAPostMessage() {
		// Twelve messages plus one pending post make thirteen rows. The first page shows ten, with
		// the post message as the last row (index 9).
		for (int i = 0; i < 12; i++) {
			contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("消息" + i));
		}
		PublishActions.Pending post = publish.addPending(user.Uid, "52", enc("出售二手车"), Collections.emptyList());
		loginAs(master.Phone);
		UserMsgListActivity a = Robolectric.buildActivity(UserMsgListActivity.class,
				new Intent(context, UserMsgListActivity.class).putExtra("userId", user.Uid)).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.lv_usermsg);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		assertEquals("小明", ((TextView) a.findViewById(R.id.tv_usermsg_name)).getText().toString());
		assertEquals("出售二手车", ((TextView) row(list, 9).findViewById(R.id.tv_right_cont_up)).getText().toString());
		// The list must be at its top before pulling. That pull brings in the three earlier rows,
		// and row 0 becomes the oldest message.
		while (list.canScrollList(-1)) {
			list.scrollListBy(-list.getHeight());
		}
		pull(ptr, 400);
		waitFor(() -> rows(list) == 13);
		assertEquals("消息0", ((TextView) row(list, 0).findViewById(R.id.tv_left_cont)).getText().toString());

		send(a, "  ");
		assertEquals("发送内容不能为空", toast());
		// Sending reloads the first page, so the list drops back to ten rows with the reply as row
		// 9. The post message moves to row 8.
		send(a, "好的");
		waitFor(() -> rows(list) == 10 && "好的".equals(((TextView) row(list, 9).findViewById(R.id.tv_right_cont_up)).getText().toString()));
		// The newest stored message is taken as the reply. Here Uid is the sender and UserId the
		// receiver.
		Message reply = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals(master.Uid, reply.Uid);
		assertEquals(user.Uid, reply.UserId);

		// Cooperating on the post message is expected to create a cooperation carrying the pending
		// post's content.
		row(list, 8).findViewById(R.id.tv_post_coop).performClick();
		waitFor(() -> "建立合作成功".equals(toast()));
		assertEquals(post.Content, publish.cooperations.get(0).Content);
		waitFor(() -> rows(list) == 10);
		// Publishing adds exactly one post. A second press on the same message is refused, and
		// that toast is checked at once, without waiting for the server.
		int before = server.store.posts.size();
		row(list, 8).findViewById(R.id.tv_post_issue).performClick();
		waitFor(() -> "发布合作资讯成功".equals(toast()));
		assertEquals(before + 1, server.store.posts.size());
		waitFor(() -> rows(list) == 10);
		row(list, 8).findViewById(R.id.tv_post_issue).performClick();
		assertEquals("该资讯已发布", toast());
		row(list, 8).findViewById(R.id.tv_post_alter).performClick();
		// The alter button starts AlterInfoActivity with the pending post's MsgId as the msgId
		// extra.
		Intent edit = nextStarted(a);
		assertEquals(AlterInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(post.MsgId, edit.getStringExtra("msgId"));

		// Deleting the master's own reply hides it only for the master. The user can still see it.
		longPress(list, 9);
		popupButton(R.id.tv_window_info_del).performClick();
		waitFor(() -> rows(list) == 9);
		assertFalse(contacts.visibleTo(master.Uid, reply));
		assertTrue(contacts.visibleTo(user.Uid, reply));
		// Clear asks for confirmation through the same delete popup. Afterwards no message
		// addressed to the master stays visible to the master, and the empty view is shown.
		a.findViewById(R.id.tv_usermsg_clear).performClick();
		waitFor(() -> popupButton(R.id.tv_window_info_del) != null);
		popupButton(R.id.tv_window_info_del).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_post_null).getVisibility());
		assertTrue(server.store.messages.stream().noneMatch(m -> m.UserId.equals(master.Uid) && contacts.visibleTo(master.Uid, m)));
	}

	/**
	 * Adds one message and opens the master's view of the conversation with the user. Callers that
	 * seed more messages do so before calling this, because the activity loads on start.
	 */
	private UserMsgListActivity openConversation() {
		contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("在吗"));
		loginAs(master.Phone);
		return open(UserMsgListActivity.class, new Intent(context, UserMsgListActivity.class).putExtra("userId", user.Uid));
	}

	@Test
	public void masterReloadsAConversationWhileScrollingAndAfterAFailure() {
		// Eleven messages plus the one from openConversation make twelve: ten on the first page
		// and two on the earlier page.
		for (int i = 0; i < 11; i++) {
			contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("消息" + i));
		}
		PullToRefreshListView ptr = openConversation().findViewById(R.id.lv_usermsg);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		// The userMsgList reply is held until the latch opens, so the list can be scrolled back
		// while the request is outstanding. After release the list must still settle at ten rows.
		CountDownLatch release = new CountDownLatch(1);
		hold("userMsgList", release);
		pullUp(ptr);
		// Idling the main looper lets the held request go out before the scroll happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(-list.getHeight()); // 等回复时往回翻
		release.countDown();
		waitFor(() -> rows(list) == 10);

		// A refused load followed by a pull returns to the ten-row first page. A dropped load of
		// the earlier page followed by a pull then reaches all twelve rows.
		refusedOnceThenPullAgain(ptr, "userMsgList", true, () -> rows(list) == 10);

		droppedOnceThenPullAgain(ptr, "userMsgList", false, () -> rows(list) == 12); // 往前翻一页时断网，再拉取到的还是那一页
	}

	@Test
	public void longPressOnAPostMessageOnlyOpensTheDeletePopup() {
		publish.addPending(user.Uid, "52", enc("出售二手车"), Collections.emptyList());
		UserMsgListActivity a = openConversation();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_usermsg)).getRefreshableView();
		waitFor(() -> rows(list) == 2);
		// The post message sorts before the single text message, so it is the first data row.
		// getChildAt counts only attached children, hence the first-visible-position offset.
		View post = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()); // 帖子消息在“在吗”之前
		float x = post.getLeft() + 10, y = post.getTop() + post.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A real down event, a wait of twice the long-press timeout, then an up event, so the
		// list's own long-press detection fires. The test then expects the delete popup and no
		// started activity, meaning the tap did not also act as a click.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(popupButton(R.id.tv_window_info_del));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anEmptySiteConversationCanBePulledAgain() {
		loginAs(user.Phone);
		PullToRefreshListView ptr = open(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).findViewById(R.id.lv_usermsg);
		// With nothing seeded, the initial load is the first contact request and the first pull is
		// the second.
		waitFor(() -> requests("contact") == 1);
		pullUp(ptr);
		waitFor(() -> requests("contact") == 2);
		// 空列表的回复处理完，刷新就该结束，可以再拉
		waitFor(() -> {
			pullUp(ptr);
			return requests("contact") >= 3;
		});
	}

	@Test
	public void aFailedEarlierPageOfTheSiteConversationIsAskedForAgain() {
		// Messages from the master to the user: ten rows on the first page and one left on the
		// earlier page. After a dropped request, the next pull must ask for that page again and
		// reach eleven rows.
		for (int i = 0; i < 11; i++) {
			contacts.addMessage(master.Uid, user.Uid, "52", "1", enc("消息" + i));
		}
		loginAs(user.Phone);
		PullToRefreshListView ptr = open(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).findViewById(R.id.lv_usermsg);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		droppedOnceThenPullAgain(ptr, "contact", false, () -> rows(list) == 11); // 往前翻一页时断网，再拉取到的还是那一页
	}

	@Test
	public void userTalksWithTheSiteAndTheJoinChannel() {
		// One site message and one join reply are seeded, so each channel opens with one row.
		contacts.addMessage(master.Uid, user.Uid, "52", "1", enc("有什么可以帮您"));
		contacts.joinReply(user.Uid, "52", "欢迎加盟");
		loginAs(user.Phone);
		ContactXiaoyouActivity site = Robolectric.buildActivity(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).setup().get();
		ListView list = ((PullToRefreshListView) site.findViewById(R.id.lv_usermsg)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertEquals("区域站长", ((TextView) row(list, 0).findViewById(R.id.tv_post_name)).getText().toString());
		send(site, "");
		assertEquals("发送内容不能为空", toast());
		send(site, "想咨询");
		waitFor(() -> rows(list) == 2);
		// A user's message in the site channel is stored with the master as UserId. It shows as
		// the right-hand row 1.
		Message mine = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals(master.Uid, mine.UserId);
		assertEquals("想咨询", ((TextView) row(list, 1).findViewById(R.id.tv_right_cont_up)).getText().toString());
		// Deleting the user's own message hides it for that user.
		longPress(list, 1);
		popupButton(R.id.tv_window_info_del).performClick();
		waitFor(() -> rows(list) == 1);
		assertFalse(contacts.visibleTo(user.Uid, mine));

		ContactXiaoyouActivity join = Robolectric.buildActivity(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "jiameng")).setup().get();
		ListView joinList = ((PullToRefreshListView) join.findViewById(R.id.lv_usermsg)).getRefreshableView();
		waitFor(() -> rows(joinList) == 1);
		assertEquals("欢迎加盟", ((TextView) row(joinList, 0).findViewById(R.id.tv_left_cont)).getText().toString());
		send(join, "加盟条件？");
		waitFor(() -> rows(joinList) == 2);
		join.findViewById(R.id.tv_usermsg_clear).performClick();
		waitFor(() -> popupButton(R.id.tv_window_info_del) != null);
		popupButton(R.id.tv_window_info_del).performClick();
		waitFor(() -> rows(joinList) == 0);
		// Clearing the join channel leaves the site list's single row untouched.
		assertEquals(1, rows(list)); // 小优的会话不受影响
	}

	@Test
	public void payFromTheConversationEndsUnpaid() {
		loginAs(user.Phone);
		ContactXiaoyouActivity a = Robolectric.buildActivity(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).setup().get();
		// Confirming with no amount gives a toast and creates no order, which is why only one
		// order exists after the next attempt.
		a.findViewById(R.id.iv_post_zhifu).performClick();
		Dialog amount = latestDialog();
		amount.findViewById(R.id.btn_yes).performClick();
		assertEquals("请输入支付金额", toast());

		a.findViewById(R.id.iv_post_zhifu).performClick();
		amount = latestDialog();
		((EditText) amount.findViewById(R.id.edt_pay_money)).setText("50");
		amount.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> popupButton(R.id.tv_pay_zhifu) != null);
		// The payment is expected to fail here. That leaves one unpaid order with amount "50",
		// PayMethod 1 and Type "2".
		popupButton(R.id.tv_pay_zhifu).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(1, contacts.orders.size());
		assertEquals("50", contacts.orders.get(0).Num);
		assertEquals(1, contacts.orders.get(0).PayMethod);
		assertEquals("2", contacts.orders.get(0).Type);
		assertFalse(contacts.orders.get(0).paid);

		a.findViewById(R.id.iv_post_zhifu).performClick();
		amount = latestDialog();
		((EditText) amount.findViewById(R.id.edt_pay_money)).setText("8");
		amount.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> popupButton(R.id.tv_pay_weixin) != null);
		// The WeChat path still creates a second order, with PayMethod 2, before reporting that
		// WeChat is unavailable.
		popupButton(R.id.tv_pay_weixin).performClick();
		waitFor(() -> contacts.orders.size() == 2 && "未安装微信或微信版本过低，不支持微信支付".equals(toast()));
		assertEquals(2, contacts.orders.get(1).PayMethod);
	}

	@Test
	public void frozenOrUnknownUserIsLoggedOut() {
		loginAs(user.Phone);
		Robolectric.buildActivity(MainActivity.class).create();
		// Freezing the user after MainActivity is created makes the conversation screen finish. It
		// shows the frozen toast, sets isLogin to false and starts CancelLoginActivity.
		user.frozen = true;
		ContactXiaoyouActivity a = Robolectric.buildActivity(ContactXiaoyouActivity.class,
				new Intent(context, ContactXiaoyouActivity.class).putExtra("from", "xiaoyou")).setup().get();
		waitFor(a::isFinishing);
		assertEquals("该账号已被冻结", toast());
		assertFalse(com.jalbetia.ulife.util.SharedUtil.getBoolean(context, "isLogin", true));
		assertEquals(CancelLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// Removing the user from the store exercises the unknown-user path on MyMsgActivity, which
		// finishes with the toast_use_null text.
		server.store.users.remove(user.Uid);
		MyMsgActivity m = Robolectric.buildActivity(MyMsgActivity.class,
				new Intent(context, MyMsgActivity.class).putExtra("from", "mine")).setup().get();
		waitFor(m::isFinishing);
		assertEquals(context.getString(R.string.toast_use_null), toast());
	}
}
