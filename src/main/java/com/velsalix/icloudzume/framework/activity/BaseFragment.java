package com.velsalix.icloudzume.framework.activity;

import android.support.v4.app.Fragment;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.widget.LoadingDialog;

/**
 * Base for the fragments of the goods screens: shows and hides the same progress dialog as
 * BaseActivity.
 */
public class BaseFragment extends Fragment {

	private LoadingDialog progressDialog;

	public void showProgressDialog(String content) {
		// A dialog still showing is closed first, so that dismissDialog can close the new one.
		dismissDialog();
		progressDialog = new LoadingDialog(getActivity(), R.style.dialog);
		progressDialog.setMessage(content);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** 隐藏进度对话框 */
	public void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
