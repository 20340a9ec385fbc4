package com.velsalix.icloudzume.framework.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.velsalix.icloudzume.application.config.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ProductName: iCloudZUME
 * @Description: 文件、图片文件与安装包的操作
 */

public class FileUtils {

	private static final String TAG = "FileUtils";

	/** 裁剪后的头像边长（像素） */
	private static final int PHOTO_ZOOM_SIZE = 150;

	/**
	 * Opens the package installer on the APK that DataUpdateDialog saved as
	 * AppConstant.DB_PATH + AppConstant.APK_NAME.
	 */
	public static void installApk(Context context) {
		File apkFile = new File(AppConstant.DB_PATH + AppConstant.APK_NAME);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Moves srcFile into destDir (made if missing) under the same name, replacing a file already
	 * there.
	 * 
	 * @return whether the file was moved
	 */
	public static boolean moveFile(String srcFile, String destDir) {
		File src = new File(srcFile);
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(dir, src.getName());
		if (dest.exists()) {
			dest.delete();
		}
		return src.renameTo(dest);
	}

	/**
	 * Returns the full paths of the .png files in dir and in all its subfolders; an empty list when
	 * the folder does not exist.
	 */
	public static List<String> queryPngImagePath(String dir) {
		List<String> paths = new ArrayList<String>();
		addPngPaths(new File(dir), paths);
		return paths;
	}

	private static void addPngPaths(File dir, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addPngPaths(file, paths);
			} else if (file.getName().toLowerCase().endsWith(".png")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Decodes a picture file, taking every sampleWidth-th/sampleHeight-th pixel (the larger of the
	 * two is used for both sides); (1, 1) gives the full picture.
	 * 
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap getBitmapFromFile(File file, int sampleWidth, int sampleHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, Math.max(sampleWidth, sampleHeight));
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Starts the system crop (com.android.camera.action.CROP) on the picture with a square frame;
	 * the cropped bitmap comes back in the result of request code 2 (return-data).
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PHOTO_ZOOM_SIZE);
		intent.putExtra("outputY", PHOTO_ZOOM_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, AppConstant.RESULT_REQUEST_CODE);
	}

	/** Whether external storage is mounted. */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns the cropped bitmap that the crop result carries as its "data" extra, or null.
	 */
	public static Bitmap getUserIconDrawable(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			return null;
		}
		return (Bitmap) extras.getParcelable("data");
	}

	/**
	 * Writes the bitmap as a JPEG named name into AppConstant.INDIVIDUAL_CENTER_PATH.
	 * 
	 * @return the file, or null when it could not be written
	 */
	public static File saveBitmapFile(Bitmap bitmap, String name) {
		File dir = new File(AppConstant.INDIVIDUAL_CENTER_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return file;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return null;
		}
	}
}
