/*
 * Shows a loading GIF with a text line, downloads one file from url as soon as the dialog is
 * created, and reports the percentage in that text. The target directory is AppConstant.DB_PATH
 * unless setDownLoadDesignSchame or setDownLoadGoods chose a scheme or goods folder first. On
 * success the dialog closes, the file is unzipped into that same directory when isZip holds, and
 * the DownloadFileCallback hears the outcome. The setters must run before show(), because onCreate
 * reads their fields and starts the download.
 */
package com.velsalix.icloudzume.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileCallback;
import com.velsalix.icloudzume.framework.utility.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DataUpdateDialog extends Dialog {

	private Context context;
	private String messageStr = "";
	private GifView gif_load;
	
	private TextView loadingTv;
	
	private String url;
	private String fileName;
	
	private DownloadFileCallback callback;
	
	/**
	 * Defaults to true, so a caller fetching a file that is not an archive must call
	 * setDownZip(false), or the file is still passed to ZipUtils.upZipFile.
	 */
	private boolean isZip = true;
	
	private boolean isDesignSchameOrGoods = false;
	
	private String path;
	
	
	public DataUpdateDialog(Context context, int theme,String url,String fileName) {
		super(context, theme);
		this.context = context;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showmsg_layout);
		gif_load = (GifView) findViewById(R.id.gif_load);
		gif_load.setGifImage(R.drawable.ic_gif_load);
		loadingTv = (TextView)findViewById(R.id.tvLoad);
		loadingTv.setVisibility(View.VISIBLE);
		loadingTv.setText(this.messageStr);
		// A false flag falls back to the database download even if a scheme or goods path was set.
		if(isDesignSchameOrGoods){
			downloadSingleDesignSchemeOrGoods();
		}else{
			downLoadFile();
		}
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.messageStr = message;
	}
	
	public void setDownLoadCallback(DownloadFileCallback callback){
		this.callback = callback;
	}
	
	public void setDownZip(boolean isZip){
		this.isZip = isZip;
	}
	
	public void setDownLoadDesignSchame(boolean isDesignSchame,String designSchemeId){
		this.isDesignSchameOrGoods = isDesignSchame;
		// path keeps its trailing slash because downloadSingleDesignSchemeOrGoods joins it to
		// fileName by plain string concatenation.
		this.path = AppConstant.CASE_FILES_EDIT_PATH + designSchemeId + "/";
	}
	
	public void setDownLoadGoods(boolean isGoods,String goodsId){
		this.isDesignSchameOrGoods = isGoods;
		this.path = AppConstant.CASE_FILES_EDIT_GOODS_PATH + goodsId + "/";
	}
	
	/**
	 * 下载数据库
	 */
	public void downLoadFile() {

		final File file = new File(AppConstant.DB_PATH, fileName);
		// The parent folder is created first so the downloader has a directory to write the target
		// file into.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FinalHttp fh = new FinalHttp();
		fh.download(this.url,
				AppConstant.DB_PATH + fileName,
				new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						int progress;
						// A current of 0, or one equal to count, shows 100; otherwise, for
						// example, 250 of 1000 bytes gives (int)(0.25 * 100) = 25.
						if (current == count || current == 0)
							progress = 100;
						else
							progress = (int) ((float) current / count * 100);
						loadingTv.setText(context.getString(R.string.update_download) + progress + "%");
					}

					@Override
					public void onSuccess(File t) {
						loadingTv.setText(context.getString(R.string.update_download_complete));
						// cancel runs before unzipping, so extraction and the callback happen
						// after the dialog has closed.
						DataUpdateDialog.this.cancel();
						try {
							if(isZip){
								ZipUtils.upZipFile(file, AppConstant.DB_PATH);
							}
							// downloadSuccess(true) is reached only after any unzip finishes; an
							// unzip exception reports downloadError(null, "") instead.
							callback.downloadSuccess(true);
						} catch (ZipException e) {
							e.printStackTrace();
							callback.downloadError(null, "");
						} catch (IOException e) {
							e.printStackTrace();
							callback.downloadError(null, "");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The callback gets the downloader's own message; callback must be set
						// before this point and in onSuccess, since neither checks it for null.
						callback.downloadError(null, strMsg);
						DataUpdateDialog.this.cancel();
						DataUpdateDialog.this.cancel();
					}
				}.progress(true, 1));
	}
	
	/**
	 * 下载方案文件或者产品文件，单个进行下载
	 */
	public void downloadSingleDesignSchemeOrGoods(){
		// Same flow as downLoadFile, but the target and unzip directory is path, built by one of
		// the setDownLoad setters.
		final File file = new File(path, fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FinalHttp fh = new FinalHttp();
		fh.download(this.url,
				path + fileName,
				new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						int progress;
						if (current == count || current == 0)
							progress = 100;
						else
							progress = (int) ((float) current / count * 100);
						loadingTv.setText(context.getString(R.string.case_download) + progress + "%");
					}

					@Override
					public void onSuccess(File t) {
						loadingTv.setText(context.getString(R.string.download_complete));
						DataUpdateDialog.this.cancel();
						try {
							if(isZip){
								ZipUtils.upZipFile(file, path);
							}
							callback.downloadSuccess(true);
						} catch (ZipException e) {
							e.printStackTrace();
							callback.downloadError(null, "");
						} catch (IOException e) {
							e.printStackTrace();
							callback.downloadError(null, "");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						callback.downloadError(null, strMsg);
						DataUpdateDialog.this.cancel();
						DataUpdateDialog.this.cancel();
					}
				}.progress(true, 1));
	}
}
