/*
 * Covers signing in on LoginActivity and the quick re-login on CancelLoginActivity against the
 * fake server. A successful login is checked through the received request and the user fields
 * saved in SharedUtil, and the screen opened next depends on the account type. Refusals are
 * checked by their toasts, in the order the activity validates input. A last test opens
 * CancelLoginActivity as the push receiver would, after another device signed in.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbetia.ulife.server.Request;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录（LoginActivity）：存下用户，进入主界面或先选城市；密码经 https 送出；空输入、错误密码、冻结和不存在的账号。
 * 快速重新登录（CancelLoginActivity）与“在另一台设备登录”的提示。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestCase {

	@Test
	public void loginStoresTheUserAndOpensCityChoiceOrMain() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_name, Store.USER_PHONE);
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		// A plain user, saved with type "2" and no area yet, goes to city choice first.
		assertStarted(SearchCityActivity.class, nextStarted(login));
		// The login is the last request the server received.
		Request r = server.received.get(server.received.size() - 1);
		assertEquals("login", r.action);
		assertTrue(r.secure); // 密码经 TLS 送出
		assertEquals(context.getString(R.string.toast_login_suc), ShadowToast.getTextOfLatestToast());
		User u = server.store.userByPhone(Store.USER_PHONE);
		assertTrue(SharedUtil.getBoolean(context, "isLogin", false));
		assertEquals(u.Uid, SharedUtil.getString(context, "Uid", ""));
		assertEquals("2", SharedUtil.getString(context, "Type", ""));
		assertEquals(u.Name, SharedUtil.getString(context, "Name", ""));
		assertEquals(Store.USER_PHONE, SharedUtil.getString(context, "Phone", ""));
		// The default of -1 makes the check fail unless login stored AllowPush.
		assertEquals(1, SharedUtil.getInt(context, "AllowPush", -1));

		// 区域站长带着自己的区域直接进入主界面
		login = open(LoginActivity.class);
		type(login, R.id.edt_login_name, Store.MASTER_PHONE);
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		// The master, type "1", goes straight to the main screen, with the master's area saved as
		// the current city.
		assertStarted(MainActivity.class, nextStarted(login));
		assertEquals("1", SharedUtil.getString(context, "Type", ""));
		assertEquals(Store.SEED_AREA_NAME, SharedUtil.getString(context, "currentCity", ""));
		assertEquals(Store.SEED_AREA_ID, SharedUtil.getString(context, "currentCityId", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesEmptyWrongFrozenAndUnknown() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btn_login);
		// The name is checked before the password, so each empty field gives its own toast.
		expectToast(R.string.toast_login_name_null);
		type(login, R.id.edt_login_name, Store.USER_PHONE);
		click(login, R.id.btn_login);
		expectToast(R.string.toast_login_pwd_null);

		type(login, R.id.edt_login_pwd, "wrong-pwd");
		click(login, R.id.btn_login);
		expectToast(R.string.toast_login_fail);

		// The store's user is frozen before retrying with the right password, so the frozen
		// message must win over a success.
		server.store.userByPhone(Store.USER_PHONE).frozen = true;
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		expectToast(R.string.toast_use_dongjie);

		// An unknown phone gives its own message.
		type(login, R.id.edt_login_name, "13912345678");
		click(login, R.id.btn_login);
		expectToast(R.string.toast_use_null);
		// No refused attempt sets isLogin or leaves the screen.
		assertFalse(SharedUtil.getBoolean(context, "isLogin", false));
		assertFalse(login.isFinishing());
	}

	@Test
	public void quickReLoginOnTheLockedScreen() {
		loginAs(Store.USER_PHONE);
		// A saved login with isLogin cleared is the state the quick re-login screen expects; it
		// shows the saved name.
		SharedUtil.putBoolean(context, "isLogin", false);
		CancelLoginActivity cancel = open(CancelLoginActivity.class);
		assertEquals("小明", text(cancel, R.id.tv_cancel_name));
		click(cancel, R.id.btn_cancel_login);
		expectToast(R.string.toast_login_pwd_null);
		type(cancel, R.id.edt_cancel_login, "wrong-pwd");
		click(cancel, R.id.btn_cancel_login);
		expectToast(R.string.toast_login_fail);
		type(cancel, R.id.edt_cancel_login, Store.SEED_PWD);
		click(cancel, R.id.btn_cancel_login);
		assertStarted(MainActivity.class, nextStarted(cancel));
		assertEquals(context.getString(R.string.toast_login_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(SharedUtil.getBoolean(context, "isLogin", false));
		assertTrue(cancel.isFinishing());

		// 忘记密码；更多 → 切换账号
		cancel = open(CancelLoginActivity.class);
		click(cancel, R.id.tv_cancel_forget);
		assertStarted(FoundPwdVerifyActivity.class, nextStarted(cancel));
		// The more button shows a popup whose switch-user entry opens LoginActivity and closes
		// both the popup and the screen.
		click(cancel, R.id.tv_cancel_more);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		more.getContentView().findViewById(R.id.tv_window_changeuser).performClick();
		assertStarted(LoginActivity.class, nextStarted(cancel));
		assertTrue(cancel.isFinishing());
		assertFalse(more.isShowing());
	}

	@Test
	public void loggedInElsewhereShowsTheDialog() {
		loginAs(Store.USER_PHONE);
		MainActivity main = open(MainActivity.class);
		// The message stored under loginTime is shown word for word in the dialog.
		String msg = "您的账号于2024-05-01 10:00在另一台设备登录";
		SharedUtil.putString(context, "loginTime", msg);
		// Opened with from set to MyReceiver, the screen finishes MainActivity and clears isLogin.
		CancelLoginActivity cancel = open(CancelLoginActivity.class,
				new Intent(context, CancelLoginActivity.class).putExtra("from", "MyReceiver"));
		assertTrue(main.isFinishing());
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(msg, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		clickDialog(R.id.btn_yes);
		assertFalse(dialog.isShowing());
		// Confirming only dismisses the dialog; the screen stays so the user can sign in again.
		assertFalse(cancel.isFinishing());
	}
}
