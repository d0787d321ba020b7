/*
 * Covers posts waiting for review and the screens around them, against the test server. pending
 * adds a draft through PublishActions for the ordinary user in the seed area; the tests then open
 * WaitIssueActivity, InformationDetailNotissActivity, InformationDetailCheckActivity or
 * AlterInfoActivity, click buttons, confirm dialogs and check both the toasts and the records on
 * the server. Several tests hold the detail reply with a CountDownLatch until after a delete, save
 * or publish click, to prove that the late reply is still handled as the detail load and not as
 * the reply to the action. Others let one request fail and check that the screen is still usable
 * for a second try.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Message;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.PublishActions;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * 待发布信息（WaitIssueActivity、InformationDetailNotissActivity "waitIssue"）、站长处理由信息变成的消息
 * （InformationDetailCheckActivity）、修改（AlterInfoActivity）、合作资讯详情（InformationDetailNotissActivity "cooperInfo"）。
 */
@RunWith(RobolectricTestRunner.class)
public class PendingPostTest extends ServerTestCase {

	/**
	 * Set before each test in accounts.
	 */
	private PublishActions publish;
	private User master;
	private User user;

	@Before
	public void accounts() {
		publish = PublishActions.of(server);
		// The seed accounts are looked up by phone.
		master = server.store.userByPhone(Store.MASTER_PHONE);
		user = server.store.userByPhone(Store.USER_PHONE);
	}

	private PublishActions.Pending pending(String text, String... images) {
		// Drafts always belong to the ordinary user in the seed area. The text is encoded with
		// FaceStrUtils as the app sends it, and images are given as server paths.
		return publish.addPending(user.Uid, Store.SEED_AREA_ID, FaceStrUtils.encode(text), Arrays.asList(images));
	}

	/** 确认框的文字是 message，点“确定”。 */
	private void confirm(int message) {
		// The dialog text is checked against the resource first, so a wrong dialog fails before it
		// is confirmed.
		assertEquals(context.getString(message), ((TextView) latestDialog().findViewById(R.id.content)).getText().toString());
		clickDialog(R.id.btn_yes);
	}

	@Test
	public void pendingPostsAreListedAndOneIsDeletedOrOpenedForEditing() {
		loginAs(Store.USER_PHONE);
		PublishActions.Pending bike = pending("二手自行车", "/Uploads/a.jpg");
		pending("招聘店员");
		WaitIssueActivity wait = open(WaitIssueActivity.class, new Intent(context, WaitIssueActivity.class));
		ListView rows = ((PullToRefreshListView) wait.findViewById(R.id.lv_waitissue)).getRefreshableView();
		// Two drafts plus the header rows.
		waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2);

		// The list is newest first, so the second data row is the bicycle draft, which was added
		// first.
		rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
		Intent detailIntent = nextStarted(wait);
		assertEquals("waitIssue", detailIntent.getStringExtra("from"));
		CountDownLatch loaded = new CountDownLatch(1);
		hold("informationDetail", loaded); // 详情的回复在点“删除”之后才到
		InformationDetailNotissActivity detail = open(InformationDetailNotissActivity.class, detailIntent);
		// The right button opens editing with this draft's id.
		detail.findViewById(R.id.btn_detail_right).performClick();
		assertEquals(bike.InformationId, nextStarted(detail).getStringExtra("infoId"));

