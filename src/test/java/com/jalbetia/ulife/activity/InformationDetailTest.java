/*
 * Exercises the information detail screen: header fields, the image pager, the comments and
 * followers lists that share one ListView and load in pages of 10, posting comments and replies,
 * deleting one's own comment, and copying text. Several tests hold or drop a chosen server reply
 * so a list can be seen cleared, a failed page retried, or two replies arriving out of order
 * handled each against its own request. Detail screens are opened either from a live feed or
 * straight from an intent carrying InformationId and a "from" extra.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.User;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 信息详情：文字、图片、作者、评论与关注两个列表（分页）；评论和回复；删自己的评论；复制文字；看大图。
 */
@RunWith(RobolectricTestRunner.class)
public class InformationDetailTest extends FeedTestCase {

	/**
	 * Opens the detail for a feed row, by clicking the row itself when clickId is 0 or a view
	 * inside the row otherwise, checks the intent targets InformationDetailActivity, and builds
	 * that activity from it so the feed stays live behind it.
	 */
	private InformationDetailActivity openFromFeed(MainActivity main, int row, int clickId) {
		ListView lv = list(main, R.id.lv_discover);
		if (clickId == 0) {
			// Item positions include header views, so the header count is added to the row index.
			lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
		} else {
			row(lv, row).findViewById(clickId).performClick();
		}
		Intent i = nextStarted(main);
		assertEquals(InformationDetailActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(InformationDetailActivity.class, i).setup().get();
	}

	@Test
	public void detailWithCommentsFollowersImagesAndCopy() {
		User author = master();
		Post p = post(author, "两张图的信息", "/Uploads/1.jpg", "/Uploads/2.jpg");
		for (int i = 0; i < 12; i++) {
			comment(p, author, "评论" + i);
		}
		p.attention.add(author.Uid);
		loginAs(user().Phone);
		MainActivity main = open(MainActivity.class);
		// The seeded post plus this one give two rows, newest first, so row 0 is the post with
		// images.
		waitRows(list(main, R.id.lv_discover), 2);

		InformationDetailActivity d = openFromFeed(main, 0, 0);
		ListView comments = d.findViewById(R.id.lv_data);
		// Comments load in pages of 10, so the first load shows 10 of the 12.
		waitFor(() -> comments.getAdapter().getCount() == 10);
		assertEquals(author.Name, ((TextView) d.findViewById(R.id.tv_detail_name)).getText().toString());
		assertEquals("两张图的信息", ((TextView) d.findViewById(R.id.tv_detail_content)).getText().toString());
		assertEquals(p.PublishTime, ((TextView) d.findViewById(R.id.tv_detail_time)).getText().toString());
		// The tab labels show the totals from the server, not the number of rows loaded.
		assertEquals("评论  12", ((TextView) d.findViewById(R.id.tv_disp_commlist)).getText().toString());
		assertEquals("关注  1", ((TextView) d.findViewById(R.id.tv_disp_attentlist)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.rightTv).getVisibility());
		// The list is newest first, so the last comment added is on top.
		assertEquals("评论11", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comm_content)).getText().toString());
		PullToRefreshScrollView scroll = d.findViewById(R.id.scrollView_detail);
		// Scrolling far past the end leaves the scroll view at its bottom, where a negative pull
		// loads the next page; page two holds the remaining 2, giving 12.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -400);
		waitFor(() -> comments.getAdapter().getCount() == 12);

