/*
 * Drives the discover feed and the information detail screen as the plain user or the area master,
 * against a fake server whose store the tests seed and inspect. The flows covered are following
 * and unfollowing, deleting one's own posts, and the master's moderation popup for remark names
 * and comment or publish bans. Each test seeds the store, logs in, opens MainActivity, waits for
 * feed rows, then clicks views and waits until both the screen and the store objects change. The
 * detail screen is built by hand from the intent the feed started, so both activities stay alive
 * and a change made on one can be checked on the other.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.bean.MsgList;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 发现页和详情页上的操作：关注/取消关注，删自己的信息，站长管理用户（备注名、禁止/允许评论和发布）。
 */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest extends FeedTestCase {

	@Test
	public void followFromFeedAndDetailThenDeleteOwnPosts() {
		// The feed is newest first, so the seeded post plus the two added here give three rows:
		// the second own post at row 0, the other user's at row 1, the seed at row 2.
		User me = user();
		Post theirs = post(master(), "别人的");
		Post mineToo = post(me, "我的第二条");
		loginAs(me.Phone);
		MainActivity main = open(MainActivity.class);
		ListView feed = list(main, R.id.lv_discover);
		waitRows(feed, 3);

		// 发现页关注别人的信息（第 1 行）
		row(feed, 1).findViewById(R.id.tv_info_attent).performClick();
		// The attention label on a row shows 1 once this user follows the post and 0 otherwise, as
		// the later unfollow check shows.
		waitFor(() -> "1".equals(text(row(feed, 1), R.id.tv_info_attent)));
		assertTrue(theirs.attention.contains(me.Uid));

		// 详情页取消关注，发现页跟着变
		feed.performItemClick(null, feed.getHeaderViewsCount() + 1, 0);
		// setup() runs the detail activity's lifecycle from the started intent while MainActivity
		// stays alive, so the feed row can be checked after the detail screen acts.
		InformationDetailActivity d = Robolectric.buildActivity(InformationDetailActivity.class, nextStarted(main)).setup().get();
		TextView attent = d.findViewById(R.id.tv_attent);
		waitFor(() -> d.getString(R.string.text_info_attent_already).equals(attent.getText().toString()));
		d.findViewById(R.id.ll_info_attent).performClick();
		waitFor(() -> d.getString(R.string.toast_attent_cancle).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(theirs.attention.contains(me.Uid));
		// Unfollowing on the detail screen must also reset the feed row's label, with no reload of
		// the feed.
		assertEquals("0", text(row(feed, 1), R.id.tv_info_attent));
		// rightTv stays hidden for someone else's post; it only appears for the user's own post,
		// as the second detail screen below shows.
		assertEquals(View.GONE, d.findViewById(R.id.rightTv).getVisibility());

		// 从发现页删自己的信息（第 0 行）
		row(feed, 0).findViewById(R.id.iv_more_del).performClick();
		// The delete popup is posted to the main looper, so pending tasks must run before popup()
		// can find it.
		shadowMain();
		popup().getContentView().findViewById(R.id.tv_window_del).performClick();
		waitRows(feed, 2);
		assertNull(server.store.post(mineToo.InformationId));

		// 从详情页删自己的信息（种子那条，现在是第 1 行）
		String seedId = server.store.posts.get(1).InformationId;
		feed.performItemClick(null, feed.getHeaderViewsCount() + 1, 0);
		InformationDetailActivity d2 = Robolectric.buildActivity(InformationDetailActivity.class, nextStarted(main)).setup().get();
		// The detail screen only learns that the post is the user's own from its reply, so the
		// test waits for rightTv to appear before clicking it.
		waitFor(() -> d2.findViewById(R.id.rightTv).getVisibility() == View.VISIBLE);
		d2.findViewById(R.id.rightTv).performClick();
		TextView del = popup().getContentView().findViewById(R.id.tv_window_info_del);
		assertEquals(d2.getString(R.string.window_del_info), del.getText().toString());
		del.performClick();
		// Deleting from the detail screen finishes it; the feed then drops that row too, leaving
		// only the other user's post.
		waitFor(d2::isFinishing);
		assertNull(server.store.post(seedId));
		assertEquals(1, rows(feed));
		assertEquals("别人的", text(row(feed, 0), R.id.tv_info_content));
	}

	/**
	 * Runs every task queued on the main looper, so a popup or dialog posted by a click exists
	 * before the test looks it up.
	 */
	private void shadowMain() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * As the master, bans and re-allows the seeded user from the feed row's avatar and from the
	 * comment avatar on the detail screen, checking that the popup labels switch between the ban
	 * and allow wordings as the user's flags change.
	 */
	@Test
	public void masterModeratesFromFeedAndComment() {
		User master = master();
		User u = user();
		// The comment goes on the seeded post at store index 0, the only post in this feed.
		Post.Comment c = comment(server.store.posts.get(0), u, "我来评论");
		loginAs(master.Phone);
		MainActivity main = open(MainActivity.class);
		ListView feed = list(main, R.id.lv_discover);
		waitRows(feed, 1);

		// 行上的头像：备注名
		row(feed, 0).findViewById(R.id.iv_info_avator).performClick();
		shadowMain();
		View pop = popup().getContentView();
		// Before any change the popup offers to ban both commenting and publishing.
		assertEquals(main.getString(R.string.popu_comm_not), text(pop, R.id.tv_window_comm));
		assertEquals(main.getString(R.string.popu_public_not), text(pop, R.id.tv_window_issue));
		pop.findViewById(R.id.tv_window_remark).performClick();
		shadowMain();
		Dialog remark = ShadowDialog.getLatestDialog();
		EditText name = remark.findViewById(R.id.edt_dialog_remark);
		// The remark dialog opens filled with the user's current name.
		assertEquals(u.Name, name.getText().toString());
		name.setText("楼下小明");
		remark.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> "楼下小明".equals(text(row(feed, 0), R.id.tv_info_name)));
		// The remark is stored on the master's user object, keyed by the moderated user's Uid.
		assertEquals("楼下小明", master.remarks.get(u.Uid));

		// 禁止评论、禁止发布，标签和行上的标记跟着变
		row(feed, 0).findViewById(R.id.iv_info_avator).performClick();
		shadowMain();
		popup().getContentView().findViewById(R.id.tv_window_comm).performClick();
		waitFor(() -> row(feed, 0).findViewById(R.id.iv_stop_comm).getVisibility() == View.VISIBLE);
		// In these store flags 2 marks a ban and 1 an allowance, as the checks after the re-allow
		// clicks show.
		assertEquals(2, u.CanComment);
		row(feed, 0).findViewById(R.id.iv_info_avator).performClick();
		shadowMain();
		pop = popup().getContentView();
		assertEquals(main.getString(R.string.popu_comm_yes), text(pop, R.id.tv_window_comm));
		pop.findViewById(R.id.tv_window_issue).performClick();
		waitFor(() -> row(feed, 0).findViewById(R.id.iv_stop_issue).getVisibility() == View.VISIBLE);
		assertEquals(2, u.CanPublish);

		// 评论里的头像：允许评论、允许发布（详情页）
		feed.performItemClick(null, feed.getHeaderViewsCount(), 0);
		InformationDetailActivity d = Robolectric.buildActivity(InformationDetailActivity.class, nextStarted(main)).setup().get();
		ListView comments = d.findViewById(R.id.lv_data);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		View commentRow = comments.getAdapter().getView(0, null, comments);
		assertEquals("楼下小明", text(commentRow, R.id.tv_comm_name));
		commentRow.findViewById(R.id.iv_comm_avatar).performClick();
		shadowMain();
		pop = popup().getContentView();
		assertEquals(d.getString(R.string.popu_comm_yes), text(pop, R.id.tv_window_comm));
		assertEquals(d.getString(R.string.popu_public_yes), text(pop, R.id.tv_window_issue));
		// The current value is captured so the wait below can see the adapter item change, not
		// only the store.
		int shown = ((MsgList) comments.getAdapter().getItem(0)).getIsComment();
		pop.findViewById(R.id.tv_window_comm).performClick();
		waitFor(() -> u.CanComment == 1 && ((MsgList) comments.getAdapter().getItem(0)).getIsComment() != shown); // 回复交回页面
		commentRow = comments.getAdapter().getView(0, null, comments);
		commentRow.findViewById(R.id.iv_comm_avatar).performClick();
		shadowMain();
		pop = popup().getContentView();
		assertEquals(d.getString(R.string.popu_comm_not), text(pop, R.id.tv_window_comm));
		pop.findViewById(R.id.tv_window_issue).performClick();
		waitFor(() -> u.CanPublish == 1);
		// Re-allowing from the detail screen must also hide both stop markers on the feed row
		// behind it.
		waitFor(() -> row(feed, 0).findViewById(R.id.iv_stop_issue).getVisibility() == View.GONE
				&& row(feed, 0).findViewById(R.id.iv_stop_comm).getVisibility() == View.GONE);
		// Moderation leaves the comment itself in place.
		assertEquals(c, server.store.posts.get(0).comments.get(0));
	}

	/**
	 * Confirms a remark while a pull-down reload of the feed is in flight; the test passes only if
	 * the feed still ends with its one row and the master's remark for the user is saved.
	 */
	@Test
	public void remarkSetWhileTheFeedReloads() {
		User u = user();
		loginAs(master().Phone);
		MainActivity main = open(MainActivity.class);
		PullToRefreshListView ptr = main.findViewById(R.id.lv_discover);
		ListView feed = ptr.getRefreshableView();
		waitRows(feed, 1);
		row(feed, 0).findViewById(R.id.iv_info_avator).performClick();
		shadowMain();
		popup().getContentView().findViewById(R.id.tv_window_remark).performClick();
		shadowMain();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.edt_dialog_remark)).setText("楼下小明");

		// 下拉重新载入，列表的回复还没到就确定备注：两个回复各按自己的请求处理
		pullDown(ptr);
		remark.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> rows(feed) == 1 && "楼下小明".equals(master().remarks.get(u.Uid)));
	}

	@Test
	public void bansShowInTheBannedUsersFeed() {
		User u = user();
		u.CanComment = 2;
		u.CanPublish = 2;
		loginAs(u.Phone);
		MainActivity main = open(MainActivity.class);
		waitRows(list(main, R.id.lv_discover), 1);
		assertEquals(2, SharedUtil.getInt(context, "CanComment", 1));
		assertEquals(2, SharedUtil.getInt(context, "CanPublish", 1));


		// 冻结的账号：下次拉取时提示并回到注销页
		u.frozen = true;
		// Reopening MainActivity makes it fetch again, and that fetch finds the account frozen.
		MainActivity again = open(MainActivity.class);
		Intent next = nextStarted(again);
		assertEquals(CancelLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(again.getString(R.string.toast_use_dongjie), ShadowToast.getTextOfLatestToast());
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		// Logging out resets CanComment to 1; the default of 2 passed here means a missing key
		// would fail the check.
		assertEquals(1, SharedUtil.getInt(context, "CanComment", 2));
	}
}
