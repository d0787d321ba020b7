/*
 * Shared base for the contact-related activity tests. Before each test it builds the contact and
 * publish action helpers over the test server and looks up the seeded master and ordinary user by
 * phone. It also offers helpers that encode text, find a shown popup button and click a data row
 * of a list.
 */
package com.jalbetia.ulife.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.ContactActions;
import com.jalbetia.ulife.server.PublishActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * 有信、会话、通知、合作信息等测试的共用部分：替身上的种子站长和用户，点列表行和弹出窗口里的按钮。
 */
public abstract class ContactsTestCase extends ServerTestCase {

	protected ContactActions contacts;
	/** 待发布信息和合作资讯在这里。 */
	protected PublishActions publish;
	protected User master;
	protected User user;

	@Before
	public void seedContacts() {
		// Runs under @Before, so every subclass test starts with these fields bound to the current
		// server. Both phones must already be seeded in its store.
		contacts = ContactActions.of(server);
		publish = PublishActions.of(server);
		master = server.store.userByPhone(Store.MASTER_PHONE);
		user = server.store.userByPhone(Store.USER_PHONE);
	}

	/**
	 * Seeded message and post content goes through FaceStrUtils.encode. Tests then compare the
	 * screens' text against the unencoded string.
	 */
	protected static String enc(String text) {
		return FaceStrUtils.encode(text);
	}

	/** 屏幕上（最新的窗口先找）弹出窗口里的一个按钮。 */
	protected TextView popupButton(int id) {
		try {
			// Reads the window manager's private list of root views by reflection. Popup windows
			// are separate windows, not part of the activity's view tree.
			java.lang.reflect.Field f = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
			f.setAccessible(true);
			java.util.List<?> views = (java.util.List<?>) f.get(android.view.WindowManagerGlobal.getInstance());
			// Walks backward so the most recently added window wins. A match that is not shown is
			// skipped. Null means no shown window has the id yet, which callers poll on with
			// waitFor.
			for (int i = views.size() - 1; i >= 0; i--) {
				View v = ((View) views.get(i)).findViewById(id);
				if (v != null && v.isShown()) {
					return (TextView) v;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			// A reflection failure is turned into an AssertionError, so the test fails instead of
			// silently getting null.
			throw new AssertionError(e);
		}
	}

	/** 点列表的第 i 个数据行。 */
	protected void clickRow(ListView list, int i) {
		// Header views come first in the adapter, so data row 0 sits at position
		// getHeaderViewsCount(). The same value is passed as the row id.
		int p = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), p, p);
	}
}
