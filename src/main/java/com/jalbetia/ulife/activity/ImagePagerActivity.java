/*
 * Full-screen image viewer. It reads an array of image addresses and a start index from the intent
 * extras and pages through them with a ViewPager. The adapter builds one ImageView per page and
 * loads it through the shared ImageLoader, and a "current/total" indicator follows the selected
 * page. Tapping any image closes the screen.
 */
package com.jalbetia.ulife.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图：extras image_urls（完整图片地址数组）、image_index（起始位置）
 */
public class ImagePagerActivity extends BaseActivity {

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TextView indicator;

	private String[] urls;
	private int pagerPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.image_detail_pager);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		// A missing array becomes an empty one, so getCount and the indicator never dereference
		// null; the pager then shows no pages.
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			urls = new String[0];
		}
		// A missing index defaults to the first image.
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		pager.setAdapter(new ImagePagerAdapter());
	}

	@Override
	protected void initValue() {
		// Skipped when there are no images, so the indicator never shows "1/0".
		if (urls.length > 0) {
			pager.setCurrentItem(pagerPosition);
			// The indicator reads getCurrentItem rather than pagerPosition because ViewPager
			// clamps the requested index to the page range. With 3 addresses and image_index 5, it
			// shows 3/3.
			indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.length);
		}
	}

	@Override
	protected void initEvent() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the second page shows 2/N.
				indicator.setText((position + 1) + "/" + urls.length);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// instantiateItem must attach the page to the container itself; destroyItem later
			// removes the same object.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Entries are used exactly as given, so they must be complete image addresses.
			ImageLoader.getInstance().displayImage(urls[position], imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
