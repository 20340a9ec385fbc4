/*
 * Shows the about screen: the app logo with rounded corners, a title and the current version text.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.ImageUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;

public class AboutActivity extends BaseActivity {
	// 关于
	private TextView tv_version;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.setting_about_layout);
		exitExceptionHandler();
		
		// The cast needs ic_logo to be a bitmap drawable; the bitmap is rounded with radius 30 and
		// then set as the icon's background.
		Bitmap bitMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo)).getBitmap();
		BitmapDrawable btDrawable = new BitmapDrawable(ImageUtil.toRoundCorner(bitMap , 30));
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于");
		ImageView imageView_icon = (ImageView)findViewById(R.id.imageView_icon);
		imageView_icon.setBackgroundDrawable(btDrawable);
		
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Label text followed by the version from StringUtil.getVersion.
		tv_version.setText("版本" + StringUtil.getVersion(this));

	}

	@Override
	public void doClick(View v) throws ZumeException {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver after the base class teardown.
		unregisterBoradcastReceiver();
	}

}
