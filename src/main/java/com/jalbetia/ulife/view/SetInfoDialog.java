/*
 * Shows a frameless dialog with a title message and an editable remark field, whose text is read
 * back through getEdtText. Callers set the message and the starting text before the view is
 * created, because onCreateView copies them into the injected views. The yes button only notifies
 * the OnOkListener and does not dismiss. The no button dismisses, and the clear icon empties the
 * field.
 */
package com.jalbetia.ulife.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalbetia.ulife.activity.R;

public class SetInfoDialog extends DialogFragment implements View.OnClickListener{
	@ViewInject(R.id.tv_title)
	private TextView mTvMsg;
	private String mStrMsg;
	@ViewInject(R.id.btn_no)
	private Button btn_no;
	@ViewInject(R.id.edt_dialog_remark)
	private EditText edtRemark;
	@ViewInject(R.id.btn_yes)
	private Button btn_yes;
	@ViewInject(R.id.iv_clear)
	private ImageView ivClear;
	/**
	 * Held until initViews copies it into edtRemark, so setting it after the view exists does not
	 * change the field.
	 */
	private String edtContent;

    private OnOkListener listener;
    public void setOnOkListener(OnOkListener l){
        listener = l;
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.transparent_dialog);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_set_remark, null);
		initViews(view);
		initValues();
		initEvent();
		return view;

	}

	public void initViews(View view){
		// Injection must run first, or the annotated fields are still null here and in initValues
		// and initEvent.
		ViewUtils.inject(this, view);
		edtRemark.setText(edtContent);
	}
	public void initValues(){
		mTvMsg.setText(mStrMsg);
	}
	public void initEvent() {
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tapping outside does not close the dialog.
		getDialog().setCanceledOnTouchOutside(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no:
			dismiss();
			break;
		case R.id.btn_yes:
			// With no listener set, yes does nothing and the dialog stays open.
			if(listener!=null){
				listener.ok();
			}
			break;
		case R.id.iv_clear:
			edtRemark.setText("");
			break;
		}
	}

	public void setStrMsg(String mStrMsg) {
		this.mStrMsg = mStrMsg;
	}
	public Button getBtn_yes() {
		return btn_yes;
	}

	public Button getBtn_no() {
		return btn_no;
	}

	public EditText getEdtRemark() {
		return edtRemark;
	}

	public ImageView getIvClear() {
		return ivClear;
	}

	/**
	 * Needs the view to exist. Trimming means input of only spaces comes back as an empty string.
	 */
	public String getEdtText(){
		return edtRemark.getText().toString().trim();
	}
	public void setEdtText(String str){
		edtContent = str;
	}

	public interface OnOkListener{
        public void ok();
    }
}
