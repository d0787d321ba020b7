/*
 * One end-to-end run: it resolves the launcher activity from the manifest, logs in with the seeded
 * account, follows the started Intent to MainActivity, and checks the first feed row against the
 * seeded post. Each step that depends on a server reply waits with waitFor.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.util.SharedUtil;
import com.jalbetia.ulife.view.MyTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动：从清单的启动 intent 打开登录页，用种子账号登录，进入四个标签的主界面，发现页显示替身后端的第一条信息。
 * 也是在 Robolectric 里启动 app 的命令（见 README）。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestCase {

	@Test
	public void launcherLogsInToTheFeed() throws Exception {
		// Resolving the launcher intent through the package manager makes the test follow the
		// manifest instead of naming the activity.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		// Loads the resolved class by name and requires it to be an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(LoginActivity.class, login.getClass());

		// Only the area is preset here; the user keys that loginAs writes are left to the login
		// page.
		SharedUtil.putString(context, "currentCity", Store.SEED_AREA_NAME);
		SharedUtil.putString(context, "currentCityId", Store.SEED_AREA_ID);
		((EditText) login.findViewById(R.id.edt_login_name)).setText(Store.USER_PHONE);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(Store.SEED_PWD);
		login.findViewById(R.id.btn_login).performClick();
		Intent[] next = new Intent[1];
		// The login reply is asynchronous, so this waits for the started activity instead of
		// checking right after the click.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

		// The Intent from the login page is reused, so any extras it carries reach MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		assertEquals(4, ((MyTabWidget) main.findViewById(R.id.homeTabs)).getChildCount());
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		// The feed is ready once the adapter holds at least one row beyond its headers.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount());
		// Builds the first data row, just past the headers, and reads its content text.
		TextView content = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.tv_info_content);
		assertEquals(Store.SEED_POST_TEXT, content.getText().toString());
	}
}
