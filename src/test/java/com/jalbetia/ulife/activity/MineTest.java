/*
 * Covers the Mine tab and the screens it opens: the header name, row entries and message dot,
 * renaming and avatar upload in the personal centre, the paged usage instructions list, and forced
 * logout when a reply says the account is frozen or unknown. Each test starts logged in as the
 * seeded plain user, whose store object is kept so changes made by the server can be checked
 * directly. Activities are built one at a time, so results from a child screen are passed back to
 * its parent by hand.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.CommonUtils;
import com.jalbetia.ulife.util.SharedUtil;
import com.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * “我的”标签：头部与各行入口、消息红点；个人中心（改名、换头像）；使用说明；RetCode 3/4 强制下线。
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AccountTestCase {

	/**
	 * Set before each test by logIn; the renaming and avatar checks read fields the server changed
	 * on this object.
	 */
	private User me;

	@Before
	public void logIn() {
		me = loginAs(Store.USER_PHONE);
	}

	@Test
	public void mineTabHeaderRowsAndRedDot() {
		MainActivity main = openMineTab();
		assertEquals("小明", text(main, R.id.tv_mine_name));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.iv_my_msg, R.id.ll_mine_center, R.id.ll_mine_info, R.id.ll_mine_explain, R.id.ll_mine_setting };
		Class<?>[] screens = { NotifyActivity.class, MyCenterActivity.class, IssueActivity.class, UseExplainActivity.class,
				SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertStarted(screens[i], nextStarted(main));
		}
		View dot = main.findViewById(R.id.iv_my_msgflag);
		// No wait follows the post, so the event must reach the tab on the posting thread: 9 shows
		// the dot and 8 hides it.
		EventBus.getDefault().post(new UseClickEventBean(9));
		assertEquals(View.VISIBLE, dot.getVisibility());
		EventBus.getDefault().post(new UseClickEventBean(8));
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void personalCentreChangesNameAndAvatar() throws Exception {
		MainActivity main = openMineTab();
		click(main, R.id.ll_mine_center);
		MyCenterActivity center = open(MyCenterActivity.class, nextStarted(main));
		assertEquals("小明", text(center, R.id.tv_center_name));

		click(center, R.id.ll_center_name);
		Intent toAlter = nextStarted(center);
		AlterNameActivity alter = open(AlterNameActivity.class, toAlter);
		assertEquals("小明", text(alter, R.id.edt_altername));
		// Clearing the field and saving must be refused with a toast before any request.
		click(alter, R.id.iv_altername_clear);
		click(alter, R.id.tv_altername);
		expectToast(R.string.toast_name_null);
		type(alter, R.id.edt_altername, "明明");
		click(alter, R.id.tv_altername);
		waitFor(alter::isFinishing);
		assertEquals("明明", me.Name);
		assertEquals("明明", SharedUtil.getString(context, "Name", ""));
		// The activities were built separately, so the rename result is handed back to the centre
		// by hand.
		shadowOf(center).receiveResult(toAlter, shadowOf(alter).getResultCode(), null);
		assertEquals("明明", text(center, R.id.tv_center_name));
		// The rename also reaches the Mine tab and the main screen's user name.
		assertEquals("明明", text(main, R.id.tv_mine_name));
		assertEquals("明明", text(main, R.id.tv_cur_username));

		File avatar = File.createTempFile("head", ".jpg");
		Files.write(avatar.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		click(center, R.id.ll_center_avatar);
		Intent pick = nextStarted(center);
		assertStarted(com.photoselector.ui.PhotoSelectorActivity.class, pick);
		// The photo picker is started for a result with ALTER_AVATAR as its request code.
		assertEquals(CommonUtils.ALTER_AVATAR, shadowOf(center).getNextStartedActivityForResult().requestCode);
		ArrayList<PhotoModel> photos = new ArrayList<>();
		photos.add(new PhotoModel(avatar.getPath()));
		// The chosen photos return under the photos extra as a list of PhotoModel.
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		// The upload has finished once the new image path is saved locally.
		waitFor(() -> !"".equals(SharedUtil.getString(context, "Image", "")));
		// The server stores the uploaded avatar under /Uploads/, and the same path is kept in
		// preferences.
		assertTrue(me.Image, me.Image.startsWith("/Uploads/"));
		assertEquals(me.Image, SharedUtil.getString(context, "Image", ""));
	}

	@Test
	public void usageInstructionsPageAndDetail() {
		UseExplainActivity explain = open(UseExplainActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) explain.findViewById(R.id.lv_explain);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 11); // 头部 + 第一页 10 条
		// Scrolling to the end and running the main looper puts the list at its bottom before the
		// pull-up.
		list.scrollListBy(10000);
		shadowOf(Looper.getMainLooper()).idle();
		pull(ptr, -400);
		waitFor(() -> list.getAdapter().getCount() == 13); // 第二页 2 条
		list.scrollListBy(-10000);
		shadowOf(Looper.getMainLooper()).idle();
		pull(ptr, 400); // 下拉刷新回到第一页
		waitFor(() -> list.getAdapter().getCount() == 11);

		// The started intent carries the clicked item's id as insId, and the detail shows that
		// item's title and content.
		list.performItemClick(null, 3, 3);
		Intent next = nextStarted(explain);
		assertEquals("3", next.getStringExtra("insId"));
		UseExplainDetailActivity detail = open(UseExplainDetailActivity.class, next);
		assertEquals("使用说明3", text(detail, R.id.tv_exp_title));
		assertEquals("第3条使用说明的内容", text(detail, R.id.tv_detail_content).trim());
	}

	@Test
	public void failedInstructionsPageCanBeLoadedAgain() {
		UseExplainActivity explain = open(UseExplainActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) explain.findViewById(R.id.lv_explain);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		// The next instruction request fails, so loading page two shows the network failure toast.
		dropOnce("instruction");
		pullUp(ptr);
		expectToast(R.string.toast_net_fail);
		pullUp(ptr); // 再拉一次取到的是第二页
		waitFor(() -> rows(list) == 12);
	}

	@Test
	public void scrollingWhileAPullDownRefreshLoads() {
		UseExplainActivity explain = open(UseExplainActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) explain.findViewById(R.id.lv_explain);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		pullDown(ptr);
		list.scrollListBy(200); // 回复交给页面之前滑动列表
		// The list still holds one page of 10 after the scroll.
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void frozenOrUnknownAccountIsLoggedOut() {
		MainActivity main = open(MainActivity.class);
		// Both flags are set to 0 so the reset to 1 on logout can be told apart from the old
		// value.
		SharedUtil.putInt(context, "CanComment", 0);
		SharedUtil.putInt(context, "CanPublish", 0);
		me.frozen = true;
		UpdatePwdActivity update = open(UpdatePwdActivity.class);
		type(update, R.id.edt_updatepwd_old, Store.SEED_PWD);
		type(update, R.id.edt_updatepwd_new, "secret9");
		type(update, R.id.edt_updatepwd_agin, "secret9");
		click(update, R.id.btn_updatepwd);
		waitForReply(update); // 主界面自己的请求也可能先答“冻结”并打开 CancelLoginActivity
		assertStarted(CancelLoginActivity.class, nextStarted(update));
		assertEquals(context.getString(R.string.toast_use_dongjie), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		// The forced logout puts both flags back to 1.
		assertEquals(1, SharedUtil.getInt(context, "CanComment", 0));
		assertEquals(1, SharedUtil.getInt(context, "CanPublish", 0));
		assertTrue(main.isFinishing());
		assertTrue(update.isFinishing());

		main = open(MainActivity.class);
		SharedUtil.putBoolean(context, "isLogin", true);
		// Removing the user from the store makes the next reply say the account is unknown.
		server.store.users.remove(me.Uid);
		UseExplainActivity explain = open(UseExplainActivity.class);
		waitForReply(explain);
		assertStarted(CancelLoginActivity.class, nextStarted(explain));
		assertEquals(context.getString(R.string.toast_use_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		// Both screens are finished and CancelLoginActivity opens with the unknown-account toast.
		assertTrue(main.isFinishing());
		assertTrue(explain.isFinishing());
	}
}
