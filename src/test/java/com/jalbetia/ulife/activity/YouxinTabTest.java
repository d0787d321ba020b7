package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.view.MyTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * 有信标签：站长看到本区域用户（未读数）、合作信息和停业/禁言行，分页，标签角标；普通用户看到四个入口和各自的未读数；
 * 站长从列表行的弹出菜单设备注、禁言禁发、删除联系人。
 */
@RunWith(RobolectricTestRunner.class)
public class YouxinTabTest extends ContactsTestCase {

	private MainActivity openYouxin(User who) {
		loginAs(who.Phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MyTabWidget) main.findViewById(R.id.homeTabs)).getChildAt(2).performClick();
		return main;
	}

	/** 有信标签上的未读数（发现页里也有个同 id 的视图）。 */
	private String badge(MainActivity main) {
		return text((View) main.findViewById(R.id.homeTabs).getParent(), R.id.tv_msg_num);
	}

	@Test
	public void masterSeesAreaUsersWithUnreadCountsAndPages() {
		User first = null;
		for (int i = 0; i < 11; i++) {
			User u = server.store.addUser("1390000000" + i, "123456", "用户" + i, "2");
			contacts.addMessage(u.Uid, master.Uid, "52", "0", enc("你好"));
			first = first == null ? u : first;
		}
		contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("在吗"));
		contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("想合作"));
		publish.cooperation(master.Uid, user.Uid, "52", enc("合作内容"), java.util.Collections.emptyList());
		first.CanComment = 2;

		MainActivity main = openYouxin(master);
		PullToRefreshListView ptr = main.findViewById(R.id.lv_youxin);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10); // 第一页 10 个用户
		assertEquals("小明", text(row(list, 0), R.id.tv_youxin_name));
		assertEquals("2", text(row(list, 0), R.id.tv_usermsg_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_youxin_cooperinfo).getVisibility());
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_info_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_youxin_stop).getVisibility());
		assertEquals("14", badge(main));

		list.setSelection(list.getCount() - 1);
		waitFor(() -> !list.canScrollList(1));
		pull(ptr, -400);
		waitFor(() -> rows(list) == 12);

		clickRow(list, 0);
		Intent open = nextStarted(main);
		assertEquals(UserMsgListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(user.Uid, open.getStringExtra("userId"));
		assertEquals("12", badge(main));
		Robolectric.buildActivity(UserMsgListActivity.class, open).setup();
		waitFor(() -> server.store.messages.stream()
				.noneMatch(m -> m.Uid.equals(user.Uid) && !m.read));

		while (list.canScrollList(-1)) {
			list.scrollListBy(-list.getHeight());
		}
		pull(ptr, 400);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_usermsg_num).getVisibility());
		assertEquals("12", badge(main));
	}

	@Test
	public void ordinaryUserSeesEntryRowsWithCounts() {
		contacts.addMessage(master.Uid, user.Uid, "52", "1", enc("收到"));
		contacts.joinReply(user.Uid, "52", "欢迎加盟");
		contacts.joinReply(user.Uid, "52", "请留下电话");
		publish.cooperation(master.Uid, user.Uid, "52", enc("合作内容"), java.util.Collections.emptyList());
		publish.addPending(user.Uid, "52", enc("待审核"), java.util.Collections.emptyList());

		MainActivity main = openYouxin(user);
		View root = main.getWindow().getDecorView();
		waitFor(() -> "4".equals(badge(main)));
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_youxin_noissue).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_youxin_cooperinfo).getVisibility());
		assertEquals("1", text(root, R.id.tv_info_num));
		assertEquals("1", text(root, R.id.tv_xiaoyou_num));
		assertEquals("2", text(root, R.id.tv_cooper_num));
		assertEquals(View.GONE, root.findViewById(R.id.ll_youxin_stop).getVisibility());

		root.findViewById(R.id.ll_youxin_cooper).performClick();
		Intent join = nextStarted(main);
		assertEquals(ContactXiaoyouActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("jiameng", join.getStringExtra("from"));
		assertEquals("2", badge(main));
		root.findViewById(R.id.ll_youxin_xiaoyou).performClick();
		assertEquals("xiaoyou", nextStarted(main).getStringExtra("from"));
		assertEquals("1", badge(main));
	}

	@Test
	public void tappingAnEntryRowAgainDoesNotSubtractItsCountAgain() {
		contacts.joinReply(user.Uid, "52", "欢迎加盟");
		contacts.addMessage(master.Uid, user.Uid, "52", "1", enc("收到"));
		contacts.addMessage(master.Uid, user.Uid, "52", "1", enc("请稍等"));
		MainActivity main = openYouxin(user);
		View root = main.getWindow().getDecorView();
		waitFor(() -> "3".equals(badge(main)));
		root.findViewById(R.id.ll_youxin_cooper).performClick();
		assertEquals("2", badge(main));
		root.findViewById(R.id.ll_youxin_cooper).performClick();
		assertEquals("2", badge(main));
	}

	@Test
	public void masterReloadsTheListWhileScrollingAndAfterAFailure() {
		for (int i = 0; i < 12; i++) {
			contacts.addMessage(server.store.addUser("1390000000" + i, "123456", "用户" + i, "2").Uid, master.Uid, "52", "0", enc("你好"));
		}
		PullToRefreshListView ptr = openYouxin(master).findViewById(R.id.lv_youxin);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		CountDownLatch release = new CountDownLatch(1);
		hold("master", release);
		pullDown(ptr);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(list.getHeight()); // 等回复时往下翻
		release.countDown();
		waitFor(() -> rows(list) == 10);

		refusedOnceThenPullAgain(ptr, "master", false, () -> rows(list) == 10);

		droppedOnceThenPullAgain(ptr, "master", true, () -> rows(list) == 12); // 翻页时断网，再拉取到的还是第二页
	}

	@Test
	public void theTabLeavesTheEventBusWithTheMainScreen() throws Exception {
		loginAs(user.Phone);
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("youxinFragment");
		f.setAccessible(true);
		Object youxin = f.get(main.get());
		assertTrue(EventBus.getDefault().isRegistered(youxin));
		main.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(youxin));
	}

	private void openPopup(ListView list) {
		row(list, 0).findViewById(R.id.iv_down).performClick();
		waitFor(() -> popupButton(R.id.tv_window_comm) != null);
	}

	@Test
	public void masterModeratesFromTheRowPopup() {
		contacts.addMessage(user.Uid, master.Uid, "52", "0", enc("在吗"));
		MainActivity main = openYouxin(master);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_youxin)).getRefreshableView();
		waitFor(() -> rows(list) == 1);

		openPopup(list);
		assertEquals("禁止评论", popupButton(R.id.tv_window_comm).getText().toString());
		popupButton(R.id.tv_window_remark).performClick();
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		Dialog dialog = latestDialog();
		EditText name = dialog.findViewById(R.id.edt_dialog_remark);
		assertEquals("小明", name.getText().toString());
		name.setText("老客户小明");
		dialog.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> "老客户小明".equals(text(row(list, 0), R.id.tv_youxin_name)));
		assertEquals("老客户小明", master.remarks.get(user.Uid));

		openPopup(list);
		popupButton(R.id.tv_window_comm).performClick();
		waitFor(() -> user.CanComment == 2);
		waitFor(() -> "已禁止评论".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		openPopup(list);
		assertEquals("允许评论", popupButton(R.id.tv_window_comm).getText().toString());
		popupButton(R.id.tv_window_issue).performClick();
		waitFor(() -> user.CanPublish == 2);

		openPopup(list);
		popupButton(R.id.tv_window_del).performClick();
		waitFor(() -> rows(list) == 0);
	}
}
