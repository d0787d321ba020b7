/*
 * Tests the cooperation list and the banned-user list against the test server. Cooperations are
 * seeded through the publish helper and the screen is opened after login by the private open
 * helper. Tests then act through row buttons, the manage mode's select-all, publish-all and
 * cancel-all buttons, and confirm dialogs, and check rows, toasts and the cooperation flags. Some
 * steps hold or fail list requests to check that taps during a reload and later pulls recover. The
 * banned-user screen and the master's avatar popup are checked by toggling publish and comment
 * rights and by editing a remark.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.ContactActions;
import com.jalbetia.ulife.server.PublishActions.Cooperation;
import com.jalbetia.ulife.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * 合作信息：站长取消/发布（单条和管理模式多选），普通用户删除已失效的；打开详情；
 * 停业/禁言用户列表，以及站长在那里和合作信息头像上的用户菜单（备注、禁评、禁发）。
 */
@RunWith(RobolectricTestRunner.class)
public class CooperInfoTest extends ContactsTestCase {

	/**
	 * Logs in as the given phone and returns the inner ListView. Tests reach the activity itself
	 * through the static CooperInfoActivity.cooperInfoActivity.
	 */
	private ListView open(String phone) {
		loginAs(phone);
		CooperInfoActivity a = Robolectric.buildActivity(CooperInfoActivity.class,
				new Intent(context, CooperInfoActivity.class)).setup().get();
		return ((PullToRefreshListView) a.findViewById(R.id.lv_cooperinfo)).getRefreshableView();
	}

