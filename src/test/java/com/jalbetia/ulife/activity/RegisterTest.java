/*
 * Robolectric tests for registration and password recovery against the test server, using the
 * open, click, type and expectToast helpers of AccountTestCase. Registration goes through four
 * screens, each opened from the intent the previous one started: phone and SMS code, name and
 * avatar, password, then city choice. The new account must then be able to log in. The other tests
 * cover phone and code checks with the resend countdown, a reset that replaces the old password,
 * and clicking next before the send-code reply arrives. Verification codes are read back from
 * AccountActions.codeSentTo, never guessed.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbetia.ulife.server.AccountActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.NetRequestUtil;
import com.jalbetia.ulife.util.SharedUtil;
import com.photoselector.model.PhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * 注册（手机号和短信验证码 → 姓名和头像 → 密码 → 选城市）与找回密码；用户协议。
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestCase {

	/**
	 * An 11-digit number with no account: registering with it succeeds, and recovery rejects it as
	 * unregistered.
	 */
	private static final String NEW_PHONE = "13712345678";

	@Test
	public void registerANewAccountThatCanLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_regist);
		RegisterActivity register = open(RegisterActivity.class, nextStarted(login));
		click(register, R.id.agreementTextView);
		AgreementActivity agreement = open(AgreementActivity.class, nextStarted(register));
		assertEquals(context.getString(R.string.text_all_agreement), text(agreement, R.id.tv_content_cont));

		type(register, R.id.edt_regist_phone, NEW_PHONE);
		click(register, R.id.btn_sendverify);
		// Once the send-code reply arrives, the button shows a countdown ending in 秒.
		waitForReply(register);
		assertTrue(text(register, R.id.btn_sendverify).endsWith("秒"));
		// The code is taken from what the server recorded as sent to this phone.
		type(register, R.id.edt_regist_verify, AccountActions.of(server).codeSentTo(NEW_PHONE));
		click(register, R.id.btn_regist_next);
		Intent next = nextStarted(register);
		assertEquals(NEW_PHONE, next.getStringExtra("Phone"));

		RegistNameActivity name = open(RegistNameActivity.class, next);
		click(name, R.id.btn_setname_next);
		expectToast(R.string.toast_name_null);
		// The temporary avatar starts with the PNG signature bytes, followed by a few filler
		// bytes.
		File avatar = File.createTempFile("avatar", ".png");
		Files.write(avatar.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		click(name, R.id.iv_regist_avatar);
		// The avatar tap starts a picker for result with ALTER_AVATAR, and the test answers it
		// with a photos extra naming the temporary file.
		Intent pick = shadowOf(name).getNextStartedActivity();
		assertEquals(CommonUtils.ALTER_AVATAR, shadowOf(name).getNextStartedActivityForResult().requestCode);
		shadowOf(name).receiveResult(pick, Activity.RESULT_OK, photos(avatar));
		type(name, R.id.edt_regist_name, "小红");
		click(name, R.id.btn_setname_next);
		next = nextStarted(name);
		String img = next.getStringExtra("Img");
		// Img holds the path the server returned for the uploaded avatar; it is passed as the
		// assert message so a failure shows it.
		assertTrue(img, img.startsWith("/Uploads/"));

		RegistPwdActivity pwd = open(RegistPwdActivity.class, next);
		// Password checks run in this order: empty, too short ("12345" has 5 characters and fails,
		// "abc123" has 6 and passes), empty confirmation, then mismatch.
		click(pwd, R.id.btn_regist);
		expectToast(R.string.toast_login_pwd_null);
		type(pwd, R.id.edt_regist_pwd, "12345");
		click(pwd, R.id.btn_regist);
		expectToast(R.string.toast_regist_pwdlen_error);
		type(pwd, R.id.edt_regist_pwd, "abc123");
		click(pwd, R.id.btn_regist);
		expectToast(R.string.toast_regist_pwdagin_null);
		type(pwd, R.id.edt_regist_pwdagin, "abc124");
		click(pwd, R.id.btn_regist);
		expectToast(R.string.toast_pwd_different);
		type(pwd, R.id.edt_regist_pwdagin, "abc123");
		click(pwd, R.id.btn_regist);
		next = nextStarted(pwd);
		assertEquals(context.getString(R.string.toast_regist_suc), ShadowToast.getTextOfLatestToast());
		User u = server.store.userByPhone(NEW_PHONE);
		assertEquals("小红", u.Name);
		assertEquals("2", u.Type);
		assertEquals(img, u.Image);
		// Registration also logs the user in, storing the Uid and isLogin.
		assertEquals(u.Uid, SharedUtil.getString(context, "Uid", ""));
		assertTrue(SharedUtil.getBoolean(context, "isLogin", false));

		// 选城市后进入主界面
		SearchCityActivity city = open(SearchCityActivity.class, next);
		ListView cities = (ListView) city.findViewById(R.id.cityLv);
		// 列表在后台线程里填好再按拼音排序：等排好再取
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0 && CityChoiceTest.sorted(cities));
		ListAdapter list = cities.getAdapter();
		int pos = 0;
		// Leading entries whose type is "2" are skipped, and the first other entry is chosen; if
		// none exists, getItem runs past the end and throws.
		while ("2".equals(((com.jalbetia.ulife.bean.SortModel) list.getItem(pos)).getType())) {
			pos++;
		}
		String cityName = ((com.jalbetia.ulife.bean.SortModel) list.getItem(pos)).getName();
		// No row view is passed; position and id are both pos.
		cities.performItemClick(null, pos, pos);
		assertStarted(MainActivity.class, nextStarted(city));
		assertEquals(cityName, SharedUtil.getString(context, "currentCity", ""));

		// 新账号能登录
		login = open(LoginActivity.class);
		type(login, R.id.edt_login_name, NEW_PHONE);
		type(login, R.id.edt_login_pwd, "abc123");
		click(login, R.id.btn_login);
		// This consumes the activity started by the successful login before the toast is checked.
		nextStarted(login);
		assertEquals(context.getString(R.string.toast_login_suc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksThePhoneAndTheCode() {
		RegisterActivity register = open(RegisterActivity.class);
		click(register, R.id.btn_sendverify);
		expectToast(R.string.toast_phone_null);
		type(register, R.id.edt_regist_phone, "1371234567");
		click(register, R.id.btn_sendverify);
		expectToast(R.string.toast_phone_error);
		type(register, R.id.edt_regist_phone, Store.USER_PHONE);
		click(register, R.id.btn_sendverify);
		expectToast("该手机号已注册");
		// No code is recorded for a phone that is already registered.
		assertEquals(null, AccountActions.of(server).codeSentTo(Store.USER_PHONE));
		// 60 秒倒计时后可以重新获取
		assertTrue(text(register, R.id.btn_sendverify).matches("\\d+秒"));
		// Idling 61 seconds, one more than the countdown, lets its last tick run and reset the
		// button text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", text(register, R.id.btn_sendverify));

		type(register, R.id.edt_regist_phone, NEW_PHONE);
		click(register, R.id.btn_regist_next);
		expectToast(R.string.toast_verify_null);
		type(register, R.id.edt_regist_verify, "x");
		click(register, R.id.btn_regist_next);
		expectToast("验证码错误");
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void resetAForgottenPassword() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		FoundPwdVerifyActivity verify = open(FoundPwdVerifyActivity.class, nextStarted(login));
		type(verify, R.id.edt_found_phone, NEW_PHONE);
		click(verify, R.id.btn_sendverify);
		expectToast("该手机号未注册");
		type(verify, R.id.edt_found_phone, Store.USER_PHONE);
		click(verify, R.id.btn_sendverify);
		waitForReply(verify);
		type(verify, R.id.edt_found_verify, "x");
		click(verify, R.id.btn_found_next);
		expectToast("验证码错误");
		type(verify, R.id.edt_found_verify, AccountActions.of(server).codeSentTo(Store.USER_PHONE));
		click(verify, R.id.btn_found_next);

		FoundPwdNewActivity reset = open(FoundPwdNewActivity.class, nextStarted(verify));
		type(reset, R.id.edt_found_pwd, "newpwd1");
		type(reset, R.id.edt_found_pwdagin, "newpwd2");
		click(reset, R.id.btn_found);
		expectToast(R.string.toast_pwd_different);
		type(reset, R.id.edt_found_pwdagin, "newpwd1");
		click(reset, R.id.btn_found);
		login = open(LoginActivity.class, nextStarted(reset));
		assertEquals(context.getString(R.string.toast_alter_suc), ShadowToast.getTextOfLatestToast());

		type(login, R.id.edt_login_name, Store.USER_PHONE);
		type(login, R.id.edt_login_pwd, Store.SEED_PWD);
		click(login, R.id.btn_login);
		expectToast(R.string.toast_login_fail);
		type(login, R.id.edt_login_pwd, "newpwd1");
		click(login, R.id.btn_login);
		nextStarted(login);
		assertEquals(context.getString(R.string.toast_login_suc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextBeforeTheCodeIsSentStillChecksTheCode() {
		// 发送验证码的回复还没到就点了下一步（验证码不对）：两个回复都到了也不能进入下一步
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.edt_regist_phone, NEW_PHONE);
		type(register, R.id.edt_regist_verify, "x");
		click(register, R.id.btn_sendverify);
		// The netRequest field is read right after the send click, before next is clicked, so the
		// later wait watches the send-code request's own result.
		NetRequestUtil send = ReflectionHelpers.getField(register, "netRequest");
		click(register, R.id.btn_regist_next);
		waitForReply(register);
		// This waits until that request has a non-empty result, so both replies are in before the
		// toast and the absence of a next screen are checked.
		waitFor(() -> !send.getResult().isEmpty());
		assertEquals("验证码错误", toast());
		assertEquals(null, shadowOf(register).getNextStartedActivity());

		FoundPwdVerifyActivity verify = open(FoundPwdVerifyActivity.class);
		type(verify, R.id.edt_found_phone, Store.USER_PHONE);
		type(verify, R.id.edt_found_verify, "x");
		click(verify, R.id.btn_sendverify);
		NetRequestUtil sendAgain = ReflectionHelpers.getField(verify, "netRequest");
		click(verify, R.id.btn_found_next);
		waitForReply(verify);
		waitFor(() -> !sendAgain.getResult().isEmpty());
		assertEquals("验证码错误", toast());
		assertEquals(null, shadowOf(verify).getNextStartedActivity());
	}

	/**
	 * Builds a result in the form the avatar picker returns: a photos extra holding a one-entry
	 * PhotoModel list.
	 */
	private static Intent photos(File f) {
		ArrayList<PhotoModel> list = new ArrayList<>();
		list.add(new PhotoModel(f.getPath()));
		return new Intent().putExtra("photos", list);
	}
}
