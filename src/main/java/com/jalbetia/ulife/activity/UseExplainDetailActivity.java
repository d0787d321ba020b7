/*
 * Shows one usage-instruction entry whose title and content arrive as the intent extras "title"
 * and "content". The content goes through Html.fromHtml so any markup in it is formatted. A
 * missing extra shows as empty text.
 */
package com.jalbetia.ulife.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 使用说明详情（标题与内容由列表页传入，内容可能是 HTML）
 */
public class UseExplainDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_exp_title)
	private TextView tv_exp_title;
	@ViewInject(R.id.tv_detail_content)
	private TextView tv_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_use_explain_detail);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_use_explain));
		setLeftBtn(1);
	}

	@Override
	protected void initValue() {
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		tv_exp_title.setText(title == null ? "" : title);
		// The null check keeps Html.fromHtml from ever being called with null.
		tv_detail_content.setText(content == null ? "" : Html.fromHtml(content));
	}

	@Override
	protected void initEvent() {

	}
}
