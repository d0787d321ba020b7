package com.jalbetia.ulife.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * 信息流各测试共用：打开主界面（发现页）、取列表行、拉动刷新、造帖子和评论。
 */
public abstract class FeedTestCase extends ServerTestCase {

	protected User user() {
		return server.store.userByPhone(Store.USER_PHONE);
	}

	protected User master() {
		return server.store.userByPhone(Store.MASTER_PHONE);
	}

	/** 区域 52 里一条新帖子（文字按 app 的方式编码）。 */
	protected Post post(User author, String text, String... images) {
		return server.store.addPost(author.Uid, Store.SEED_AREA_ID, FaceStrUtils.encode(text), Arrays.asList(images));
	}

	protected Post.Comment comment(Post p, User author, String text) {
		Post.Comment c = new Post.Comment();
		c.CommentId = server.store.newId();
		c.Uid = author.Uid;
		c.PreUid = "";
		c.Content = FaceStrUtils.encode(text);
		c.CommentTime = Store.now();
		p.comments.add(c);
		return c;
	}

	protected MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** 列表（去掉头部）的行数。 */
	protected static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** 第 i 行（从 0 起）画出来的样子。 */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	protected void waitRows(ListView lv, int n) {
		waitFor(() -> rows(lv) == n);
	}

	/** 滚到列表底部再上拉（翻页）。 */
	protected static void pullUp(PullToRefreshListView v) {
		scrollTo(v.getRefreshableView(), v.getRefreshableView().getCount() - 1);
		pull(v, -400);
	}

	/** 滚到列表顶部再下拉（重新载入）。 */
	protected static void pullDown(PullToRefreshListView v) {
		scrollTo(v.getRefreshableView(), 0);
		pull(v, 400);
	}

	private static void scrollTo(ListView lv, int position) {
		int dir = position == 0 ? -1 : 1;
		for (int i = 0; i < 100 && lv.canScrollList(dir); i++) {
			lv.scrollListBy(dir * 200);
		}
	}

	/** 用手指拉：dy > 0 下拉，dy < 0 上拉。 */
	protected static void pull(PullToRefreshBase<?> v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 100, y = dy > 0 ? 100 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
