/*
 * Builds a dialog for editing a remark name, with a title taken from resources, an input field, a
 * clear icon and two buttons. create inflates dialog_set_remark and keeps the input field, which
 * setCurRemark writes and getRemark reads. Both reach the field only after create: before that,
 * setCurRemark does nothing and getRemark returns an empty string.
 */
package com.jalbetia.ulife.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;

/**
 * 设置备注名对话框（布局 dialog_set_remark，与 SetInfoDialog 相同）。
 * setPositiveButton 对应左边的 btn_no（取消），setNegativeButton 对应右边的 btn_yes（确定）。
 */
public class SetRemarkDialog extends Dialog {

	public SetRemarkDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Null until create assigns it from the inflated layout.
		 */
		private EditText edtRemark;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 当前备注名（在 create().show() 之后调用，直接写入输入框）
		 */
		public void setCurRemark(String remark) {
			if (edtRemark != null) {
				edtRemark.setText(remark);
				// Puts the cursor after the last character, so typing appends to the current
				// remark.
				edtRemark.setSelection(edtRemark.getText().length());
			}
		}

		/**
		 * 输入的备注名
		 */
		public String getRemark() {
			// Trimmed, so a remark made only of spaces comes back as an empty string.
			return edtRemark == null ? "" : edtRemark.getText().toString().trim();
		}

		public SetRemarkDialog create() {
			final SetRemarkDialog dialog = new SetRemarkDialog(context,
					R.style.transparent_dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_set_remark, null);
			dialog.setContentView(layout);
			// Touching outside does not close the dialog; the back key still can, since cancelable
			// is unchanged.
			dialog.setCanceledOnTouchOutside(false);

			((TextView) layout.findViewById(R.id.tv_title)).setText(context
					.getString(R.string.dialog_set_remark));
			edtRemark = (EditText) layout.findViewById(R.id.edt_dialog_remark);

			Button btnNo = (Button) layout.findViewById(R.id.btn_no);
			// A null text keeps the layout's own button text instead of hiding the button.
			if (positiveButtonText != null) {
				btnNo.setText(positiveButtonText);
			}
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is not dismissed here, so the listener has to close it, for
					// example after reading getRemark.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				}
			});

			Button btnYes = (Button) layout.findViewById(R.id.btn_yes);
			if (negativeButtonText != null) {
				btnYes.setText(negativeButtonText);
			}
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});

			ImageView ivClear = (ImageView) layout.findViewById(R.id.iv_clear);
			ivClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only clears the input; the dialog stays open and no listener is called.
					edtRemark.setText("");
				}
			});
			return dialog;
		}
	}
}