		// The left button deletes after confirmation; only then is the held detail reply let
		// through.
		detail.findViewById(R.id.btn_detail_left).performClick();
		confirm(R.string.dialog_cooper_del2);
		loaded.countDown();
		waitFor(() -> "【北京】二手自行车".equals(text(detail, R.id.tv_detail_content))); // 详情的回复仍按详情处理
		waitFor(detail::isFinishing);
		assertEquals(context.getString(R.string.toast_del_suc), ShadowToast.getTextOfLatestToast());
		assertNull(publish.pending(bike.InformationId));
		// The detail's result is handed back to the list, which drops the deleted row: 2 rows
		// become 1.
		shadowOf(wait).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(rows.getHeaderViewsCount() + 1, rows.getAdapter().getCount());
	}

	@Test
	public void failedPageOrReloadOfPendingPostsEndsTheRefreshAndTheNextPullLoadsIt() {
		loginAs(Store.USER_PHONE);
		// Eleven drafts make a page of 10 and a page of 1.
		for (int i = 0; i < 11; i++) {
			pending("待发布" + i);
		}
		WaitIssueActivity wait = open(WaitIssueActivity.class, new Intent(context, WaitIssueActivity.class));
		PullToRefreshListView ptr = (PullToRefreshListView) wait.findViewById(R.id.lv_waitissue);
		ListView rows = ptr.getRefreshableView();
		waitFor(() -> rows(rows) == 10);
		// With the flag true the failed step is the next page, ending at 11 rows; the call below
		// passes false for the reload, ending back at 10.
		refusedOnceThenPullAgain(ptr, "checkInfo", true, () -> rows(rows) == 11);

		refusedOnceThenPullAgain(ptr, "checkInfo", false, () -> rows(rows) == 10);
	}

	@Test
	public void failedSaveClosesTheDialogAndSavingAgainSavesTheNewPhotoOnce() throws Exception {
		loginAs(Store.USER_PHONE);
		PublishTest.galleryOf(1);
		PublishActions.Pending mine = pending("旧的内容");
		AlterInfoActivity alter = open(AlterInfoActivity.class,
				new Intent(context, AlterInfoActivity.class).putExtra("infoId", mine.InformationId));
		EditText content = (EditText) alter.findViewById(R.id.edt_alter);
		waitFor(() -> content.length() > 0);
		GridView photos = (GridView) alter.findViewById(R.id.gv_alter_photo);
		// This draft has no images, so cell 0 is the add cell and clicking it opens the photo
		// picker.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.pic).performClick();
		Intent pickIntent = nextStarted(alter);
		PhotoSelectorActivity selector = open(PhotoSelectorActivity.class, pickIntent);
		PublishTest.pick(selector, 1);
		// The picker's result is handed back to the edit screen.
		shadowOf(alter).receiveResult(pickIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The first save fails: the toast reads "服务器繁忙" and the progress dialog must close.
		failOnce("editInfo");
		alter.findViewById(R.id.tv_alter_save).performClick();
		waitFor(() -> "服务器繁忙".equals(toast()));
		assertFalse(latestDialog().isShowing());

		alter.findViewById(R.id.tv_alter_save).performClick();
		waitFor(alter::isFinishing);
		assertEquals(context.getString(R.string.toast_save_suc), toast());
		// After the retry the draft has exactly one image, so the failed attempt left no
		// duplicate.
		assertEquals(1, mine.Images.size());
	}

	@Test
	public void savingBeforeThePostHasLoadedIsNotTakenForTheLoad() {
		loginAs(Store.USER_PHONE);
		PublishActions.Pending mine = pending("旧的内容");
		// Separate latches hold the detail load and the save reply so they can be released in a
		// chosen order.
		CountDownLatch loaded = new CountDownLatch(1), saved = new CountDownLatch(1);
		hold("informationDetail", loaded);
		hold("editInfo", saved);
		AlterInfoActivity alter = open(AlterInfoActivity.class,
				new Intent(context, AlterInfoActivity.class).putExtra("infoId", mine.InformationId));
		EditText content = (EditText) alter.findViewById(R.id.edt_alter);
		// The text is typed and saved while the detail load is still held.
		content.setText("新的内容");
		alter.findViewById(R.id.tv_alter_save).performClick();
		loaded.countDown(); // 详情的回复在点“保存”之后才到，仍按详情处理
		// The late detail reply puts the old text back in the field, which shows it was handled as
		// the load.
		waitFor(() -> "旧的内容".equals(content.getText().toString()));
		saved.countDown();
		waitFor(alter::isFinishing);
		// The save had already sent the new text, and the server keeps it.
		assertEquals("新的内容", FaceStrUtils.decode(mine.Content));
	}

	@Test
	public void masterBuildsACooperationPublishesOrEditsAPostFromAMessage() {
		loginAs(Store.MASTER_PHONE);
		// Three drafts, one for each button tested below; the cooperation draft has two images.
		PublishActions.Pending coop = pending("开业大吉", "/Uploads/a.jpg", "/Uploads/b.jpg");
		PublishActions.Pending issue = pending("周末促销");
		PublishActions.Pending alter = pending("新品到店");

		// UserMsgListActivity 点一条 Type "2" 的消息这样打开它
		InformationDetailCheckActivity check = open(InformationDetailCheckActivity.class,
				new Intent(context, InformationDetailCheckActivity.class).putExtra("msgId", coop.MsgId));
		waitFor(() -> text(check, R.id.tv_check_content).length() > 0);
		assertEquals("开业大吉", text(check, R.id.tv_check_content));
		assertEquals(user.Name, text(check, R.id.tv_check_name));
		// The user's photos are shown, since this draft has images.
		assertEquals(View.VISIBLE, check.findViewById(R.id.gv_check_photo).getVisibility());
		// Building a cooperation creates one owned by the master for the user, with both images,
		// and removes the draft.
		check.findViewById(R.id.btn_check_coop).performClick();
		waitFor(check::isFinishing);
		assertEquals(context.getString(R.string.toast_cooper_buid), ShadowToast.getTextOfLatestToast());
		PublishActions.Cooperation cooperation = publish.cooperations.get(0);
		assertEquals(master.Uid, cooperation.Uid);
		assertEquals(user.Uid, cooperation.UserId);
		assertEquals(2, cooperation.Images.size());
		assertNull(publish.pending(coop.InformationId));

		CountDownLatch detail = new CountDownLatch(1);
		hold("detail", detail); // 详情的回复在点“发布”之后才到
		InformationDetailCheckActivity check2 = open(InformationDetailCheckActivity.class,
				new Intent(context, InformationDetailCheckActivity.class).putExtra("msgId", issue.MsgId));
		// Publish is clicked while the detail reply is still held.
		check2.findViewById(R.id.btn_check_issue).performClick();
		detail.countDown();
		waitFor(() -> "周末促销".equals(text(check2, R.id.tv_check_content))); // 详情的回复仍按详情处理
		waitFor(check2::isFinishing);
		assertEquals(context.getString(R.string.toast_cooper_suc), ShadowToast.getTextOfLatestToast());
		Post post = server.store.posts.get(0);
		// The published post keeps the user as its author, not the master.
		assertEquals(user.Uid, post.Uid);
		assertEquals("周末促销", FaceStrUtils.decode(post.Content));

		InformationDetailCheckActivity check3 = open(InformationDetailCheckActivity.class,
				new Intent(context, InformationDetailCheckActivity.class).putExtra("msgId", alter.MsgId));
		// The alter button passes the message id on to the edit screen.
		check3.findViewById(R.id.btn_check_alter).performClick();
		assertEquals(alter.MsgId, nextStarted(check3).getStringExtra("msgId"));
	}

	@Test
	public void editingKeepsOrRemovesPhotosAddsNewOnesThenSavesOrPublishes() throws Exception {
		loginAs(Store.USER_PHONE);
		PublishTest.galleryOf(1);
		PublishActions.Pending mine = pending("旧的内容", "/Uploads/a.jpg", "/Uploads/b.jpg");
		// 待发布信息的“修改”这样打开它
		AlterInfoActivity alter = open(AlterInfoActivity.class,
				new Intent(context, AlterInfoActivity.class).putExtra("infoId", mine.InformationId));
		EditText content = (EditText) alter.findViewById(R.id.edt_alter);
		waitFor(() -> content.length() > 0);
		GridView photos = (GridView) alter.findViewById(R.id.gv_alter_photo);
		// Two photos plus the add cell make 3 cells.
		assertEquals(3, photos.getAdapter().getCount());
		// Deleting cell 0 removes a.jpg. b.jpg moves to cell 0 and the add cell to cell 1, which
		// opens the picker.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_del_pic).performClick();
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.pic).performClick();
		Intent pickIntent = nextStarted(alter);
		PhotoSelectorActivity selector = open(PhotoSelectorActivity.class, pickIntent);
		PublishTest.pick(selector, 2);
		shadowOf(alter).receiveResult(pickIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		content.setText("新的内容");
		alter.findViewById(R.id.tv_alter_save).performClick();
		waitFor(alter::isFinishing);
		assertEquals(context.getString(R.string.toast_save_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("新的内容", FaceStrUtils.decode(mine.Content));
		// b.jpg stays first and one picked photo follows, giving 2 images.
		assertEquals("/Uploads/b.jpg", mine.Images.get(0));
		assertEquals(2, mine.Images.size());
		Message toMaster = server.store.messages.get(0);
		// Saving also sends the master a message with the same images.
		assertEquals(mine.Images, toMaster.Images);

		loginAs(Store.MASTER_PHONE);
		// 站长从消息打开：保存草稿，再改后发布
		Intent fromMessage = new Intent(context, AlterInfoActivity.class).putExtra("msgId", mine.MsgId);
		AlterInfoActivity draft = open(AlterInfoActivity.class, fromMessage);
		EditText draftText = (EditText) draft.findViewById(R.id.edt_alter);
		waitFor(() -> draftText.length() > 0);
		assertEquals("新的内容", draftText.getText().toString());
		GridView draftPhotos = (GridView) draft.findViewById(R.id.gv_alter_photo);
		// Removing the first photo leaves the message with 1 image.
		draftPhotos.getAdapter().getView(0, null, draftPhotos).findViewById(R.id.iv_del_pic).performClick();
		draftText.setText("站长改过");
		// The master saves with btn_alter_save, which updates the message rather than the draft.
		draft.findViewById(R.id.btn_alter_save).performClick();
		waitFor(draft::isFinishing);
		assertEquals(context.getString(R.string.toast_save_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("站长改过", FaceStrUtils.decode(toMaster.Content));
		assertEquals(1, toMaster.Images.size());

		AlterInfoActivity issue = open(AlterInfoActivity.class, fromMessage);
		EditText issueText = (EditText) issue.findViewById(R.id.edt_alter);
		waitFor(() -> issueText.length() > 0);
		// Publishing makes a post authored by the user, with the message's text and images, and
		// removes the draft.
		issue.findViewById(R.id.btn_alter_issue).performClick();
		waitFor(issue::isFinishing);
		assertEquals(context.getString(R.string.toast_cooper_suc), ShadowToast.getTextOfLatestToast());
		Post post = server.store.posts.get(0);
		assertEquals(user.Uid, post.Uid);
		assertEquals("站长改过", FaceStrUtils.decode(post.Content));
		assertEquals(toMaster.Images, post.Images);
		assertNull(publish.pending(mine.InformationId));
	}

	@Test
	public void cooperationPostIsPublishedCancelledAndDeletedOnceExpired() {
		loginAs(Store.MASTER_PHONE);
		// The cooperation is made directly in the store, with no images.
		PublishActions.Cooperation c = publish.cooperation(master.Uid, user.Uid, Store.SEED_AREA_ID,
				FaceStrUtils.encode("合作：洗车八折"), Collections.<String>emptyList());
		// CooperInfoActivity 点一行这样打开它
		Intent open = new Intent(context, InformationDetailNotissActivity.class)
				.putExtra("InformationId", c.InformationId).putExtra("from", "cooperInfo");
		InformationDetailNotissActivity detail = open(InformationDetailNotissActivity.class, open);
		waitFor(() -> text(detail, R.id.tv_detail_content).length() > 0);
		assertEquals("合作：洗车八折", text(detail, R.id.tv_detail_content));
		// The right button publishes after confirmation, taking the store from 1 post to 2; the
		// screen stays open.
		detail.findViewById(R.id.btn_detail_right).performClick();
		confirm(R.string.dialog_cooper_issue);
		waitFor(() -> server.store.posts.size() == 2);
		waitFor(() -> context.getString(R.string.toast_cooper_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		// The left button cancels after confirmation: the screen finishes with result 1031 and the
		// cooperation is no longer valid.
		detail.findViewById(R.id.btn_detail_left).performClick();
		confirm(R.string.dialog_cooper_cancle);
		waitFor(detail::isFinishing);
		assertEquals(1031, shadowOf(detail).getResultCode());
		assertFalse(c.valid);

		loginAs(Store.USER_PHONE);
		// Reopened after the cancel, the content gets the area prefix, the two buttons are hidden,
		// the tv_cooper_not label shows, and only delete is left.
		InformationDetailNotissActivity expired = open(InformationDetailNotissActivity.class, open);
		waitFor(() -> text(expired, R.id.tv_detail_content).length() > 0);
		assertEquals("【北京】合作：洗车八折", text(expired, R.id.tv_detail_content));
		assertEquals(View.GONE, expired.findViewById(R.id.ll_two_btn).getVisibility());
		assertEquals(View.VISIBLE, expired.findViewById(R.id.tv_cooper_not).getVisibility());
		expired.findViewById(R.id.btn_del_cooper).performClick();
		confirm(R.string.dialog_cooper_del);
		waitFor(expired::isFinishing);
		assertEquals(context.getString(R.string.toast_del_suc), ShadowToast.getTextOfLatestToast());
		// Deleting removes the cooperation from the store.
		assertNull(publish.cooperation(c.InformationId));
	}
}
