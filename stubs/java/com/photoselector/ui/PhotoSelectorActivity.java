/*
 * 代替定制过的 PhotoSelector 图片选择库中的 com.photoselector.ui.PhotoSelectorActivity。
 * 那个库在这里拿不到，这个类按调用方（MainActivity、IssueFragment、MyGridViewAdapter）写成，界面在代码里搭（不用资源）：
 * - 读 extra "key_max"（最多选几张）、"already_select"（已选的 List<PhotoModel>，含服务器图片）、"from"；
 * - 列出已选的图片和本机相册（MediaStore.Images）里的图片，每张一个 CheckBox，最多勾 key_max 张；
 * - 点“确定”：from 为 "IssueFragment" 时自己打开 MultiPhotoSelectorActivity（issueType="album"，"photos"），
 *   否则以 RESULT_OK 返回 Serializable 的 ArrayList<PhotoModel> "photos"；然后关闭。
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalbetia.ulife.activity.MultiPhotoSelectorActivity;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {

	private int maxCount;
	private String from;
	// 可选的图片，和 boxes 一一对应
	private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
	private final List<CheckBox> boxes = new ArrayList<CheckBox>();
	private Button btnOk;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra("key_max", 9);
		from = getIntent().getStringExtra("from");
		List<PhotoModel> already = (List<PhotoModel>) getIntent().getSerializableExtra("already_select");

		// 已选的在前（勾上），再接相册里其余的图片
		List<String> selectedPaths = new ArrayList<String>();
		if (already != null) {
			for (PhotoModel photo : already) {
				photos.add(photo);
				selectedPaths.add(photo.getOriginalPath());
			}
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && !selectedPaths.contains(path)) {
					photos.add(new PhotoModel(path));
				}
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		btnOk = new Button(this);
		root.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ScrollView scrollView = new ScrollView(this);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && checkedCount() > maxCount) {
					buttonView.setChecked(false);
					Toast.makeText(PhotoSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateOkText();
			}
		};
		for (int i = 0; i < photos.size(); i++) {
			CheckBox box = new CheckBox(this);
			box.setText(photos.get(i).getOriginalPath());
			box.setChecked(i < selectedPaths.size());
			box.setOnCheckedChangeListener(checkListener);
			list.addView(box);
			boxes.add(box);
		}
		updateOkText();

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> result = new ArrayList<PhotoModel>();
				for (int i = 0; i < boxes.size(); i++) {
					if (boxes.get(i).isChecked()) {
						result.add(photos.get(i));
					}
				}
				if ("IssueFragment".equals(from)) {
					// 从发布入口进来：选好后直接去发布页
					Intent intent = new Intent(PhotoSelectorActivity.this, MultiPhotoSelectorActivity.class);
					intent.putExtra("issueType", "album");
					intent.putExtra("photos", result);
					startActivity(intent);
				} else {
					Intent data = new Intent();
					data.putExtra("photos", result);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		setContentView(root);
	}

	private int checkedCount() {
		int count = 0;
		for (CheckBox box : boxes) {
			if (box.isChecked()) {
				count++;
			}
		}
		return count;
	}

	private void updateOkText() {
		btnOk.setText("确定(" + checkedCount() + "/" + maxCount + ")");
	}
}
