/*
 * Drives the "my messages" screen and the notices screen against the in-process test server. Each
 * test seeds comments or notices, logs in, builds the activity with Robolectric, waits for rows to
 * load, then works the list through clicks, pulls and popups. commentedPost puts comments on a
 * stored post so MyMsgActivity has pages to fetch. The two failure tests let one reply be dropped
 * or refused and check that the next pull loads the missing page. The notice test links
 * NotifyActivity rows to the red dot in MainActivity's "mine" tab, which stays visible until the
 * last unread notice is opened.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.server.ContactActions;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.view.MyTabWidget;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的消息（别人对我的信息的评论和关注）和通知（未读红点、详情、管理删除、“我的”标签红点）。
 */
@RunWith(RobolectricTestRunner.class)
public class MyMsgAndNoticeTest extends ContactsTestCase {

	/** 站长在我的信息上的 n 条评论（每页 10 条）。 */
	private Post commentedPost(int n) {
		// Comments go on the first post in the server store and are appended in order, so comment
		// i has id "90"+i and content "评论"+i.
		Post mine = server.store.posts.get(0);
		for (int i = 0; i < n; i++) {
			Post.Comment c = new Post.Comment();
			// Ids and times are built from i. With n = 11 the minutes run from 10 to 20, so the
			// comment with the highest index also has the latest time.
			c.CommentId = "90" + i;
			c.Uid = master.Uid;
			// Content is stored encoded with enc; the list shows the decoded text.
			c.Content = enc("评论" + i);
			c.CommentTime = "2024-01-01 10:" + (10 + i);
			mine.comments.add(c);
		}
		return mine;
	}

	@Test
	public void myMessagesListOpenDeleteAndClear() {
		// Eleven comments plus the follow added next make 12 messages: one page of 10 and a second
		// page of 2.
		Post mine = commentedPost(11);
		mine.attention.add(master.Uid);
		loginAs(user.Phone);
		MyMsgActivity a = Robolectric.buildActivity(MyMsgActivity.class,
				new Intent(context, MyMsgActivity.class).putExtra("from", "mine")).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.lv_msg);
		ListView list = ptr.getRefreshableView();
		// The first load brings only one page of 10.
		waitFor(() -> rows(list) == 10);
		// Comment 10 has the latest time (minute 20), so it heads the list, which is ordered
		// newest first.
		assertEquals("评论10", ((TextView) row(list, 0).findViewById(R.id.tv_msg_cont)).getText().toString());
		assertEquals("区域站长", ((TextView) row(list, 0).findViewById(R.id.tv_msg_name)).getText().toString());
		assertEquals("欢迎来到优生活", ((TextView) row(list, 0).findViewById(R.id.tv_msg_info)).getText().toString());
		// The list must be scrolled to its end before this pull will ask for the next page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> !list.canScrollList(1));
		pull(ptr, -400);
		waitFor(() -> rows(list) == 12);
		// The last row is the follow, shown with the iv_zan icon instead of comment text.
		assertEquals(View.VISIBLE, row(list, 11).findViewById(R.id.iv_zan).getVisibility());

		// Clicking a message opens the detail of the post it belongs to, keyed by its
		// InformationId.
		row(list, 0).findViewById(R.id.ll_msg_item).performClick();
		Intent open = nextStarted(a);
		assertEquals(InformationDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine.InformationId, open.getStringExtra("InformationId"));

