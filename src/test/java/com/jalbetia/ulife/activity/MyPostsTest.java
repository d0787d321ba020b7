/*
 * Checks the "my posts" list of IssueActivity against the test server: only the logged-in user's
 * posts appear, loaded in pages, and each row can be followed, unfollowed, deleted or opened into
 * InformationDetailActivity. The second test holds back, drops or refuses the myInformation reply
 * to show that a pull-down keeps the rows already shown while it waits and after a failure.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * 我的发布（IssueActivity + MyInfoAdapter）：只有我的信息，分页；关注/取消关注；删除；打开详情。
 */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest extends FeedTestCase {

	@Test
	public void myPostsPageFollowDeleteAndOpen() {
		User me = user();
		// The master's post must not show in this list.
		post(master(), "别人的");
		for (int i = 0; i < 10; i++) {
			post(me, "我的" + i);
		}
		// A post in area "503" is added last, so it heads the list, and its row text gets that
		// area's name as a prefix.
		Post other = server.store.addPost(me.Uid, "503", com.jalbetia.ulife.util.FaceStrUtils.encode("海淀的"), java.util.Collections.<String>emptyList());
		loginAs(me.Phone);

		IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
		PullToRefreshListView ptr = issue.findViewById(R.id.lv_myissue);
		ListView lv = ptr.getRefreshableView();
		waitRows(lv, 10);
		TextView first = row(lv, 0).findViewById(R.id.tv_info_content);
		assertEquals("【海淀区】海淀的", first.getText().toString());
		assertEquals(me.Name, ((TextView) row(lv, 0).findViewById(R.id.tv_info_name)).getText().toString());
		droppedOnceThenPullAgain(ptr, "myInformation", true, () -> rows(lv) == 12); // 断网，再拉取到的还是第二页 // 10 条 + 另一区域的 1 条 + 种子那条

		// 关注、取消关注
		row(lv, 0).findViewById(R.id.tv_info_attent).performClick();
		// The follow must reach the server post before the row's counter reads 1.
		waitFor(() -> other.attention.contains(me.Uid));
		waitFor(() -> "1".equals(((TextView) row(lv, 0).findViewById(R.id.tv_info_attent)).getText().toString()));
		row(lv, 0).findViewById(R.id.tv_info_attent).performClick();
		waitFor(() -> "0".equals(((TextView) row(lv, 0).findViewById(R.id.tv_info_attent)).getText().toString()));
		assertFalse(other.attention.contains(me.Uid));

		// 删除
		row(lv, 0).findViewById(R.id.iv_more_del).performClick();
		// Idling the main looper lets the popup show before its button is looked up.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		popup().getContentView().findViewById(R.id.tv_window_del).performClick();
		// Deleting one of the 12 rows leaves 11, and the post is gone from the store.
		waitRows(lv, 11);
		assertNull(server.store.post(other.InformationId));

		// 打开详情：标上区域
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent i = nextStarted(issue);
		assertEquals("myinfo", i.getStringExtra("flag"));
		InformationDetailActivity d = Robolectric.buildActivity(InformationDetailActivity.class, i).setup().get();
		TextView content = d.findViewById(R.id.tv_detail_content);
		waitFor(() -> content.getText().length() > 0);
		assertEquals("【北京】我的9", content.getText().toString());
	}

	@Test
	public void aPullDownKeepsTheListUntilItsReplyAndAfterAFailure() {
		User me = user();
		post(me, "我的");
		loginAs(me.Phone);
		IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
		PullToRefreshListView ptr = issue.findViewById(R.id.lv_myissue);
		ListView lv = ptr.getRefreshableView();
		// The user's post plus the seeded one make two rows.
		waitRows(lv, 2);
		CountDownLatch reply = new CountDownLatch(1);
		// hold keeps the reply back until the latch is released, so the list can be checked while
		// the refresh is still running.
		hold("myInformation", reply);
		try {
			pullDown(ptr);
			pull(ptr, 1); // 回复到来之前点一下列表
			assertEquals(2, rows(lv));
		} finally {
			// The latch is released in finally, so the held reply gets out even when an assertion
			// above fails.
			reply.countDown();
		}
		// The second request is the pull-down; the test also waits for the refresh to end before
		// checking rows.
		waitFor(() -> requests("myInformation") == 2 && !refreshing(ptr));
		assertEquals(2, rows(lv));

		// 下拉时断网、被拒绝：刷新结束，列表还在
		dropOnce("myInformation");
		pullDown(ptr);
		waitFor(() -> requests("myInformation") == 3 && !refreshing(ptr));
		assertEquals(2, rows(lv));
		failOnce("myInformation");
		pullDown(ptr);
		waitFor(() -> requests("myInformation") == 4 && !refreshing(ptr));
		assertEquals(2, rows(lv));
	}
}
