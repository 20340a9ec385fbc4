/*
 * Composes and posts a new community topic. On creation it makes a random topicId that names a
 * local folder under COMMUNITY_FILES_PATH, and it loads the columns into a spinner popup whose
 * chosen position is kept in currentSelected. Each picked image is saved into that folder, and an
 * img tag shown as an ImageSpan is inserted into the content. Sending checks the input and login,
 * writes title, content and column code as user_topic.json in the folder, zips the folder's files
 * into topicId.zip and uploads it. The screen closes only on a successful upload.
 */
package com.velsalix.icloudzume.application.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.entity.SendTopicEntity;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.socialcontact.model.ReadWriteStyles;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.net.HttpClient;
import com.velsalix.icloudzume.framework.utility.DateUtil;
import com.velsalix.icloudzume.framework.utility.ImageUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.ScreenUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ZipUtils;
import com.velsalix.icloudzume.framework.widget.AbstractSpinerAdapter;
import com.velsalix.icloudzume.framework.widget.SpinerPopWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class SendTopic extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener{
	private TextView tv_columns;
	private List<Topic> columnsList = null;
	private List<String> nameList = null;
	/**
	 * Defaults to the first column; onItemClick changes it, and sendTopic reads the column code at
	 * this index.
	 */
	private int currentSelected = 0;
	private EditText et_sendmessage_topic;
	private EditText et_leavewords_content;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Made once per screen, so every saved image, the JSON and the zip for this post share one
	 * folder and name.
	 */
	private String topicId;
	/**
	 * Written by the upload in handleData and read in updateUI.
	 */
	private boolean isSuccess = false;
	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.community_sendtopic_layout);
		exitExceptionHandler();
		init();
	}
	private void init() {
		initView();
		initData();
	}
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("发新话题");
		tv_columns = (TextView) findViewById(R.id.tv_columns);
		et_sendmessage_topic = (EditText) findViewById(R.id.et_sendmessage_topic);
		et_leavewords_content = (EditText) findViewById(R.id.et_leavewords_content);
		mSpinerPopWindow = new SpinerPopWindow(this);
		topicId = StringUtil.getRandomString(32);
	}
	private void initData() {
		if(ConnectionManager.getInstance().hasNetwork()){
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "topic/loadColumns"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					try {
						columnsList = JSONHelper.parseCollection(result, List.class, Topic.class);
						if(columnsList != null && columnsList.size() > 0){
							setViewData();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
				};
			}); 
		}else{
			showToast(getString(R.string.toast_connection_fail));
		}
	}
	private void setViewData(){
		nameList = new ArrayList<String>();
		for (int i = 0; i < columnsList.size(); i++) {
			nameList.add(columnsList.get(i).value); 
		}
		// The listener is attached only here, after columns exist, so currentSelected is still 0
		// at the next line and the first column's name is shown.
		mSpinerPopWindow.refreshData(nameList, 0);	
		mSpinerPopWindow.setItemListener(this); 
		tv_columns.setText(StringUtil.parseObject2String(nameList.get(currentSelected)));
	}
	public void onClick_column(View v){
		// The popup is given the text view's width before showing, so the dropdown lines up under
		// it.
		mSpinerPopWindow.setWidth(tv_columns.getWidth());	
		mSpinerPopWindow.showAsDropDown(tv_columns);
	}
	//放弃编辑
	public void onClick_Cancle (View v) {
		// Only the content is cleared; the title and any saved images stay.
		et_leavewords_content.setText("");
	}
	//发帖
	public void onClick_sendTopic (View v) {
		// Checked in order: title, then content, then loaded columns; the first failure shows its
		// toast and nothing is sent.
		if(StringUtil.isEmptyString(et_sendmessage_topic.getText().toString())){
			showToast(getString(R.string.toast_input_title));
		}else if(StringUtil.isEmptyString(et_leavewords_content.getText().toString())){
			showToast(getString(R.string.toast_input_your_content));
		}else if(columnsList == null || columnsList.size() == 0){
			// The columns did not load, so there is no column to post in.
			showToast(getString(R.string.toast_connection_fail));
		}else{
			sendTopic();
		}
	}
	
	private void sendTopic() {
		// A user who is not logged in is sent to the login screen and nothing is posted; the draft
		// stays, and send must be tapped again.
		if(!Configuration.getIsLogin()){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			// Without a network nothing further happens in this branch.
			if(ConnectionManager.getInstance().hasNetwork()){
				// This is the same folder onActivityResult saves images into.
				String fileBasePath = AppConstant.COMMUNITY_FILES_PATH + topicId + "/";
				SendTopicEntity sendTopic = new SendTopicEntity();
				sendTopic.topicId = topicId;
				sendTopic.title = et_sendmessage_topic.getText().toString();
				sendTopic.content = et_leavewords_content.getText().toString();
				// columnsList is non-empty here because onClick_sendTopic checked it.
				sendTopic.infoCode = columnsList.get(currentSelected).info_code;
				String topicDetails = JSONHelper.toJSON(sendTopic);
				
				
				String filePath = fileBasePath + "user_topic.json";
				File file = new File(filePath);
				// The old JSON from an earlier attempt is removed before writing, so a resend
				// after failure does not find a stale file in place.
				if (file.exists()) {
					file.delete();
				}
				ReadWriteStyles.writeTxtToFile(topicDetails,filePath); 
				
				Collection<File> resFileList = new ArrayList<File>();
				// The listing holds every saved image plus user_topic.json.
				File[] fileList = new File(fileBasePath).listFiles();
				for (int i = 0; i < fileList.length; i++) 
					 resFileList.add(fileList[i]);
				
				try {
					// The zip is written beside the folder, not inside it, so it is not part of
					// its own listing.
					ZipUtils.zipFiles(resFileList, new File(AppConstant.COMMUNITY_FILES_PATH + topicId + ".zip"));
					// Upload runs only if zipping did not throw.
					uploadCustomFile(new File(AppConstant.COMMUNITY_FILES_PATH + topicId + ".zip"));
				} catch (IOException e) {
					e.printStackTrace();
					showToast(getString(R.string.zip_file_error));
				}
			}
		}
	}
	
	private void uploadCustomFile(final File file) {
		// 上传话题压缩包
		if (ConnectionManager.getInstance().hasNetwork()) {
			// Reset so a result from an earlier upload cannot carry into this one.
			isSuccess = false;

			// updateUI reads the isSuccess value that handleData sets.
			new ProgressDialogHandle(SendTopic.this, true, true) {
				@Override
				public void handleData() {
					// The network is checked again; if it is gone, isSuccess stays false and
					// updateUI also reports failure.
					if (ConnectionManager.getInstance().hasNetwork()) {
						isSuccess = HttpClient.uploadFile(file,
								"topic/uploadTopic");
					} else {
						showToast(getString(R.string.toast_connection_fail));
					}
				}

				@Override
				public String initialContent() {
					// The dialog text reuses the update_user_icon string resource.
					return getString(R.string.update_user_icon);
				}

				@Override
				public void updateUI() {
					if (isSuccess){
						showToast(getString(R.string.send_success));
						// On failure the screen stays open with the same topicId, so a resend uses
						// the same folder.
						SendTopic.this.finish();
					}else{
						showToast(getString(R.string.common_process_data_fail));
					}
				}
			}.show();
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}
	//添加图片
	public void onClick_addPic(View v){
		selectPic();
	}
	public void selectPic() {  
        Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_PICK);
        // Any image type may be picked; the result comes back to onActivityResult.
        intent.setType("image/*");//相片类型
        /* 取得相片后返回本画面 */  
        startActivityForResult(intent, AppConstant.IMAGE_REQUEST_CODE);  
    }  

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Any result carrying data is handled; requestCode and resultCode are not checked.
        if (data != null) {  
            Uri uri = data.getData();  
            try {  
                Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);  
                String filePath = AppConstant.COMMUNITY_FILES_PATH + topicId + "/";
                
                // The file name is the URI's last path segment (the 7 of .../images/media/7), with
                // any character other than a letter, digit or _ made _, plus .jpg. insertImage puts the
                // same name into the img tag, so the saved file and the tag refer to each other.
                ScreenUtil.savePic(bm, filePath, uri.getLastPathSegment().replaceAll("\\W", "_")+".jpg");
                // The full bitmap bm is what gets saved; the 400, 400 arguments apply only to the
                // drawable shown in the text.
                Drawable d = ImageUtil.convertBitmap2Drawable(bm, 400, 400);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
                insertImage(uri.getLastPathSegment().replaceAll("\\W", "_")+".jpg",d);
                
  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
                showToast("");  
            } catch (IOException e) {  
                e.printStackTrace();  
                showToast("");  
            }  
        }  
        // The superclass is called after the image is handled, whatever the outcome.
        super.onActivityResult(requestCode, resultCode, data);  
    }
	private void insertImage(String imageName, Drawable d) {  
        // The tag goes in at the cursor position.
        int start = et_leavewords_content.getSelectionStart(); 
        
        StringBuffer stringBuf = new StringBuffer();
        // For the name 7_jpg style names, the inserted text reads <br /><img
        // src="$$image-path$$user_topic/topic_image/, then the dir from currentDateDirName, then
        // /, the image name, and " alt="" /><br />.
        stringBuf.append("<br /><img src=\"$$image-path$$user_topic/topic_image/");
        stringBuf.append(DateUtil.currentDateDirName()).append("/");
        stringBuf.append(imageName);
        stringBuf.append("\" alt=\"\" /><br />");
        Spannable ss = et_leavewords_content.getText().insert(start, stringBuf.toString());  
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
        ImageSpan span = new ImageSpan(d, (imageName+".jpg"),ImageSpan.ALIGN_BASELINE);  
        // The span covers the whole inserted tag, so the editor shows the picture while
        // getText().toString() still holds the tag markup, which sendTopic writes into content.
        ss.setSpan(span, start,   (start+stringBuf.toString().length())  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuf.setLength(0);
    } 
	@Override
	public void doClick(View view) throws ZumeException {
	}
	@Override
	public void onItemClick(int pos) {
		// Kept for sendTopic, which posts to the column at this index.
		currentSelected = pos;
		tv_columns.setText(StringUtil.parseObject2String(nameList.get(currentSelected)));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSpinerPopWindow = null;
		unregisterBoradcastReceiver();
	}
}
