/*
 * Shows the fixed user-agreement text from a string resource under the agreement title. Nothing is
 * fetched: initValue only copies the resource into the injected TextView.
 */
package com.jalbetia.ulife.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

	@ViewInject(R.id.tv_content_cont)
	private TextView tv_content_cont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void initView() {
		// ViewUtils.inject fills the @ViewInject fields, which stay null until it runs.
		ViewUtils.inject(activity);
		initTitleView(getString(R.string.title_agreement));
		setLeftBtn(1);
	}

	@Override
	protected void initValue() {
		tv_content_cont.setText(getString(R.string.text_all_agreement));
	}

	@Override
	protected void initEvent() {

	}
}
