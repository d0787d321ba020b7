package com.jalbetia.ulife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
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

	static void galleryOf(int n) throws Exception {
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			File f = File.createTempFile("photo" + i, ".jpg");
			f.deleteOnExit();
			Files.write(f.toPath(), new byte[] { (byte) i, 1, 2, 3 });
			Gallery.paths.add(f.getPath());
		}
		Gallery provider = new Gallery();
		provider.onCreate();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 点发布标签，再点弹窗里的一项。 */
	private static void popup(MainActivity main, int item) {
		((ViewGroup) main.findViewById(R.id.homeTabs)).getChildAt(1).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** 选图页：勾上前 n 张，点确定。 */
	static void pick(PhotoSelectorActivity selector, int n) {
		LinearLayout page = (LinearLayout) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout list = (LinearLayout) ((ScrollView) page.getChildAt(1)).getChildAt(0);
		for (int i = 0; i < n; i++) {
			((CheckBox) list.getChildAt(i)).setChecked(true);
		}
		page.getChildAt(0).performClick();
	}

	@Test
	public void albumPostWithEmojiAndNinePhotosShowsInTheFeed() throws Exception {
		User master = loginAs(Store.MASTER_PHONE);
		galleryOf(9);
		MainActivity main = main();
		popup(main, R.id.tv_window_issue_photo);
		PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, next(main)).setup().get();
		pick(selector, 9);
		Intent issue = next(selector);
		assertEquals("album", issue.getStringExtra("issueType"));

		MultiPhotoSelectorActivity publish = Robolectric.buildActivity(MultiPhotoSelectorActivity.class, issue).setup().get();
		GridView photos = (GridView) publish.findViewById(R.id.gv_photo);
		assertEquals(10, photos.getAdapter().getCount());
		assertEquals(View.GONE, photos.getAdapter().getView(9, null, photos).findViewById(R.id.pic).getVisibility());
		EditText text = (EditText) publish.findViewById(R.id.edt_issue);
		text.setText("春天来了");
		text.setSelection(text.length());
		GridView faces = (GridView) publish.findViewById(R.id.gv_face);
		faces.getAdapter().getView(0, null, faces).performClick();
		String key = FaceUtils.getInstance(context).getFace().get(0).getKey();
		publish.findViewById(R.id.tv_issue_send).performClick();
		waitFor(publish::isFinishing);

		assertEquals(context.getString(R.string.toast_issue_suc), ShadowToast.getTextOfLatestToast());
		Post post = server.store.posts.get(0);
		assertEquals(master.Uid, post.Uid);
		assertEquals("春天来了" + key, FaceStrUtils.decode(post.Content));
		assertEquals(9, post.Images.size());
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.lv_discover)).getRefreshableView();
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + 1);
		TextView first = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.tv_info_content);
		assertTrue(first.getText().toString().startsWith("春天来了"));
	}
}
