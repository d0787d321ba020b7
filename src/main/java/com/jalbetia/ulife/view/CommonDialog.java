/*
 * Builds a confirm dialog from a message and up to two button texts with click listeners. The
 * builder only stores settings. create inflates dialog_common, fills in the text, wires each
 * button and sets the content view. hintLine works only after create, because it reads the
 * inflated layout.
 */
package com.jalbetia.ulife.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;

/**
 * 通用确认框。调用方把“取消”设为Positive按钮（左），“确定”设为Negative按钮（右）；
 * 只设一个按钮时，另一个不显示，再调用Builder.hintLine()隐藏分隔线。
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Set by create and read by hintLine; it is null until create has run, so calling hintLine
		 * earlier throws.
		 */
		private View layout;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context, R.style.transparent_dialog);
			layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
			((TextView) layout.findViewById(R.id.content)).setText(message);
			// The positive settings go to btn_no and the negative ones to btn_yes, and each
			// listener receives the matching BUTTON_ constant as which.
			setButton(dialog, (Button) layout.findViewById(R.id.btn_no), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.btn_yes), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CommonDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button, so a button that was never set is not shown.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click does not dismiss the dialog; a listener that wants the dialog
					// closed has to call dismiss itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}

		/**
		 * 只有一个按钮时隐藏按钮间的分隔线
		 */
		public void hintLine() {
			layout.findViewById(R.id.view_dialine).setVisibility(View.GONE);
		}
	}
}
