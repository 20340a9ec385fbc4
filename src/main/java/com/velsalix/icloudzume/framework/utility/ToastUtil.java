/*
 * Shows short toasts through one Toast shared by both methods. It is created on first use, and
 * later calls only reset its text, so a new message replaces the one on screen rather than queuing
 * behind it.
 */
package com.velsalix.icloudzume.framework.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	static Toast toast;

	/**
	 * 弹出提示框
	 * @param context
	 * @param str
	 */
	public static void showToast(Context context ,String str){
		if(toast==null){
			toast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(str);
		toast.show();
	}
	
	/**
	 * 弹出提示框
	 * @param context
	 * @param strRes
	 */  
	public static void showToast(Context context,int strRes){
		if(toast==null){
			toast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(context.getString(strRes));
		toast.show();
	}
}
