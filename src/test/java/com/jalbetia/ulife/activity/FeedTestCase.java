package com.jalbetia.ulife.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Action;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 信息流各测试共用：取发现页等的列表、等行数、弹出窗口、造帖子和评论。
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

	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	protected void waitRows(ListView lv, int n) {
		waitFor(() -> rows(lv) == n);
	}

	/** 换掉 action：回复要等 release 放行（最多 10 秒）才发出，请求在这期间挂着（同 ContactsTestCase）。 */
	protected void hold(String action, CountDownLatch release) {
		Action real = server.action(action);
		server.on(action, r -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return real.handle(r);
		});
	}

	/** 换掉 action：下一次请求连不上（替身答 HTTP 500，页面收到 onResultFail），之后照常（同 ContactsTestCase）。 */
	protected void dropOnce(String action) {
		Action real = server.action(action);
		server.on(action, r -> {
			server.on(action, real);
			throw new IllegalStateException("网络断开");
		});
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