	@Test
	public void masterCancelsAndPublishesCooperations() {
		// The newest cooperation is listed first, so row 0 is c3 and, after it is cancelled, c2.
		Cooperation c1 = publish.cooperation(master.Uid, user.Uid, "52", enc("合作一"), Collections.emptyList());
		Cooperation c2 = publish.cooperation(master.Uid, user.Uid, "52", enc("合作二"), Collections.emptyList());
		Cooperation c3 = publish.cooperation(master.Uid, user.Uid, "52", enc("合作三"), Collections.emptyList());
		ListView list = open(master.Phone);
		android.app.Activity a = CooperInfoActivity.cooperInfoActivity;
		waitFor(() -> rows(list) == 3);
		assertEquals("合作三", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());

		// Cancelling row 0 and confirming clears c3.valid and removes its row.
		row(list, 0).findViewById(R.id.btn_left).performClick();
		clickDialog(R.id.btn_yes);
		waitFor(() -> rows(list) == 2);
		assertEquals("已取消合作", toast());
		assertFalse(c3.valid);

		// Clicking a data row starts InformationDetailNotissActivity with that cooperation's
		// InformationId.
		clickRow(list, 0);
		Intent detail = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(InformationDetailNotissActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(c2.InformationId, detail.getStringExtra("InformationId"));

		int posts = server.store.posts.size();
		// Pressing publish-all in edit mode with nothing selected only gives a toast. After
		// select-all, confirming publishes both remaining cooperations, which adds two posts and
		// marks both published.
		a.findViewById(R.id.tv_edt).performClick();
		a.findViewById(R.id.btn_issue_all).performClick();
		assertEquals("请选择要删除的内容", toast());
		a.findViewById(R.id.tv_selall).performClick();
		a.findViewById(R.id.btn_issue_all).performClick();
		clickDialog(R.id.btn_yes);
		waitFor(() -> "发布合作资讯成功".equals(toast()));
		assertEquals(posts + 2, server.store.posts.size());
		assertTrue(c1.published && c2.published);

		a.findViewById(R.id.tv_edt).performClick();
		// Edit mode is entered again with the earlier select-all still in effect. Tapping row 1's
		// selector unselects c1, so only row 0 (c2) is cancelled.
		row(list, 1).findViewById(R.id.iv_sel).performClick(); // 仍全选着：取消选中第二行，只取消第一行
		a.findViewById(R.id.btn_cancel_all).performClick();
		clickDialog(R.id.btn_yes);
		waitFor(() -> rows(list) == 1);
		assertFalse(c2.valid);
		assertTrue(c1.valid);
	}

	@Test
	public void tappingTheListWhileItReloadsAfterAPullOrACancelDoesNotCrash() {
		publish.cooperation(master.Uid, user.Uid, "52", enc("合作一"), Collections.emptyList());
		publish.cooperation(master.Uid, user.Uid, "52", enc("合作二"), Collections.emptyList());
		ListView list = open(master.Phone);
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent();
		waitFor(() -> rows(list) == 2);
		// The array holds whichever latch is current, so the finally block releases the one still
		// blocking the server.
		CountDownLatch[] reply = { new CountDownLatch(1) };
		hold("cooperateList", reply[0]);
		try {
			// pull(ptr, 1) acts as a tap on the list while the held reload is pending. The list
			// must still end with both rows.
			pullDown(ptr);
			pull(ptr, 1); // 回复到来之前点一下列表
			reply[0].countDown();
			waitFor(() -> rows(list) == 2);

			reply[0] = new CountDownLatch(1);
			hold("cooperateList", reply[0]);
			CooperInfoActivity.cooperInfoActivity.findViewById(R.id.tv_edt).performClick();
			row(list, 0).findViewById(R.id.iv_sel).performClick();
			CooperInfoActivity.cooperInfoActivity.findViewById(R.id.btn_cancel_all).performClick();
			clickDialog(R.id.btn_yes);
			// The third cooperateList request is the reload after the cancel. Waiting for it makes
			// the tap land while that reload is held.
			waitFor(() -> requests("cooperateList") == 3);
			pull(ptr, 1); // 取消后重新载入，回复到来之前点一下列表
			reply[0].countDown();
			waitFor(() -> rows(list) == 1);
		} finally {
			reply[0].countDown(); // 不让替身一直等着
		}
	}

	@Test
	public void failedOrRefusedLoadsOfCooperationsAndBannedUsersCanBePulledAgain() {
		// Eleven cooperations make ten rows on page one and one on page two. A dropped page-two
		// load followed by a pull reaches eleven rows. A refused load followed by a pull returns
		// to ten.
		for (int i = 0; i < 11; i++) {
			publish.cooperation(master.Uid, user.Uid, "52", enc("合作" + i), Collections.emptyList());
		}
		ListView list = open(master.Phone);
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent();
		waitFor(() -> rows(list) == 10);
		droppedOnceThenPullAgain(ptr, "cooperateList", true, () -> rows(list) == 11); // 翻页时断网，再拉取到的还是第二页
		refusedOnceThenPullAgain(ptr, "cooperateList", false, () -> rows(list) == 10);

		// Each added user gets CanComment 2 and a message to the master, filling the banned list
		// to ten rows plus one on the next page.
		for (int i = 0; i < 11; i++) {
			User u = server.store.addUser("1390000000" + i, "123456", "用户" + i, "2");
			u.CanComment = 2;
			contacts.addMessage(u.Uid, master.Uid, "52", "0", enc("你好"));
		}
		PullToRefreshListView stop = Robolectric.buildActivity(StopUserActivity.class,
				new Intent(context, StopUserActivity.class)).setup().get().findViewById(R.id.lv_stopuser);
		ListView banned = stop.getRefreshableView();
		waitFor(() -> rows(banned) == 10);
		droppedOnceThenPullAgain(stop, "forbiddenUser", true, () -> rows(banned) == 11);
	}

	@Test
	public void userDeletesAnExpiredCooperation() {
		Cooperation live = publish.cooperation(master.Uid, user.Uid, "52", enc("进行中"), Collections.emptyList());
		Cooperation old = publish.cooperation(master.Uid, user.Uid, "52", enc("已结束"), Collections.emptyList());
		// old is made invalid before loading. It is listed first with the not-valid marker, and
		// only it shows the right-hand delete button.
		old.valid = false;
		ListView list = open(user.Phone);
		waitFor(() -> rows(list) == 2);
		View expired = row(list, 0);
		// The content text is shown with a bracketed city label in front of it.
		assertEquals("【北京】已结束", ((TextView) expired.findViewById(R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, expired.findViewById(R.id.tv_cooper_not).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_right).getVisibility());
		expired.findViewById(R.id.btn_right).performClick();
		clickDialog(R.id.btn_yes);
		waitFor(() -> rows(list) == 1);
		assertEquals("删除成功", toast());
		// After the delete, only the live cooperation is left in publish.cooperations.
		assertEquals(Collections.singletonList(live), publish.cooperations);
	}

	@Test
	public void bannedUsersAndTheMastersUserPopup() {
		publish.cooperation(master.Uid, user.Uid, "52", enc("合作"), Collections.emptyList());
		ListView list = open(master.Phone);
		waitFor(() -> rows(list) == 1);
		// Tapping the avatar opens the master's user popup. Its publish item reads "禁止发布" and sets
		// CanPublish to 2.
		row(list, 0).findViewById(R.id.avator).performClick();
		waitFor(() -> popupButton(R.id.tv_window_issue) != null);
		assertEquals("禁止发布", popupButton(R.id.tv_window_issue).getText().toString());
		popupButton(R.id.tv_window_issue).performClick();
		waitFor(() -> user.CanPublish == 2);

		StopUserActivity stop = Robolectric.buildActivity(StopUserActivity.class,
				new Intent(context, StopUserActivity.class)).setup().get();
		ListView banned = ((PullToRefreshListView) stop.findViewById(R.id.lv_stopuser)).getRefreshableView();
		waitFor(() -> rows(banned) == 1);
		assertEquals("小明", ((TextView) row(banned, 0).findViewById(R.id.tv_stop_user)).getText().toString());
		// Clicking the banned user's row opens the same popup, now offering to allow publishing.
		// The comment item sets CanComment to 2.
		clickRow(banned, 0);
		waitFor(() -> popupButton(R.id.tv_window_issue) != null);
		assertEquals("允许发布", popupButton(R.id.tv_window_issue).getText().toString());
		popupButton(R.id.tv_window_comm).performClick();
		waitFor(() -> user.CanComment == 2);
		clickRow(banned, 0);
		waitFor(() -> popupButton(R.id.tv_window_remark) != null);
		// The remark dialog is prefilled with the current name. Saving a new remark shows it in
		// the row.
		popupButton(R.id.tv_window_remark).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.edt_dialog_remark) != null);
		Dialog dialog = latestDialog();
		assertEquals("小明", ((EditText) dialog.findViewById(R.id.edt_dialog_remark)).getText().toString());
		((EditText) dialog.findViewById(R.id.edt_dialog_remark)).setText("车商小明");
		((Button) dialog.findViewById(R.id.btn_yes)).performClick();
		waitFor(() -> "车商小明".equals(((TextView) row(banned, 0).findViewById(R.id.tv_stop_user)).getText().toString()));
		clickRow(banned, 0);
		waitFor(() -> popupButton(R.id.tv_window_issue) != null);
		// The publish item now sets CanPublish back to 1, and the comment item then reads "允许评论".
		popupButton(R.id.tv_window_issue).performClick();
		waitFor(() -> user.CanPublish == 1);
		clickRow(banned, 0);
		waitFor(() -> popupButton(R.id.tv_window_comm) != null);
		assertEquals("允许评论", popupButton(R.id.tv_window_comm).getText().toString());

		// 下拉重新载入：清空的列表立即告诉了 ListView
		pullDown((PullToRefreshListView) stop.findViewById(R.id.lv_stopuser));
		assertEquals(banned.getAdapter().getCount(), banned.getCount());
		// The reload then brings the one banned user back.
		waitFor(() -> rows(banned) == 1);
	}
}
