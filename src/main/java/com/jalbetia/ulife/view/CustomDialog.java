/*
 * Builds a dialog with a title, an amount input and two buttons. The builder collects texts and
 * listeners, and create inflates dialog_normal_layout and keeps a reference to the input field.
 * getPayMoney reads that field, so it returns the entered amount only after create and an empty
 * string before it.
 */
package com.jalbetia.ulife.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;

/**
 * 输入支付金额的对话框（布局 dialog_normal_layout）。
 * setPositiveButton 对应左边的 btn_no（取消），setNegativeButton 对应右边的 btn_yes（确定）。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText edtPayMoney;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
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
		 * 输入的支付金额
		 */
		public String getPayMoney() {
			// Trimmed, so input made only of spaces gives an empty string; no numeric check is
			// made here.
			return edtPayMoney == null ? "" : edtPayMoney.getText().toString().trim();
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context,
					R.style.transparent_dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_normal_layout, null);
			dialog.setContentView(layout);
			// Touching outside does not close the dialog, but cancelable is left unchanged, so the
			// back key still can.
			dialog.setCanceledOnTouchOutside(false);

			TextView title = (TextView) layout.findViewById(R.id.title);
			// A null message keeps the title text defined in the layout.
			if (message != null) {
				title.setText(message);
			}
			edtPayMoney = (EditText) layout.findViewById(R.id.edt_pay_money);

			Button btnNo = (Button) layout.findViewById(R.id.btn_no);
			// Unlike CommonDialog, a null text keeps the button visible with its layout text.
			if (positiveButtonText != null) {
				btnNo.setText(positiveButtonText);
			}
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is dismissed here, so the listener can read getPayMoney and then
					// decide whether to close the dialog.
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
			return dialog;
		}
	}
}
