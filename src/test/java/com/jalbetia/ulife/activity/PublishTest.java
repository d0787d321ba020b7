/*
 * Robolectric tests that drive publishing end to end against the in-process server from
 * ServerTestCase, then check what the server store recorded. Publishing is entered from the main
 * screen's publish popup (text, camera or album), or by starting MultiPhotoSelectorActivity
 * directly with an issueType extra. For album posts, a hand-registered MediaStore provider
 * (Gallery) serves temporary image files that galleryOf creates, and pick ticks the first rows of
 * the selector and confirms. The tests cover a barred user, a camera post that becomes pending,
 * upload and publish failures followed by a successful retry, a frozen account being logged out,
 * and a master choosing a cooperation partner through SearchUserActivity.
 */
package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.server.Action;
import com.jalbetia.ulife.server.Post;
import com.jalbetia.ulife.server.PublishActions;
import com.jalbetia.ulife.server.Reply;
import com.jalbetia.ulife.server.Store;
import com.jalbetia.ulife.server.User;
import com.jalbetia.ulife.util.FaceStrUtils;
import com.jalbetia.ulife.util.FaceUtils;
import com.jalbetia.ulife.util.SharedUtil;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布信息（MultiPhotoSelectorActivity）：从主界面的发布弹窗按文字、拍照、相册进入，逐张上传图片后 publish；
 * 站长带合作用户发布（SearchUserActivity）。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends ServerTestCase {

	/** 相册里的图片：MediaStore 查询返回这些文件。 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test and the registered provider instance share it across tests;
		 * galleryOf clears it before refilling, and each entry becomes one cursor row.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// galleryOf builds the provider by hand rather than through the system, so it calls
			// this itself before registering it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column is exposed, and the projection, selection and sort arguments
			// are ignored, so every query returns all paths in the order they were added.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The gallery is read-only: inserts return null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Creates n temporary .jpg files of four bytes each and registers a new Gallery under
	 * MediaStore.AUTHORITY, so media queries list exactly these files; for example, n = 2 gives
	 * one file holding {0,1,2,3} and one holding {1,1,2,3}, while n = 0 leaves the gallery empty.
	 */
	static void galleryOf(int n) throws Exception {
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			File f = File.createTempFile("photo" + i, ".jpg");
			f.deleteOnExit();
			// The first byte is the index, so no two photos have the same content.
			Files.write(f.toPath(), new byte[] { (byte) i, 1, 2, 3 });
			Gallery.paths.add(f.getPath());
		}
		Gallery provider = new Gallery();
		provider.onCreate();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
	}

	/** 点发布标签，再点弹窗里的一项。 */
	private static void popup(MainActivity main, int item) {
		((ViewGroup) main.findViewById(R.id.homeTabs)).getChildAt(1).performClick();
		// The publish tab (child 1 of homeTabs) opens a popup window, so the item is looked up in
		// the latest popup's content view rather than in the activity.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** 选图页：勾上前 n 张，点确定。 */
	static void pick(PhotoSelectorActivity selector, int n) {
		// This depends on the selector's layout: the first child of the content view is a
		// LinearLayout whose child 1 is a ScrollView wrapping one CheckBox per gallery row, and
		// whose child 0 is the confirm control. If n is larger than the number of rows, getChildAt
		// returns null and the cast call throws.
		LinearLayout page = (LinearLayout) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout list = (LinearLayout) ((ScrollView) page.getChildAt(1)).getChildAt(0);
		for (int i = 0; i < n; i++) {
			((CheckBox) list.getChildAt(i)).setChecked(true);
		}
		// Confirming is expected to start the publish screen, which the caller reads with
		// nextStarted.
		page.getChildAt(0).performClick();
	}

	/**
	 * The master publishes nine album photos with text and one emoji, and the new post must reach
	 * the server and head the discover feed.
	 */
	@Test
	public void albumPostWithEmojiAndNinePhotosShowsInTheFeed() throws Exception {
		User master = loginAs(Store.MASTER_PHONE);
		galleryOf(9);
		MainActivity main = open(MainActivity.class);
		popup(main, R.id.tv_window_issue_photo);
		PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, nextStarted(main)).setup().get();
		pick(selector, 9);
		Intent issue = nextStarted(selector);
		assertEquals("album", issue.getStringExtra("issueType"));

		MultiPhotoSelectorActivity publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, issue).setup().get();
		GridView photos = (GridView) publish.findViewById(R.id.gv_photo);
		// With nine photos, the grid holds nine photo cells plus the trailing "+" cell, which
		// makes 10.
		assertEquals(10, photos.getAdapter().getCount());
		// Position 9 is the "+" cell; with nine photos already chosen, its image is hidden.
		View add = photos.getAdapter().getView(9, null, photos);
		assertEquals(View.GONE, add.findViewById(R.id.pic).getVisibility());
		// 网格把藏起来的“+”格子拿去画一张图片（删掉一张后就会这样）
		assertEquals(View.VISIBLE, photos.getAdapter().getView(0, add, photos).findViewById(R.id.pic).getVisibility());
		EditText text = (EditText) publish.findViewById(R.id.edt_issue);
		text.setText("春天来了");
		// Moving the cursor to the end makes the emoji clicked next go after the text.
		text.setSelection(text.length());
		GridView faces = (GridView) publish.findViewById(R.id.gv_face);
		faces.getAdapter().getView(0, null, faces).performClick();
		// This is the key of face 0, which the emoji click inserted.
		String key = FaceUtils.getInstance(context).getFace().get(0).getKey();
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(publish::isFinishing);

		assertEquals(context.getString(R.string.toast_issue_suc), ShadowToast.getTextOfLatestToast());
		Post post = server.store.posts.get(0);
		assertEquals(master.Uid, post.Uid);
		// Content is stored encoded; decoding it must give the typed text followed by the face
		// key.
		assertEquals("春天来了" + key, FaceStrUtils.decode(post.Content));
		assertEquals(9, post.Images.size());
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		// The feed loads asynchronously, so this waits until the adapter holds more than one row
		// beyond its headers.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + 1);
		// The first row after the headers is expected to be the post just published.
		TextView first = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.tv_info_content);
		assertTrue(first.getText().toString().startsWith("春天来了"));
	}

	/**
	 * A user with CanPublish = 2 is refused in the text popup. After they are allowed again, an
	 * empty text post is rejected, and a camera post ends up in the pending list.
	 */
	@Test
	public void barredTextAndCameraEntriesOfAUserMakeAPendingPost() throws Exception {
		User user = loginAs(Store.USER_PHONE);
		user.CanPublish = 2;
		MainActivity main = open(MainActivity.class);
		// MainActivity copies the server's CanPublish into preferences in the background; the
		// popup check reads the preference, so the test waits for it.
		waitFor(() -> SharedUtil.getInt(context, "CanPublish", 1) == 2);
		popup(main, R.id.tv_window_issue_text);
		// While barred, no activity starts; a dialog with the stop message appears instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog barred = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.dialog_msg_stop_issue), ((TextView) barred.findViewById(R.id.content)).getText().toString());
		barred.findViewById(R.id.btn_yes).performClick();
		assertFalse(barred.isShowing());

		// The flag is reset both on the server and in the cached preference, so the next popup
		// click passes without waiting for another sync.
		user.CanPublish = 1;
		SharedUtil.putInt(context, "CanPublish", 1);
		popup(main, R.id.tv_window_issue_text);
		MultiPhotoSelectorActivity text = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, nextStarted(main)).setup().get();
		// A text-only post hides the photo grid, and sending with no text gives the empty-content
		// toast.
		assertEquals(View.GONE, text.findViewById(R.id.gv_photo).getVisibility());
		text.findViewById(R.id.tv_issue_send).performClick();
		assertEquals(context.getString(R.string.toast_content_null), ShadowToast.getTextOfLatestToast());

		popup(main, R.id.tv_window_issue_camera);
		Intent camera = nextStarted(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// MainActivity.mPhotoStr is the path the capture intent targets; the test writes the shot
		// itself and then delivers RESULT_OK, as a camera would.
		File shot = new File(MainActivity.mPhotoStr);
		try {
			shot.getParentFile().mkdirs();
			Files.write(shot.toPath(), new byte[] { 9, 8, 7 });
			shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
			Intent issue = nextStarted(main);
			assertEquals("camera", issue.getStringExtra("issueType"));
			MultiPhotoSelectorActivity publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, issue).setup().get();
			// The cooperation switch is hidden for this ordinary user.
			assertEquals(View.GONE, publish.findViewById(R.id.iv_cooper_switch).getVisibility());
			((EditText) publish.findViewById(R.id.edt_issue)).setText("拍到一只猫");
			publish.findViewById(R.id.tv_issue_send).performClick();
			waitFor(publish::isFinishing);
		} finally {
			// The mnt tree is removed even when an assertion fails, so no captured file is left
			// for later tests.
			deleteTree(new File("mnt"));
		}
		assertEquals(context.getString(R.string.toast_issue_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.posts.size());
		// This user's post is recorded as pending with the one camera image, not as a normal post.
		PublishActions.Pending pending = PublishActions.of(server).pending.get(0);
		assertEquals(user.Uid, pending.Uid);
		assertEquals("拍到一只猫", FaceStrUtils.decode(pending.Content));
		assertEquals(1, pending.Images.size());
		assertEquals("2", server.store.messages.get(0).Type);
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory. listFiles returns
	 * null for a plain file or a missing path, so only the delete is tried; failed deletes are
	 * ignored.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	@Test
	public void failedUploadOrPublishClosesTheDialogAndSendingAgainPublishesOnce() throws Exception {
		User master = loginAs(Store.MASTER_PHONE);
		Robolectric.buildActivity(MainActivity.class).setup();
		galleryOf(2);
		ArrayList<com.photoselector.model.PhotoModel> photos = new ArrayList<>();
		for (String p : Gallery.paths) {
			photos.add(new com.photoselector.model.PhotoModel(p));
		}
		// The album intent passes the photos directly, skipping the selector, and is reused later
		// to open a second publish screen.
		Intent album = new Intent(context, MultiPhotoSelectorActivity.class).putExtra("issueType", "album").putExtra("photos", photos);
		MultiPhotoSelectorActivity publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, album).setup().get();
		((EditText) publish.findViewById(R.id.edt_issue)).setText("两张图");

		// The normal upload handler is saved so it can be restored after the failure case.
		Action upload = server.action("uploadImg");
		// Every upload now gets an error reply (code 1), so publishing must stop, show the fail
		// toast and close its progress dialog.
		server.on("uploadImg", r -> {
			throw new Reply(1, "上传失败");
		});
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(() -> context.getString(R.string.toast_issue_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server.on("uploadImg", upload);
		// With uploads working again, the current city is set to an id the server rejects, so the
		// publish step fails with the area message and the dialog is closed again.
		SharedUtil.putString(context, "currentCityId", "76");
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(() -> "该区域暂未开通服务".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SharedUtil.putString(context, "currentCityId", Store.SEED_AREA_ID);
		// With the seeded area, the same screen publishes, and the single stored post carries both
		// images.
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(publish::isFinishing);
		assertEquals(2, server.store.posts.get(0).Images.size());

		// A frozen account gets the frozen toast, is marked logged out, and is sent to
		// CancelLoginActivity.
		master.frozen = true;
		publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, album).setup().get();
		((EditText) publish.findViewById(R.id.edt_issue)).setText("冻结后");
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(publish::isFinishing);
		assertEquals(context.getString(R.string.toast_use_dongjie), ShadowToast.getTextOfLatestToast());
		assertFalse(SharedUtil.getBoolean(context, "isLogin", true));
		assertEquals(CancelLoginActivity.class.getName(), nextStarted(publish).getComponent().getClassName());
	}

	/**
	 * A master turns on cooperation, is refused until a partner is chosen, finds the partner by
	 * name, and confirms joining the cooperation list.
	 */
	@Test
	public void masterPicksACooperationPartnerBySearchAndJoinsTheCooperationList() {
		User master = loginAs(Store.MASTER_PHONE);
		User partner = server.store.userByPhone(Store.USER_PHONE);
		Intent text = new Intent(context, MultiPhotoSelectorActivity.class).putExtra("issueType", "text");
		MultiPhotoSelectorActivity publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, text).setup().get();
		((EditText) publish.findViewById(R.id.edt_issue)).setText("合作优惠");
		publish.findViewById(R.id.iv_cooper_switch).performClick();
		publish.findViewById(R.id.tv_issue_send).performClick();
		// With cooperation on and no partner chosen, sending gives the partner-missing toast.
		assertEquals(context.getString(R.string.toast_coopuser_null), ShadowToast.getTextOfLatestToast());

		publish.findViewById(R.id.btn_coopuser).performClick();
		Intent searchIntent = nextStarted(publish);
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, searchIntent).setup().get();
		search.findViewById(R.id.btn_name_search).performClick();
		// An empty search box is rejected locally; an unknown name gets the not-found toast after
		// the server replies.
		assertEquals(context.getString(R.string.toast_search_null), ShadowToast.getTextOfLatestToast());
		EditText name = (EditText) search.findViewById(R.id.edt_name);
		name.setText("没有这个人");
		search.findViewById(R.id.btn_name_search).performClick();
		waitFor(() -> context.getString(R.string.toast_search_not).equals(ShadowToast.getTextOfLatestToast()));
		// The name "小" is expected to match exactly one user, the seeded partner.
		name.setText("小");
		search.findViewById(R.id.btn_name_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_name);
		waitFor(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(search.isFinishing());
		// The two activities were built separately, so the search result is handed to the publish
		// screen by hand.
		shadowOf(publish).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(partner.Name, ((TextView) publish.findViewById(R.id.btn_coopuser)).getText().toString());

		// With a partner set, sending first asks to join the cooperation list, and confirming
		// publishes both the post and a cooperation record linking master and partner.
		publish.findViewById(R.id.tv_issue_send).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.dialog_join_cooperinfo), ((TextView) join.findViewById(R.id.content)).getText().toString());
		join.findViewById(R.id.btn_yes).performClick();
		waitFor(publish::isFinishing);
		assertEquals(master.Uid, server.store.posts.get(0).Uid);
		PublishActions.Cooperation cooperation = PublishActions.of(server).cooperations.get(0);
		assertEquals(master.Uid, cooperation.Uid);
		assertEquals(partner.Uid, cooperation.UserId);
		assertEquals("合作优惠", FaceStrUtils.decode(cooperation.Content));
	}
}