		// Deleting the top row removes one message on the server; the next newest, 评论9, moves up.
		row(list, 0).findViewById(R.id.iv_del_msg).performClick();
		waitFor(() -> rows(list) == 11);
		assertEquals("评论9", ((TextView) row(list, 0).findViewById(R.id.tv_msg_cont)).getText().toString());
		// Clear only asks for confirmation in a popup; rows go only after the popup's delete
		// button is pressed.
		a.findViewById(R.id.tv_msg_clear).performClick();
		waitFor(() -> popupButton(R.id.tv_window_info_del) != null);
		popupButton(R.id.tv_window_info_del).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_msg_null).getVisibility());

		// A fresh screen opened with the other "from" value also ends on the empty view, so the
		// clear reached the server and not only the adapter.
		MyMsgActivity again = Robolectric.buildActivity(MyMsgActivity.class,
				new Intent(context, MyMsgActivity.class).putExtra("from", "discover")).setup().get();
		waitFor(() -> again.findViewById(R.id.ll_msg_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedPageOfMyMessagesCanBePulledAgain() {
		// Twenty-one comments make three pages of 10, 10 and 1.
		commentedPost(21);
		loginAs(user.Phone);
		PullToRefreshListView ptr = Robolectric.buildActivity(MyMsgActivity.class,
				new Intent(context, MyMsgActivity.class).putExtra("from", "mine")).setup().get().findViewById(R.id.lv_msg);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		droppedOnceThenPullAgain(ptr, "msgList", true, () -> rows(list) == 20); // 断网，再拉取到的还是第二页
		// After a refused reply the retry must still go out, so the test counts msgList requests
		// instead of rows.
		refusedOnceThenPullAgain(ptr, "msgList", true, () -> requests("msgList") == 5);
	}

	@Test
	public void aFailedReloadOrPageOfNoticesCanBePulledAgain() {
		// Eleven notices for area 52 give a first page of 10 and a second page of 1.
		for (int i = 0; i < 11; i++) {
			contacts.addNotice("52", "系统维护" + i, "<p>今晚维护</p>");
		}
		loginAs(user.Phone);
		PullToRefreshListView ptr = open(NotifyActivity.class).findViewById(R.id.lv_notify);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		// With the flag false the retried pull ends on the first 10 rows again; the paging call
		// below passes true and ends at 11.
		refusedOnceThenPullAgain(ptr, "notice", false, () -> rows(list) == 10);

		droppedOnceThenPullAgain(ptr, "notice", true, () -> rows(list) == 11); // 翻页时断网，再拉取到的还是那一页
	}

	@Test
	public void noticesReadManageAndTheMineDot() {
		// The list shows three of these four notices, so the one with an empty area is included
		// and the one for area 53 is not.
		ContactActions.Notice first = contacts.addNotice("52", "系统维护", "<p>今晚<b>维护</b></p>");
		ContactActions.Notice second = contacts.addNotice("", "新功能", "<p>上线了</p>");
		ContactActions.Notice third = contacts.addNotice("52", "活动", "<p>活动</p>");
		contacts.addNotice("53", "别的区域", "<p>x</p>");
		loginAs(user.Phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EventBus.getDefault().post(new UseClickEventBean(9)); // 推送到达：“我的”标签上的红点
		((MyTabWidget) main.findViewById(R.id.homeTabs)).getChildAt(3).performClick();
		// The dot lives in the "mine" tab content opened by the fourth tab child; the push event
		// sent above must already have set it.
		View dot = main.findViewById(R.id.iv_my_msgflag);
		assertEquals(View.VISIBLE, dot.getVisibility());
		main.findViewById(R.id.iv_my_msg).performClick();
		Intent toNotify = nextStarted(main);
		assertEquals(NotifyActivity.class.getName(), toNotify.getComponent().getClassName());

		NotifyActivity a = Robolectric.buildActivity(NotifyActivity.class, toNotify).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_notify)).getRefreshableView();
		// 活动 was added last and heads the list; all three notices start unread.
		waitFor(() -> rows(list) == 3);
		assertEquals("活动", ((TextView) row(list, 0).findViewById(R.id.tv_notify_title)).getText().toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.iv_flag).getVisibility());
		}

		// Row 2 is the first notice added. Opening it passes its id as a string and hides its
		// unread flag at once, before the detail screen loads.
		row(list, 2).findViewById(R.id.ll_notify_item).performClick();
		Intent toDetail = nextStarted(a);
		assertEquals(String.valueOf(first.NoticeId), toDetail.getStringExtra("noticeId"));
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.iv_flag).getVisibility());
		NotifyDetailActivity detail = Robolectric.buildActivity(NotifyDetailActivity.class, toDetail).setup().get();
		waitFor(() -> "系统维护".equals(((TextView) detail.findViewById(R.id.tv_notice_title)).getText().toString()));
		WebView web = detail.findViewById(R.id.webView);
		// The detail page loads the notice HTML into the WebView through loadDataWithBaseURL, with
		// the markup kept intact.
		assertTrue(((org.robolectric.shadows.ShadowWebView) org.robolectric.shadow.api.Shadow.extract(web)).getLastLoadDataWithBaseURL().data.contains("<p>今晚<b>维护</b></p>"));
		// Opening the detail marks the notice read on the server for this user.
		assertTrue(contacts.isRead(first, user.Uid));

		// With two notices still unread, opening one keeps the dot; opening the last one hides it.
		row(list, 1).findViewById(R.id.ll_notify_item).performClick();
		assertEquals(View.VISIBLE, dot.getVisibility());
		row(list, 0).findViewById(R.id.ll_notify_item).performClick();
		assertEquals(View.GONE, dot.getVisibility());

		// Edit mode; pressing delete with nothing selected only shows a toast.
		a.findViewById(R.id.tv_notify_edt).performClick();
		a.findViewById(R.id.btn_notify_delall).performClick();
		assertEquals("请选择要删除的内容", String.valueOf(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.tv_notify_selall).performClick();
		row(list, 0).findViewById(R.id.iv_del_msg).performClick(); // 全选后删一行：只删这一条
		waitFor(() -> rows(list) == 2);
		// On the server only the deleted notice is gone; the other two area-52 notices remain.
		assertEquals(2, contacts.noticesFor(user, "52").size());
		assertFalse(contacts.noticesFor(user, "52").contains(third));

		a.findViewById(R.id.tv_notify_edt).performClick();
		row(list, 1).findViewById(R.id.iv_notify_sel).performClick(); // 仍是全选：取消选中这一行，删其余的
		// Deleting with the unticked row excluded removes the other selected notice and leaves
		// only the first.
		a.findViewById(R.id.btn_notify_delall).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(first, contacts.noticesFor(user, "52").get(0));
	}
}
