/*
 * Tests the discover feed inside MainActivity against posts seeded through the FeedTestCase
 * helpers. The first test checks how a row renders a post, the unread-message banner, paging by
 * pull-up, reloading by pull-down or by an EventBus event, and the banner opening MyMsgActivity.
 * Another test drops one getInformation request and reads the Page values the server received, to
 * check that the same page is asked for again. The last test switches the stored current city to
 * check the two empty-state texts.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 发现页：浏览本区域的信息流（作者、带表情的文字、时间、计数、单图/多图），下拉重载、上拉翻页，
 * 未开通服务的区域和没有信息的区域，未读消息条打开“我的消息”。
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFeedTest extends FeedTestCase {

	@Test
	public void browsePagesAndOpensUnreadMessages() {
		User me = user();
		User other = master();
		// Nine text posts and one three-image post fill page one. The user's own post, added last,
		// is the newest and shows as row 0.
		for (int i = 0; i < 9; i++) {
			post(other, "第" + i + "条");
		}
		post(other, "三张图", "/Uploads/a.jpg", "/Uploads/b.jpg", "/Uploads/c.jpg");
		Post mine = post(me, "今天天气好[微笑]", "/Uploads/one.jpg");
		mine.attention.add(other.Uid);
		comment(mine, other, "不错");
		me.unreadComments = 1;
		loginAs(me.Phone);

		MainActivity main = open(MainActivity.class);
		PullToRefreshListView ptr = main.findViewById(R.id.lv_discover);
		ListView lv = ptr.getRefreshableView();
		waitRows(lv, 10);
		View first = row(lv, 0);
		assertEquals(me.Name, ((TextView) first.findViewById(R.id.tv_info_name)).getText().toString());
		CharSequence text = ((TextView) first.findViewById(R.id.tv_info_content)).getText();
		assertEquals("今天天气好[微笑]", text.toString());
		// The emoji tag stays in the text but is drawn as exactly one ImageSpan.
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(mine.PublishTime, ((TextView) first.findViewById(R.id.tv_info_postime)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_info_comm)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_info_attent)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_info_single).getVisibility());
		// The delete icon shows only on the logged-in user's own post, and it is gone on the other
		// author's row.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_more_del).getVisibility());
		View grid = row(lv, 1);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.gridView).getVisibility());
		assertEquals(3, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(View.GONE, grid.findViewById(R.id.iv_more_del).getVisibility());

		// 未读评论条
		TextView banner = main.findViewById(R.id.tv_msg_num);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_msg_num).getVisibility());
		assertEquals("1条新消息", banner.getText().toString());

		// 上拉：第二页（种子里的那条），到了最后一页只能下拉
		pullUp(ptr);
		// Twelve rows means the eleven posts seeded here plus one already in the store. On the
		// last page the mode allows only pulling from the start.
		waitRows(lv, 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getCurrentMode());
		// 下拉：从第一页重新载入，新发的也在
		post(other, "刚发的");
		pullDown(ptr);
		assertEquals(lv.getAdapter().getCount(), lv.getCount()); // 清空的列表立即告诉了 ListView
		waitFor(() -> rows(lv) == 10 && "刚发的".equals(((TextView) row(lv, 0).findViewById(R.id.tv_info_content)).getText().toString()));
		// The event clears the list at once, so the adapter and ListView counts agree before the
		// reload brings ten rows back.
		EventBus.getDefault().post(new UseClickEventBean(16)); // 站长发布成功后发布页发的：清空重载
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		waitRows(lv, 10);

		banner.performClick();
		Intent msg = nextStarted(main);
		assertEquals(MyMsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("discover", msg.getStringExtra("from"));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() {
		// Eleven posts make two pages. After one dropped request, pull-up is retried until three
		// getInformation requests are seen, and the last two both ask for page 2.
		for (int i = 0; i < 11; i++) {
			post(master(), "第" + i + "条");
		}
		loginAs(user().Phone);
		MainActivity main = open(MainActivity.class);
		PullToRefreshListView ptr = main.findViewById(R.id.lv_discover);
		ListView lv = ptr.getRefreshableView();
		waitRows(lv, 10);
		dropOnce("getInformation");
		// 上拉，失败回来后再上拉：再要的还是第 2 页
		waitFor(() -> {
			pullUp(ptr);
			return pages().size() == 3;
		});
		assertEquals(Arrays.asList("1", "2", "2"), pages());
		waitRows(lv, 12);
	}

	/**
	 * Collects the Page parameter of every getInformation request the server saw, in arrival
	 * order.
	 */
	private List<String> pages() {
		return server.received.stream().filter(r -> "getInformation".equals(r.action)).map(r -> r.param("Page")).collect(Collectors.toList());
	}

	@Test
	public void areaWithoutServiceAndEmptyAreaShowTheirViews() {
		loginAs(user().Phone);
		// The server does not serve this area id, so the screen shows the "not joined" text, hides
		// the list and shows the district name. Adding the id to servedAreas with no posts gives
		// the "no information" text instead.
		SharedUtil.putString(context, "currentCity", "海淀区");
		SharedUtil.putString(context, "currentCityId", "503");
		MainActivity main = open(MainActivity.class);
		TextView not = main.findViewById(R.id.tv_not);
		waitFor(() -> main.getString(R.string.text_not_join).equals(not.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_discover_null).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lv_discover).getVisibility());
		assertEquals("海淀区", ((TextView) main.findViewById(R.id.tv_cur_username)).getText().toString());

		server.store.servedAreas.add("503");
		MainActivity again = open(MainActivity.class);
		TextView not2 = again.findViewById(R.id.tv_not);
		waitFor(() -> again.getString(R.string.text_not_info).equals(not2.getText().toString()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_discover_null).getVisibility());
		assertTrue(again.findViewById(R.id.lv_discover).getVisibility() != View.VISIBLE);
	}
}
