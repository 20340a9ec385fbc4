/*
 * Abstract confirmation dialog whose subclasses decide what its two buttons do. The constructors
 * only store the title, message, button labels and single-button flag. onCreate, which Dialog runs
 * when the dialog is first shown, inflates the layout and applies those values, putting built-in
 * default texts in place of empty strings. Neither click handler dismisses the dialog, so
 * onPositiveClick and onNegativeClick must call dismiss themselves if it should close.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsalix.icloudzume.R;

public abstract class SimpleDialog extends Dialog {
	private String dialogTitle = "";
	private String messageStr = "";
	private String okStr = "";
	private String cancleStr = "";
	/**
	 * When true, onCreate hides the button wired to onNegativeClick, which leaves only the
	 * positive one.
	 */
	private boolean isShowSingleButton = false;
	Context context;

	public abstract void onPositiveClick();

	public abstract void onNegativeClick();

	public SimpleDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SimpleDialog(Context context, int theme, String dialogTitle,
			String messageStr) {
		super(context, theme);
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.messageStr = messageStr;
	}

	public SimpleDialog(Context context, int theme, String dialogTitle,
			String messageStr, String okStr, String cancleStr) {
		super(context, theme);
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.messageStr = messageStr;
		this.okStr = okStr;
		this.cancleStr = cancleStr;
	}

	public SimpleDialog(Context context, int theme, String dialogTitle,
			String messageStr, boolean isShowSingleButton) {
		super(context, theme);
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.messageStr = messageStr;
		this.isShowSingleButton = isShowSingleButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.simple_dialog);
		// Taps outside the dialog no longer close it.
		this.setCanceledOnTouchOutside(false);
		// 标题文字
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_dialog_title);
		// An empty title gets the default heading instead. The title must not be null here because
		// equals is called on it, while the button labels are tested with "".equals.
		tvTitle.setText(dialogTitle.equals("")?"温馨提示":dialogTitle);
		// 提示文字
		TextView tvMessage = (TextView) this
				.findViewById(R.id.tv_dialog_message);
		tvMessage.setText(messageStr);
		// 确定按钮
		Button btn_ok = (Button) this.findViewById(R.id.dialog_button_cancel);
		// The button found here carries the positive label and triggers onPositiveClick.
		btn_ok.setText("".equals(okStr) ? "确定" : okStr);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPositiveClick();
			}
		});
		// 取消按钮
		Button btn_cancle = (Button) this.findViewById(R.id.dialog_button_ok);
		if (isShowSingleButton) {
			btn_cancle.setVisibility(View.GONE);
		}
		// The label is set even when the button is hidden.
		btn_cancle.setText("".equals(cancleStr) ? "取消" : cancleStr);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onNegativeClick();
			}

		});

	}

}
