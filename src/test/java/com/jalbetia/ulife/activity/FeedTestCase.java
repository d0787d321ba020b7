/*
 * Shared helpers for the feed and detail tests: they fetch the two seeded users from the fake
 * server store, add posts and comments straight into it without going through the app, unwrap
 * pull-to-refresh lists, and return the newest popup window.
 */
package com.jalbetia.ulife.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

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
		// Text is encoded with FaceStrUtils so the stored content matches what the app itself
		// sends; image paths become the post's list in the order given.
		return server.store.addPost(author.Uid, Store.SEED_AREA_ID, FaceStrUtils.encode(text), Arrays.asList(images));
	}

	protected Post.Comment comment(Post p, User author, String text) {
		// The comment is built and appended directly on the post object; an empty PreUid marks a
		// plain comment, while replies carry the Uid of the user replied to.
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
		// The layout ids name PullToRefreshListView wrappers; rows live in the inner refreshable
		// ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	protected void waitRows(ListView lv, int n) {
		waitFor(() -> rows(lv) == n);
	}

	protected static PopupWindow popup() {
		// Returns the latest popup known to the application shadow, so the click that shows it
		// must already have run.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
