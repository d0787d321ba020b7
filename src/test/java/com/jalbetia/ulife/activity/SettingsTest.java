/*
 * Robolectric tests for the settings screen, each logged in as the seeded ordinary user by the
 * @Before method. They cover password change, logout with its confirm dialog, the push switch,
 * cache clearing, feedback and the about page. The server-side User record is kept in me, so the
 * tests assert server state directly after each UI action.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.jalbetia.ulife.server.AccountActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * 设置页：修改密码、退出登录、推送开关、清理缓存、意见反馈、关于我们。
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTestCase {

	/**
	 * This is the server store's record for the logged-in user, so changes made through the UI
	 * show up in its fields.
	 */
	private User me;

	@Before
	public void logIn() {
		me = loginAs(Store.USER_PHONE);
	}

	@Test
	public void changePassword() {
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.rl_change_pwd);
		UpdatePwdActivity update = open(UpdatePwdActivity.class, nextStarted(settings));
		// Checks run as: old password empty, new password empty, confirmation empty, then the
		// server checks the old password before the mismatch is reported, so a wrong old password
		// with a mismatched confirmation yields 原密码错误.
		click(update, R.id.btn_updatepwd);
		expectToast(R.string.toast_updatepwd_cur_null);
		type(update, R.id.edt_updatepwd_old, "wrong1");
		click(update, R.id.btn_updatepwd);
		expectToast(R.string.toast_updatepwd_new_null);
		type(update, R.id.edt_updatepwd_new, "secret9");
		click(update, R.id.btn_updatepwd);
		expectToast(R.string.toast_updatepwd_agin_null);
		type(update, R.id.edt_updatepwd_agin, "secret8");
		click(update, R.id.btn_updatepwd);
		expectToast("原密码错误");
		type(update, R.id.edt_updatepwd_old, Store.SEED_PWD);
		click(update, R.id.btn_updatepwd);
		expectToast("两次输入的密码不一致");
		// None of the failed attempts changed the stored password.
		assertEquals(Store.SEED_PWD, me.Pwd);

		type(update, R.id.edt_updatepwd_agin, "secret9");
		click(update, R.id.btn_updatepwd);
		expectToast(R.string.toast_alter_suc);
		assertTrue(update.isFinishing());
		assertEquals("secret9", me.Pwd);
	}

	@Test
	public void logOutBackToQuickLogin() {
		MainActivity main = openMineTab();
		click(main, R.id.ll_mine_setting);
		SettingActivity settings = open(SettingActivity.class, nextStarted(main));
		// A registration id is set so that clearing it on the server can confirm that logout
		// reached the server.
		me.registrationID = "10";
		click(settings, R.id.btn_cancle_login);
		// Cancelling the dialog leaves settings open.
		clickDialog(R.id.btn_no); // 取消
		assertFalse(settings.isFinishing());
		click(settings, R.id.btn_cancle_login);
		clickDialog(R.id.btn_yes);
		assertStarted(CancelLoginActivity.class, nextStarted(settings));
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		// Logout clears isLogin but keeps the Uid in preferences.
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		assertEquals(me.Uid, SharedUtil.getString(context, "Uid", ""));
		waitFor(() -> me.registrationID == null);
	}

	@Test
	public void pushSwitchFollowsAllowPush() {
		SettingActivity settings = open(SettingActivity.class);
		ImageView push = (ImageView) settings.findViewById(R.id.iv_go_push);
		// Starts open, then shows closed after a click. The new value reaches both the AllowPush
		// preference and the server record, and a reopened screen reads it back.
		assertEquals(R.drawable.icon_coop_open, shadowOf(push.getDrawable()).getCreatedFromResId());
		push.performClick();
		assertEquals(R.drawable.icon_coop_close, shadowOf(push.getDrawable()).getCreatedFromResId());
		waitFor(() -> SharedUtil.getInt(context, "AllowPush", 1) == 0);
		assertEquals(0, me.AllowPush);

		settings = open(SettingActivity.class);
		push = (ImageView) settings.findViewById(R.id.iv_go_push);
		assertEquals(R.drawable.icon_coop_close, shadowOf(push.getDrawable()).getCreatedFromResId());
		push.performClick();
		waitFor(() -> SharedUtil.getInt(context, "AllowPush", 0) == 1);
		assertEquals(1, me.AllowPush);
	}

	@Test
	public void clearTheCache() throws Exception {
		File cached = new File(context.getCacheDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		// A single 2048-byte cached file is shown as "2.0K" (2048 / 1024); after clearing, the
		// file is gone and the label reads "0.0B".
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity settings = open(SettingActivity.class);
		assertEquals("2.0K", text(settings, R.id.tv_catch_size));
		click(settings, R.id.rl_clean_catch);
		expectToast(R.string.toast_setting_cleancatch);
		assertFalse(cached.exists());
		assertEquals("0.0B", text(settings, R.id.tv_catch_size));
	}

	@Test
	public void sendFeedbackAndReadAboutUs() {
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.rl_feedback);
		WriteBackActivity write = open(WriteBackActivity.class, nextStarted(settings));
		click(write, R.id.btn_write_back);
		expectToast("请填写反馈内容");
		type(write, R.id.edt_write_back, "希望增加夜间模式");
		click(write, R.id.btn_write_back);
		expectToast(R.string.toast_writeback_sue);
		assertTrue(write.isFinishing());
		assertEquals(1, AccountActions.of(server).feedback.size());
		// Each feedback entry is an array holding the sender's Uid first and the text second.
		assertEquals(me.Uid, AccountActions.of(server).feedback.get(0)[0]);
		assertEquals("希望增加夜间模式", AccountActions.of(server).feedback.get(0)[1]);

		click(settings, R.id.rl_about_us);
		AboutAsActivity about = open(AboutAsActivity.class, nextStarted(settings));
		// The about text comes from the server, so the test waits until it equals
		// AccountActions.ABOUT_US.
		waitFor(() -> text(about, R.id.tv_version_cont).equals(AccountActions.ABOUT_US));
	}
}
