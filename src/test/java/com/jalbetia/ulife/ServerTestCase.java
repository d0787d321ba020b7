/*
 * A JUnit base for Robolectric tests that starts a server before each test and stops it after.
 * Subclasses put the app into a logged-in state with loginAs, drive pages with open, text, row and
 * the pull helpers, and synchronise with waitFor, which runs the main looper until a condition
 * holds. The server's handler for a single action can be swapped to delay its reply (hold), refuse
 * it once (failOnce) or drop it once (dropOnce). The two ...Again helpers combine these with a
 * pull and a retry.
 */
package com.jalbetia.ulife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.Action;
import com.jalbetia.ulife.server.Reply;
import com.jalbetia.ulife.server.StandInServer;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.After;
import org.junit.Before;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 测试基类：每个测试一个后端替身（经代理设置接入），并提供登录状态、等待回复，以及打开页面、读文字、取列表行、
 * 拉动刷新、点对话框等共用动作。
 */
public abstract class ServerTestCase {

	protected StandInServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// EventBus.getDefault() 是静态的：前面测试的界面还订阅着（用着旧的 prefs），每个测试换一个新的。
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		server = StandInServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		// Stopped after each test so the next test starts its own.
		server.stop();
	}

	/** 像登录成功那样写入用户（LoginActivity 写的那些键），并选好当前区域。 */
	protected User loginAs(String phone) {
		// The phone must belong to a user in the server's store; otherwise u is null and the first
		// put fails.
		User u = server.store.userByPhone(phone);
		SharedUtil.putBoolean(context, "isLogin", true);
		SharedUtil.putString(context, "Uid", u.Uid);
		SharedUtil.putString(context, "Type", u.Type);
		SharedUtil.putString(context, "Name", u.Name);
		SharedUtil.putString(context, "Image", u.Image);
		SharedUtil.putString(context, "Phone", u.Phone);
		SharedUtil.putString(context, "currentCity", com.jalbetia.ulife.server.Store.SEED_AREA_NAME);
		// The city id is the same fixed value whichever user logs in.
		SharedUtil.putString(context, "currentCityId", "52");
		return u;
	}

	/** 让主线程处理消息（时钟每轮前进 20 毫秒，postDelayed 的也会执行），直到条件成立（最多 10 秒）。 */
	protected void waitFor(BooleanSupplier condition) {
		// The timeout is wall-clock time, not the simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each pass advances the main looper's clock by 20 ms, running messages due by then,
			// and then sleeps 20 ms of real time so work on other threads can progress; a
			// condition met on the third check has advanced the clock 40 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Once the condition holds, runs tasks already queued without delay, so their effects are
		// visible to the asserts that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 打开页面（和 Robolectric.buildActivity(type) 一样），走完 setup。 */
	protected <T extends Activity> T open(Class<T> type) {
		// setup() takes the page through create, start and resume until it is visible.
		return Robolectric.buildActivity(type, new Intent(context, type)).setup().get();
	}

	/** 按前一个页面发出的 Intent 打开下一个页面（先确认 Intent 指向 type）。 */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once when the Intent names another activity, rather than building the wrong
		// page.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 等到 a 启动下一个页面，返回它的 Intent。 */
	protected Intent nextStarted(Activity a) {
		// The array slot lets the lambda store the intent; getNextStartedActivity takes it off the
		// shadow's queue, so each call returns a different start.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 页面上 id 那个 TextView 的文字。 */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** root 里 id 那个 TextView 的文字（列表行、弹出窗口等）。 */
	protected static String text(View root, int id) {
		// Throws if the id is missing or not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 最新的提示（没有时为 "null"）。 */
	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** 最近弹出的对话框。 */
	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 等最新的 CommonDialog 显示出来，点它上面的按钮（btn_yes 为“确定”）。 */
	protected void clickDialog(int buttonId) {
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		latestDialog().findViewById(buttonId).performClick();
	}

	/** 列表（去掉头部）的行数。 */
	protected static int rows(ListView lv) {
		// Only headers are subtracted, so footers still count: 1 header, 3 items and 1 footer give
		// 4.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** 第 i 个数据行（从 0 起，跳过头部）画出来的样子。 */
	protected static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row rather than returning the one on
		// screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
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
		// Only whether position is 0 matters: 0 scrolls up to the top, any other value scrolls
		// down to the end.
		int dir = position == 0 ? -1 : 1;
		// At most 100 steps of 200 px, stopping once the list cannot move further that way.
		for (int i = 0; i < 100 && lv.canScrollList(dir); i++) {
			lv.scrollListBy(dir * 200);
		}
	}

	/** 用手指拉：dy > 0 下拉，dy < 0 上拉，松手。 */
	protected static void pull(PullToRefreshBase<?> v, float dy) {
		long t = SystemClock.uptimeMillis();
		// A downward pull starts at y 100, an upward one at 600 so it has room to travel.
		float x = 100, y = dy > 0 ? 100 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves each cover a tenth of dy; for dy = -400 they go 560, 520 and so on to 200,
			// where the UP event lands at t + 120 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** 拉出的刷新还没结束（还没调 onRefreshComplete）。 */
	protected static boolean refreshing(PullToRefreshBase<?> v) {
		// Reads the private field by reflection; the result is unboxed to boolean.
		return ReflectionHelpers.getField(v, "mRefreshing");
	}

	/** 替身上 action 收到过的请求数。 */
	protected long requests(String action) {
		// Calling equals on action keeps requests with a null action from failing.
		return server.received.stream().filter(r -> action.equals(r.action)).count();
	}

	/** 换掉 action：回复要等 release 放行（最多 10 秒）才发出，请求在这期间挂着。 */
	protected void hold(String action, CountDownLatch release) {
		// Taken before the swap so the wrapper can still answer with the real handler.
		Action real = server.action(action);
		server.on(action, r -> {
			try {
				// Blocks the server's thread for this request until release reaches zero or 10 s
				// pass; either way the real reply then goes out.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still replies.
				Thread.currentThread().interrupt();
			}
			return real.handle(r);
		});
	}

	/** 换掉 action：下一次请求答错误码 1（“服务器繁忙”），之后照常。 */
	protected void failOnce(String action) {
		Action real = server.action(action);
		server.on(action, r -> {
			// The real handler is put back before throwing, so only this one request is refused.
			server.on(action, real);
			throw new Reply(1, "服务器繁忙");
		});
	}

	/** 换掉 action：下一次请求连不上（替身答 HTTP 500，页面收到 onResultFail），之后照常。 */
	protected void dropOnce(String action) {
		Action real = server.action(action);
		server.on(action, r -> {
			// The same one-shot restore as failOnce, but a plain exception instead of a Reply.
			server.on(action, real);
			throw new IllegalStateException("网络断开");
		});
	}

	/** 替身拒绝一次 action：提示出来时刷新已结束，再拉一次（fromEnd 为上拉，否则下拉）就等到 loaded。 */
	protected void refusedOnceThenPullAgain(PullToRefreshListView v, String action, boolean fromEnd, BooleanSupplier loaded) {
		failOnce(action);
		// Clears older toasts so the wait below matches only the refusal of this pull.
		ShadowToast.reset();
		pullUpOrDown(v, fromEnd);
		// The second pull comes only after the refusal has been shown.
		waitFor(() -> "服务器繁忙".equals(toast()));
		pullUpOrDown(v, fromEnd);
		waitFor(loaded);
	}

	/** 拉的时候断网一次：刷新结束后接着拉（fromEnd 为上拉，否则下拉），直到 loaded（再取到的还是断网的那一页）。 */
	protected void droppedOnceThenPullAgain(PullToRefreshListView v, String action, boolean fromEnd, BooleanSupplier loaded) {
		dropOnce(action);
		pullUpOrDown(v, fromEnd);
		// Pulls again on every pass while loaded is false, so a pull that lands during the failing
		// refresh is followed by another; the number of pulls is not fixed.
		waitFor(() -> {
			if (!loaded.getAsBoolean()) {
				pullUpOrDown(v, fromEnd);
			}
			return loaded.getAsBoolean();
		});
	}

	private static void pullUpOrDown(PullToRefreshListView v, boolean fromEnd) {
		if (fromEnd) {
			pullUp(v);
		} else {
			pullDown(v);
		}
	}
}
