package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录（LoginActivity）：存下用户，进入主界面或先选城市；空输入、错误密码、冻结和不存在的账号。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestCase {

	@Test
	public void loginStoresTheUserAndOpensCityChoiceOrMain() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_name, Store.USER_PHONE);
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		assertStarted(SearchCityActivity.class, nextStarted(login));
		assertEquals(context.getString(R.string.toast_login_suc), ShadowToast.getTextOfLatestToast());
		User u = server.store.userByPhone(Store.USER_PHONE);
		assertTrue(SharedUtil.getBoolean(context, "isLogin", false));
		assertEquals(u.Uid, SharedUtil.getString(context, "Uid", ""));
		assertEquals("2", SharedUtil.getString(context, "Type", ""));
		assertEquals(u.Name, SharedUtil.getString(context, "Name", ""));
		assertEquals(Store.USER_PHONE, SharedUtil.getString(context, "Phone", ""));
		assertEquals(1, SharedUtil.getInt(context, "AllowPush", -1));

		// 区域站长带着自己的区域直接进入主界面
		login = open(LoginActivity.class);
		type(login, R.id.edt_login_name, Store.MASTER_PHONE);
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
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
		expectToast(R.string.toast_login_name_null);
		type(login, R.id.edt_login_name, Store.USER_PHONE);
		click(login, R.id.btn_login);
		expectToast(R.string.toast_login_pwd_null);

		type(login, R.id.edt_login_pwd, "wrong-pwd");
		click(login, R.id.btn_login);
		expectToast(R.string.toast_login_fail);

		server.store.userByPhone(Store.USER_PHONE).frozen = true;
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		expectToast(R.string.toast_use_dongjie);

		type(login, R.id.edt_login_name, "13912345678");
		click(login, R.id.btn_login);
		expectToast(R.string.toast_use_null);
		assertFalse(SharedUtil.getBoolean(context, "isLogin", false));
		assertFalse(login.isFinishing());
	}
}
