/*
 * Collects feedback text and a contact phone, and hands them to the subclass only when both are
 * filled in; otherwise a toast asks for complete input.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

/**
 * 反馈信息框
 * 
 */
public abstract class FeedbackDialog extends Dialog {

	private Context context;
	
	private String content = "";		//反馈的内容
	private String phone = "";		//用户联系电话
	
	public FeedbackDialog(Context context, int theme) {

		super(context, theme);
		this.context = context;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_feedback);
		final EditText et_feedback_content = (EditText)findViewById(R.id.et_feedback_content);
		final EditText et_feedback_phone = (EditText)findViewById(R.id.et_feedback_phone);
		Button btn_feedBack_submit = (Button)findViewById(R.id.btn_feedBack_submit);
		Button btn_feedBack_cancel = (Button)findViewById(R.id.btn_feedBack_cancel);
		
		// 提交
		btn_feedBack_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				content = et_feedback_content.getText().toString();
				phone = et_feedback_phone.getText().toString();
				// Emptiness is judged by StringUtil.isEmptyString, and a blank value in either
				// input blocks submission.
				if(StringUtil.isEmptyString(content) || StringUtil.isEmptyString(phone)){
					ToastUtil.showToast(context, "请您将反馈信息填写完整");
				}else{
					onPositiveClick(content,phone);
				}
			}
		});
		
		// 取消
		btn_feedBack_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				onNegativeClick();
			}
		});
				
		
		
	}
	
	/**
	 * Receives the two non-empty strings exactly as typed; the dialog stays open unless the
	 * implementation dismisses it.
	 */
	public abstract void onPositiveClick(String content,String phone);
	/**
	 * Called from the cancel button; it too must close the dialog if that is wanted.
	 */
	public abstract void onNegativeClick();
}
