/*
 * Drives the canned-text list page against the server. The first test adds two entries through the
 * edit page after checking the empty-title and empty-content toasts, then edits one, deletes one
 * and sends the last as a message, checking the server's store along the way. The second seeds
 * eleven entries and checks paging and reloading when one page request is dropped and one reload
 * is refused. save() links the pages: it finishes the edit page, returns its result code to the
 * list and waits for the reload.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.server.Message;
import com.jalbetia.ulife.server.PublishActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 对话里的常用文字（CommContentActivity、AddContentActivity）：列表、添加、编辑、删除、作为消息发出。 */
@RunWith(RobolectricTestRunner.class)
public class CannedTextTest extends ContactsTestCase {

	private CommContentActivity list;
	private ListView rows;

	/**
	 * Counts rows without headers or footers and renders each as "title/content", e.g. "问候/您好".
	 */
	private List<String> shown() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount(); i++) {
			View v = row(rows, i);
			texts.add(((TextView) v.findViewById(R.id.tv_content_title)).getText() + "/"
					+ ((TextView) v.findViewById(R.id.tv_content_cont)).getText());
		}
		return texts;
	}

	/** 在编辑页填好标题和内容保存，把结果交回列表并等它重新加载出 expected 行。 */
	private void save(Intent edit, String title, String content, int expected) {
		// A new page is built each time, even from an Intent already used, so no state carries
		// over.
		AddContentActivity page = Robolectric.buildActivity(AddContentActivity.class, edit).setup().get();
		((EditText) page.findViewById(R.id.edt_content_title)).setText(title);
		((EditText) page.findViewById(R.id.edt_content_cont)).setText(content);
		page.findViewById(R.id.tv_content_save).performClick();
		// The page finishes only once saving is done, so this waits for the server's answer.
		waitFor(page::isFinishing);
		// The same Intent is passed back so Robolectric can match it to the request the list
		// started.
		shadowOf(list).receiveResult(edit, shadowOf(page).getResultCode(), null);
		assertEquals(rows.getAdapter().getCount(), rows.getCount()); // 清空的列表立即告诉了 ListView
		waitFor(() -> shown().size() == expected);
	}

	@Test
	public void cannedTextsAreAddedEditedDeletedAndOneIsSentToTheConversation() {
		User master = loginAs(Store.MASTER_PHONE);
		// The conversation partner; its id is the userId extra the list is opened with.
		User user = server.store.userByPhone(Store.USER_PHONE);
		// UserMsgListActivity 的 iv_post_cont 这样打开它
		list = Robolectric.buildActivity(CommContentActivity.class,
				new Intent(context, CommContentActivity.class).putExtra("userId", user.Uid)).setup().get();
		rows = ((PullToRefreshListView) list.findViewById(R.id.lv_content)).getRefreshableView();

		list.findViewById(R.id.tv_content_add).performClick();
		Intent add = nextStarted(list);
		// This page is used only for the validation checks; the successful save builds a fresh
		// page from the same Intent.
		AddContentActivity empty = Robolectric.buildActivity(AddContentActivity.class, add).setup().get();
		empty.findViewById(R.id.tv_content_save).performClick();
		// An empty title is reported first; with a title but no content the content toast follows.
		assertEquals(context.getString(R.string.toast_title_null), ShadowToast.getTextOfLatestToast());
		((EditText) empty.findViewById(R.id.edt_content_title)).setText("问候");
		empty.findViewById(R.id.tv_content_save).performClick();
		assertEquals(context.getString(R.string.toast_cont_null), ShadowToast.getTextOfLatestToast());
		save(add, "问候", "您好", 1);
		list.findViewById(R.id.tv_content_add).performClick();
		save(nextStarted(list), "告别", "再见", 2);
		// Newest first: the entry added second is on top.
		assertEquals("[告别/再见, 问候/您好]", shown().toString());

		// Row 1 is 问候; its edit button opens the edit page with the current title.
		row(rows, 1).findViewById(R.id.iv_cont_edt).performClick();
		Intent edit = nextStarted(list);
		assertEquals("问候", edit.getStringExtra("title"));
		save(edit, "问候", "您好，欢迎", 2);
		assertEquals("[告别/再见, 问候/您好，欢迎]", shown().toString());

		// Deleting row 0 (告别) leaves one row on the page and one entry on the server.
		row(rows, 0).findViewById(R.id.iv_cont_del).performClick();
		waitFor(() -> shown().size() == 1);
		assertEquals(context.getString(R.string.toast_del_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, PublishActions.of(server).commons.size());

		// Clicking the row itself opens the edit page prefilled with the content, and saving there
		// sends it as a message.
		row(rows, 0).findViewById(R.id.ll_content_item).performClick();
		AddContentActivity send = Robolectric.buildActivity(AddContentActivity.class, nextStarted(list)).setup().get();
		assertEquals("您好，欢迎", ((EditText) send.findViewById(R.id.edt_content_cont)).getText().toString());
		send.findViewById(R.id.tv_content_save).performClick();
		waitFor(send::isFinishing);
		// Sending also finishes the list page.
		assertTrue(list.isFinishing());
		// The message just sent is the last one in the store.
		Message sent = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals(master.Uid, sent.Uid);
		assertEquals(user.Uid, sent.UserId);
		assertEquals("1", sent.Type);
		// The stored content is encoded, so it is decoded before comparing.
		assertEquals("您好，欢迎", FaceStrUtils.decode(sent.Content));
	}

	@Test
	public void aFailedPageOrARefusedReloadOfCannedTextsCanBePulledAgain() {
		loginAs(Store.MASTER_PHONE);
		// Eleven entries need two loads: the test expects ten rows first and all eleven after one
		// pull up.
		for (int i = 0; i < 11; i++) {
			PublishActions.Common c = new PublishActions.Common();
			c.CommonId = server.store.newId();
			c.Uid = master.Uid;
			c.Title = enc("标题" + i);
			c.Content = enc("内容" + i);
			publish.commons.add(c);
		}
		list = Robolectric.buildActivity(CommContentActivity.class,
				new Intent(context, CommContentActivity.class).putExtra("userId", user.Uid)).setup().get();
		PullToRefreshListView ptr = list.findViewById(R.id.lv_content);
		rows = ptr.getRefreshableView();
		waitFor(() -> shown().size() == 10);
		droppedOnceThenPullAgain(ptr, "commonList", true, () -> shown().size() == 11); // 翻页时断网，再拉取到的还是第二页
		// Refuse the next reload, so the pull down below is answered with the busy message.
		failOnce("commonList");
		pullDown(ptr);
		assertEquals(rows.getAdapter().getCount(), rows.getCount()); // 清空的列表立即告诉了 ListView
		waitFor(() -> "服务器繁忙".equals(toast()));
		// The pull after the toast reloads the first ten rows.
		pullDown(ptr);
		waitFor(() -> shown().size() == 10);
	}
}
