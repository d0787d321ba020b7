package com.jalbetia.ulife.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.ContactActions;
import com.jalbetia.ulife.server.PublishActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 有信、会话、通知、合作信息等测试的共用部分：替身上的种子站长和用户，以及像人一样下拉/上拉、点弹出窗口和对话框。
 */
public abstract class ContactsTestCase extends ServerTestCase {

	protected ContactActions contacts;
	/** 待发布信息和合作资讯在这里。 */
	protected PublishActions publish;
	protected User master;
	protected User user;

	@Before
	public void seedContacts() {
		contacts = ContactActions.of(server);
		publish = PublishActions.of(server);
		master = server.store.userByPhone(Store.MASTER_PHONE);
		user = server.store.userByPhone(Store.USER_PHONE);
	}

	protected static String enc(String text) {
		return FaceStrUtils.encode(text);
	}

	/** 在列表上用手指下拉（fromStart）或上拉，松手。 */
	protected void pull(PullToRefreshBase<?> view, boolean fromStart) {
		int h = view.getHeight();
		float from = fromStart ? h / 4f : h * 3 / 4f;
		float to = fromStart ? from + 400 : from - 400;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** 屏幕上（最新的窗口先找）弹出窗口里的一个按钮。 */
	protected TextView popupButton(int id) {
		try {
			java.lang.reflect.Field f = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
			f.setAccessible(true);
			java.util.List<?> views = (java.util.List<?>) f.get(android.view.WindowManagerGlobal.getInstance());
			for (int i = views.size() - 1; i >= 0; i--) {
				View v = ((View) views.get(i)).findViewById(id);
				if (v != null && v.isShown()) {
					return (TextView) v;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 列表第 i 个数据行（跳过头部）的视图。 */
	protected View row(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		return list.getAdapter().getView(p, null, list);
	}

	protected int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** 点列表的第 i 个数据行。 */
	protected void clickRow(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), p, p);
	}

	protected Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
