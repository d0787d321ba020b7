/*
 * 代替 me.nereo 的 MultiImageSelector 图片选择库中的 MultiImageSelectorActivity。
 * 那个库在这里拿不到，这个类按调用方（util/ImageSelectorUtil，它直接写 extra 的字符串）写成，界面在代码里搭（不用资源）：
 * 列出本机相册（MediaStore.Images）的图片，每张一个 CheckBox；单选模式勾一张就返回，多选模式最多勾
 * EXTRA_SELECT_COUNT 张后点“确定”返回；show_camera 时另有“拍照”按钮。以 RESULT_OK 返回
 * ArrayList<String> EXTRA_RESULT（图片路径）。
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

	/** 是否显示拍照（boolean） */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 最多选几张（int） */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 选择模式（int，MODE_SINGLE / MODE_MULTI） */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 默认已选的路径（ArrayList<String>） */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** 返回的路径（ArrayList<String>） */
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private int maxCount;
	private int mode;
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults == null) {
			defaults = new ArrayList<String>();
		}
		paths.addAll(defaults);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && !paths.contains(path)) {
					paths.add(path);
				}
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true)) {
			Button btnCamera = new Button(this);
			btnCamera.setText("拍照");
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
							System.currentTimeMillis() + ".jpg");
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(camera, REQUEST_CAMERA);
				}
			});
			root.addView(btnCamera);
		}
		if (mode == MODE_MULTI) {
			Button btnOk = new Button(this);
			btnOk.setText("确定");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWith(checkedPaths());
				}
			});
			root.addView(btnOk);
		}
		ScrollView scrollView = new ScrollView(this);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				if (mode == MODE_SINGLE) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(buttonView.getText().toString());
					finishWith(one);
				} else if (checkedPaths().size() > maxCount) {
					buttonView.setChecked(false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Each image is a CheckBox labelled with its file path, unlike the MultiImageSelector
		// library, which shows the album as a grid of image thumbnails.
		for (int i = 0; i < paths.size(); i++) {
			CheckBox box = new CheckBox(this);
			box.setText(paths.get(i));
			box.setChecked(i < defaults.size());
			box.setOnCheckedChangeListener(checkListener);
			list.addView(box);
			boxes.add(box);
		}
		setContentView(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
			// 拍的照片加在已选的后面一并返回
			ArrayList<String> result = mode == MODE_MULTI ? checkedPaths() : new ArrayList<String>();
			result.add(cameraFile.getAbsolutePath());
			finishWith(result);
		}
	}

	private ArrayList<String> checkedPaths() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i).isChecked()) {
				result.add(paths.get(i));
			}
		}
		return result;
	}

	private void finishWith(ArrayList<String> result) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}
}
