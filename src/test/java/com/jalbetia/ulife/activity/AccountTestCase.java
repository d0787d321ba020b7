/*
 * Adds the page actions that account tests repeat to ServerTestCase: setting field text, clicking
 * views, waiting for a given toast, waiting until a page's request has its reply, and opening
 * MainActivity on its fourth tab. The waits go through waitFor, so each advances the main looper
 * and fails after 10 seconds.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.util.NetRequestUtil;

import org.robolectric.shadows.ShadowToast;

/**
 * 账号各页测试的共同动作：填写、点击、等提示和回复、打开“我的”标签。
 */
public abstract class AccountTestCase extends ServerTestCase {

	/**
	 * Sets the text directly, without key events.
	 */
	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 等到最新的提示是 string 资源 res。 */
	protected void expectToast(int res) {
		// Resolves the resource to its text before comparing.
		expectToast(context.getString(res));
	}

	protected void expectToast(String text) {
		// Comparing from the expected side also copes with no toast yet (null).
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 等到页面最近一次请求（字段 netRequest）的回复已交给页面。 */
	protected void waitForReply(Activity a) {
		waitFor(() -> {
			try {
				// getDeclaredField looks only at the page's own class, so netRequest must be
				// declared there, not in a superclass.
				java.lang.reflect.Field f = a.getClass().getDeclaredField("netRequest");
				f.setAccessible(true);
				NetRequestUtil n = (NetRequestUtil) f.get(a);
				// A non-empty getResult() is taken as the sign that the reply was delivered; while
				// the field is still null the wait goes on.
				return n != null && !n.getResult().isEmpty();
			} catch (ReflectiveOperationException e) {
				// A missing field becomes a test failure instead of a timeout.
				throw new AssertionError(e);
			}
		});
	}

	/** 打开主界面并切到“我的”标签。 */
	protected MainActivity openMineTab() {
		MainActivity main = open(MainActivity.class);
		((ViewGroup) main.findViewById(R.id.homeTabs)).getChildAt(3).performClick();
		// Runs the work posted by the tab click before the tab's views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	protected void assertStarted(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
