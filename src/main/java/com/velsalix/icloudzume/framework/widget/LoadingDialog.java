package com.velsalix.icloudzume.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velsalix.icloudzume.R;

/**
 * A spinner with a line of text. The message can be set before show() and changed while the
 * dialog is showing.
 */
public class LoadingDialog extends Dialog {

	private String message = "";

	private TextView messageTv;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		messageTv = (TextView) findViewById(R.id.tv_title);
		messageTv.setText(message);
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageTv != null) {
			messageTv.setText(message);
		}
	}
}
