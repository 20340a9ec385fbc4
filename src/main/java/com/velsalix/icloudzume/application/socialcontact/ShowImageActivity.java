/*
 * Shows one picture given by the "pic_url" intent extra, loaded through FinalBitmap from the fixed
 * image host after the image view is sized by DensityUtil. The cancel handler finishes the
 * activity, and onDestroy clears FinalBitmap's disk and memory caches.
 */
package com.velsalix.icloudzume.application.socialcontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.utility.DensityUtil;

import net.tsz.afinal.FinalBitmap;

public class ShowImageActivity extends BaseActivity
{
	private ImageView img;
	private FinalBitmap fb;
	private String picUrl;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fb is still null if the activity is destroyed before init ran.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException
	{
		setContentView(R.layout.design_show_image);
		exitExceptionHandler();
		init();
	}

	private void init()
	{
		Intent intent = getIntent();
		// picUrl is taken only when the extra is present; it is appended to the host path below.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("pic_url")) {
			picUrl = intent.getStringExtra("pic_url");
		}
		fb = FinalBitmap.create(this);
		img = (ImageView) findViewById(R.id.img);
		DensityUtil.setLinearLayoutParams(ShowImageActivity.this, img, 1.3333);
		fb.display(img, "http://images.vendor.example/" + picUrl);

	}
	
	/**
	 * Closes the viewer.
	 */
	public void onClick_cancle (View v)
	{
		finish();
	}

	@Override
	public void doClick(View v) throws ZumeException
	{
	}
}
