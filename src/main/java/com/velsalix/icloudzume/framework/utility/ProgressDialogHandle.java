/*
 * Runs a subclass's handleData on a worker thread while an optional LoadingDialog is shown, then
 * hands control back through messageHandler, which dismisses the dialog and calls updateUI. When
 * the user-validity flag is false, handleData is skipped and the handler only dismisses the
 * dialog, so updateUI is not called. A failure in handleData is caught and recorded in
 * exceptionType for hasError.
 */
package com.velsalix.icloudzume.framework.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.widget.LoadingDialog;

import java.io.IOException;

import org.json.JSONException;

/**
 * @ProductName: iCloudZUME
 * @Description: 进度条与数据封装的统一操作类
 */

public abstract  class ProgressDialogHandle {
	private final static int UPDATE = 1;
	protected final static int DISMISS = 2;
	protected final static int INVALIDEUSER = 3;

	private LoadingDialog progressDialog;

	private static final String THREAD_NAME = "dataprocess_thread";
    //用户是否合法
    private boolean isUserValid = true;
    //是否显示进度对话框
    private boolean isShowProgress = true;
    private Context mContext;


	private int exceptionType = 0;
	private String message = "";

	public abstract String initialContent();

	public abstract void updateUI();

	public abstract void handleData()throws Exception,JSONException,IOException;

	public ProgressDialogHandle(Context context) {
		this.mContext = context;
	}
	
	public ProgressDialogHandle(Context context,boolean isCheckUserValid){
		this.mContext = context;
		this.isUserValid = isCheckUserValid;
	}
	
	public ProgressDialogHandle(Context context,boolean isCheckUserValid,boolean isShowProgress){
		this.mContext = context;
		this.isUserValid = isCheckUserValid;
		this.isShowProgress = isShowProgress;
	}

	/**
	 * The no-argument Handler constructor binds this handler to the Looper of the thread that
	 * constructs the object, and updateUI runs on that thread.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATE:
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
				break;
			case DISMISS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				 updateUI();
				break;
            case INVALIDEUSER:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
			}
		}
	};

	/**
	 * Does nothing until show has created the dialog. The text goes into the shared message field
	 * and is applied on the handler's thread.
	 */
	public void setText(String text) {
		if (progressDialog != null) {
			message = text;
			Message.obtain(messageHandler, UPDATE).sendToTarget();
		}
	}

	public void show() {
		if (isShowProgress) {
			progressDialog = new LoadingDialog(mContext, R.style.dialog);
			// Falls back to the default processing message when initialContent returns null or an
			// empty string; initialContent may be called up to three times here.
			progressDialog.setMessage(!"".equals(initialContent()) && initialContent() != null ? initialContent() : mContext.getString(R.string.common_process_data));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		new Thread(THREAD_NAME) {
			public void run() {
				try {
                    if (isUserValid) {
                        handleData();
                    }
				} catch (Exception e) {
					e.printStackTrace();
					// Recorded, so that hasError() tells updateUI that handleData failed.
					exceptionType = 1;
				}finally{
                    // The finally block posts exactly one message even after an exception, so the
                    // dialog is dismissed in every case.
                    if (!isUserValid) {
                        Message.obtain(messageHandler, INVALIDEUSER).sendToTarget();
                    } else {
                        Message.obtain(messageHandler, DISMISS).sendToTarget();
                    }
                }
			};
		}.start();
	}

	public int getExceptionType() {
		return exceptionType;
	}

	public boolean hasError() {
		return exceptionType != 0;
	}

	public void dismiss(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
