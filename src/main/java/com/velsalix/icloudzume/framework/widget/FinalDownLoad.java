package com.velsalix.icloudzume.framework.widget;

import android.content.Context;

import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.schameeditor.entity.ImageInfo;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Downloads each goods zip into CASE_FILES_EDIT_PATH + "Goods/", at most five at a time. It calls
 * onSuccess when all succeed and onError once on the first failure.
 */
public abstract class FinalDownLoad {
	private FinalHttp fh;
	private List<ImageInfo> image_infos;
	private int threadNum = 5;
	private int count = 0;
	private boolean isError = false;
	
	public FinalDownLoad(Context context,List<ImageInfo> image_infos){
		this.image_infos = image_infos;
		count = 0;
		this.fh = new FinalHttp();
		// Lists of 0 to 4 items start that many downloads, and 5 or more start five. An empty list
		// starts nothing, so onSuccess never fires.
		threadNum = image_infos.size() <= 4 ? image_infos.size() : 5;
		for(int i = 0;i<threadNum;i++){
			downLoadFile(WebServiceConstant.getSingleGoods("online/downloadSingleGoods", image_infos.get(i).goods_id),image_infos.get(i).goods_id);
		}
	}
	
	private synchronized void downLoadFile(String pathStr,String fileName){
		// This File is used only to create the directory; the download target adds ".zip" to the
		// name.
		final File file = new File(AppConstant.CASE_FILES_EDIT_PATH+ "Goods/", fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		fh.download(pathStr,
				AppConstant.CASE_FILES_EDIT_PATH + "Goods/" + fileName + ".zip",
				new AjaxCallBack<File>() {

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// A failed item never increments count, so after any failure onSuccess is
						// not reached. threadNum is the index of the next item to start.
						count++;
						if(count == image_infos.size()){
							FinalDownLoad.this.onSuccess();
						}else{
							if(threadNum < image_infos.size()){
								downLoadFile(WebServiceConstant.getSingleGoods("online/downloadSingleGoods", image_infos.get(threadNum).goods_id),image_infos.get(threadNum).goods_id);
								threadNum++;
							}
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(!isError){
							onError();
						}
						// The flag makes onError fire only once however many downloads fail.
						isError = true;
					}
});
	}
	
public abstract void onSuccess();
	
	public abstract void onError();
	
	private void stopDownLoad(){
		
	}
}