		// Switching to followers refills the same ListView, so its count drops to the single
		// follower.
		d.findViewById(R.id.tv_disp_attentlist).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals(author.Name, ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_attent_name)).getText().toString());

		// 看大图
		GridView photos = d.findViewById(R.id.gv_detail_photo);
		assertEquals(2, photos.getAdapter().getCount());
		// Position 1 is the second image; the pager intent carries every image URL, and the pager
		// starts at the clicked one.
		photos.performItemClick(null, 1, 1);
		Intent big = nextStarted(d);
		assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getStringArrayExtra("image_urls")[1].endsWith("/Uploads/2.jpg"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, big).setup().get();
		// The indicator shows the current index plus one over the total, so the second of two
		// reads 2/2.
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		// 长按复制
		d.findViewById(R.id.tv_detail_content).performLongClick();
		// The copy popup reuses the same text view id as the delete popup, only with a different
		// label.
		TextView copy = popup().getContentView().findViewById(R.id.tv_window_info_del);
		assertEquals(d.getString(R.string.window_copy_text), copy.getText().toString());
		copy.performClick();
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("两张图的信息", cm.getText().toString());
		assertEquals(d.getString(R.string.toast_copy_suc), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Follows and switches to the followers list before the follow reply arrives; the test passes
	 * only if the follow still lands in the count, the label and the store.
	 */
	@Test
	public void followThenSwitchToFollowersBeforeTheReply() {
		Post p = post(master(), "关注我");
		loginAs(user().Phone);
		MainActivity main = open(MainActivity.class);
		waitRows(list(main, R.id.lv_discover), 2);
		InformationDetailActivity d = openFromFeed(main, 0, 0);
		waitFor(() -> "关注  0".equals(text(d, R.id.tv_disp_attentlist)));

		// 关注的回复还没到就切到关注列表：每个回复按它自己的请求处理
		d.findViewById(R.id.ll_info_attent).performClick();
		// The switch is requested right after the follow click, with no wait for its reply.
		d.findViewById(R.id.tv_disp_attentlist).performClick();
		waitFor(() -> "关注  1".equals(text(d, R.id.tv_disp_attentlist)));
		assertEquals(d.getString(R.string.text_info_attent_already), text(d, R.id.tv_attent));
		assertTrue(p.attention.contains(user().Uid));
	}

	@Test
	public void openedFromTheFollowEntryStillTakesTheComments() {
		Post p = post(master(), "从关注进来");
		p.attention.add(master().Uid);
		comment(p, master(), "一");
		comment(p, master(), "二");
		loginAs(user().Phone);
		InformationDetailActivity d = open(InformationDetailActivity.class, new Intent(context, InformationDetailActivity.class)
				.putExtra("from", "attention").putExtra("InformationId", p.InformationId));
		ListView list = d.findViewById(R.id.lv_data);
		// Waits until the server has received the comment list request, so its reply comes before
		// the later followers request.
		waitFor(() -> server.received.stream().anyMatch(r -> "commentList".equals(r.action)));
		// 下拉载入关注列表：它的回复到时，先发的评论列表的回复已处理过了
		pull(d.findViewById(R.id.scrollView_detail), 400);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The latest toast is the failure message, so a data-error toast shows up in the report.
		assertFalse(toast(), toast().contains("返回数据异常"));
		d.findViewById(R.id.tv_disp_commlist).performClick();
		// No wait here: switching back must show the 2 comments kept from the earlier reply.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void commentReplyAndDeleteOwnComment() {
		// A third user is added so comments and replies go to someone other than the logged-in
		// user.
		User author = server.store.addUser("13800000009", "123456", "老王", "2");
		User me = user();
		Post p = post(author, "求评论");
		Post.Comment theirs = comment(p, author, "沙发");
		loginAs(me.Phone);
		MainActivity main = open(MainActivity.class);
		ListView feed = list(main, R.id.lv_discover);
		waitRows(feed, 2);

		InformationDetailActivity d = openFromFeed(main, 0, R.id.tv_info_comm);
		ListView comments = d.findViewById(R.id.lv_data);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		EditText input = d.findViewById(R.id.edt_info_comm);
		d.findViewById(R.id.ll_info_comm).performClick();
		// Text of only spaces is rejected before any request, so the store keeps its single
		// comment.
		input.setText("  ");
		d.findViewById(R.id.btn_info_send).performClick();
		assertEquals(d.getString(R.string.toast_comm_content_null), ShadowToast.getTextOfLatestToast());
		assertEquals(1, p.comments.size());

		// The next comment list reply is held until the latch counts down, so the test can see the
		// list emptied before it reloads.
		CountDownLatch reload = new CountDownLatch(1);
		hold("commentList", reload);
		input.setText("好[微笑]");
		d.findViewById(R.id.btn_info_send).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 0); // 评论成功后清空评论列表重新载入
		// Equal counts show the adapter told the ListView it was emptied rather than leaving stale
		// rows.
		assertEquals(comments.getAdapter().getCount(), comments.getCount());
		reload.countDown();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(d.getString(R.string.toast_comment_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("", p.comments.get(1).PreUid);
		// Commenting on someone else's post raises that author's unread count by one.
		assertEquals(1, author.unreadComments);
		assertEquals("2", ((TextView) row(feed, 0).findViewById(R.id.tv_info_comm)).getText().toString());

		// 回复别人的评论（列表最新在前：第 1 行是“沙发”）
		comments.performItemClick(null, 1, 1);
		assertEquals(d.getString(R.string.text_comm_return) + author.Name + ":", input.getHint().toString());
		input.setText("谢谢");
		d.findViewById(R.id.btn_info_send).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// A reply is stored with PreUid set to the Uid of the comment's author.
		assertEquals(author.Uid, p.comments.get(2).PreUid);
		assertEquals("回复" + author.Name + ":", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comm_return)).getText().toString());

		// 删自己的评论
		comments.performItemClick(null, 0, 0);
		TextView del = popup().getContentView().findViewById(R.id.tv_window_info_del);
		assertEquals(d.getString(R.string.window_del_comm), del.getText().toString());
		del.performClick();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(d.getString(R.string.toast_del_comm), ShadowToast.getTextOfLatestToast());
		assertEquals(2, p.comments.size());
		// Deletion removes only the reply, leaving the first comment at store index 0.
		assertEquals(theirs, p.comments.get(0));
		assertEquals("2", ((TextView) row(feed, 0).findViewById(R.id.tv_info_comm)).getText().toString());
		assertEquals("评论  2", ((TextView) d.findViewById(R.id.tv_disp_commlist)).getText().toString());
	}

	@Test
	public void commentsAndFollowersAskForAFailedPageAgainAndTellTheListWhenTheyReload() throws Exception {
		Post p = post(master(), "翻页");
		for (int i = 0; i < 12; i++) {
			comment(p, master(), "评论" + i);
		}
		for (int i = 0; i < 11; i++) {
			p.attention.add(server.store.addUser("1390000000" + i, "123456", "用户" + i, "2").Uid);
		}
		loginAs(user().Phone);
		// Opened straight from an intent, so only the detail screen's own requests run.
		InformationDetailActivity d = open(InformationDetailActivity.class, new Intent(context, InformationDetailActivity.class)
				.putExtra("from", "detail").putExtra("InformationId", p.InformationId));
		ListView list = d.findViewById(R.id.lv_data);
		PullToRefreshScrollView scroll = d.findViewById(R.id.scrollView_detail);
		waitFor(() -> list.getAdapter().getCount() == 10);
		failedPageThenReload(scroll, list, "commentList", 12);
		d.findViewById(R.id.tv_disp_attentlist).performClick();
		waitFor(() -> list.getAdapter().getCount() == 10);
		failedPageThenReload(scroll, list, "attentionList", 11);

		// Two rounds, a follow and then an unfollow, each made while the followers list is shown.
		for (int i = 0; i < 2; i++) { // 在关注列表上关注、取消关注：清空列表重新载入
			CountDownLatch reload = new CountDownLatch(1);
			hold("attentionList", reload);
			d.findViewById(R.id.ll_info_attent).performClick();
			// Following from that list empties it and reloads; the held reply lets the test see
			// the empty state first.
			waitFor(() -> list.getAdapter().getCount() == 0);
			assertEquals(list.getAdapter().getCount(), list.getCount());
			reload.countDown();
			waitFor(() -> list.getAdapter().getCount() == 10);
		}
	}

	/** 翻页时断网，失败交回页面后再上拉：取到的还是那一页；再下拉从第一页重新载入。 */
	private void failedPageThenReload(PullToRefreshScrollView scroll, ListView list, String action, int all) throws Exception {
		// The next request for this action fails; sent records how many were seen so the wait can
		// tell when the failed one arrived.
		dropOnce(action);
		long sent = requests(action);
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -400);
		// 这个页面上失败的翻页什么也不显示：等替身收到它，且 xUtils 替身的请求都把结果交给了主线程
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(null);
		// Completed count equal to task count means no request is still running or queued.
		waitFor(() -> requests(action) > sent
				&& http.getCompletedTaskCount() == http.getTaskCount());
		// Pulling again must ask for the same page: with 10 shown and page two failed, a retry
		// brings 2 more, while skipping to page three would bring nothing.
		pull(scroll, -400);
		waitFor(() -> list.getAdapter().getCount() == all);
		scroll.getRefreshableView().scrollTo(0, 0);
		// At the top a positive pull reloads from the first page.
		pull(scroll, 400);
		assertEquals(list.getAdapter().getCount(), list.getCount()); // 清空的列表立即告诉了 ListView
		waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void bannedUserCannotComment() {
		User me = user();
		me.CanComment = 2;
		Post p = post(master(), "求评论");
		loginAs(me.Phone);
		MainActivity main = open(MainActivity.class);
		ListView feed = list(main, R.id.lv_discover);
		waitRows(feed, 2);
		// The feed's comment button checks the stored flag and shows a dialog instead of starting
		// the detail screen.
		row(feed, 0).findViewById(R.id.tv_info_comm).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_msg_stop_comment), ((TextView) dialog.findViewById(R.id.content)).getText().toString());

		// 详情页本身不查，服务器拒绝并给出原因
		InformationDetailActivity d = openFromFeed(main, 0, 0);
		// Waits until the detail has loaded, shown by a non-empty author name.
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_detail_name)).getText().length() > 0);
		d.findViewById(R.id.ll_info_comm).performClick();
		((EditText) d.findViewById(R.id.edt_info_comm)).setText("想说话");
		d.findViewById(R.id.btn_info_send).performClick();
		waitFor(() -> "您已被禁止评论".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(p.comments.isEmpty());
		// The refusal only shows a toast; the screen stays open.
		assertFalse(d.isFinishing());
	}
}
