package com.velsalix.icloudzume.framework.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsalix.icloudzume.R;

import java.util.ArrayList;

/**
 * A pager of pictures with a row of dots marking the one shown. Swiping past the last picture
 * comes back to the first and the other way round. Loading each picture is left to the listener,
 * which is given the picture's 1-based position.
 */
public class ImageCycleView extends LinearLayout {

	/** Loads the pictures and hears taps on them; positions are 1-based. */
	public static interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView, int position);

		void onImageClick(int position, View imageView);
	}

	private ViewPager mAdvPager;

	private LinearLayout mGroup;

	private ImageView[] mImageViews;

	private ArrayList<String> mImageUrlList = new ArrayList<String>();

	private ArrayList<String> mImageNameList = new ArrayList<String>();

	private ImageCycleViewListener mImageCycleViewListener;

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mGroup = (LinearLayout) findViewById(R.id.viewGroup);
		mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				showDot(toIndex(page));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The first and last pages repeat the last and first pictures; once a swipe
				// settles on one, jump to the real page of that picture.
				int count = mImageUrlList.size();
				if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
					int page = mAdvPager.getCurrentItem();
					if (page == 0) {
						mAdvPager.setCurrentItem(count, false);
					} else if (page == count + 1) {
						mAdvPager.setCurrentItem(1, false);
					}
				}
			}
		});
	}

	/**
	 * Shows the pictures at imageUrlList; imageNameList gives each picture's description.
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ArrayList<String> imageNameList,
			ImageCycleViewListener imageCycleViewListener) {
		mImageUrlList = imageUrlList != null ? imageUrlList : new ArrayList<String>();
		mImageNameList = imageNameList != null ? imageNameList : new ArrayList<String>();
		mImageCycleViewListener = imageCycleViewListener;

		mGroup.removeAllViews();
		int count = mImageUrlList.size();
		mImageViews = new ImageView[count];
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dot.setLayoutParams(params);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		mAdvPager.setAdapter(new ImageCycleAdapter());
		if (count > 1) {
			mAdvPager.setCurrentItem(1, false);
		}
		showDot(0);
	}

	/** Picture index (0-based) shown on a page. */
	private int toIndex(int page) {
		int count = mImageUrlList.size();
		if (count <= 1) {
			return page;
		}
		return (page - 1 + count) % count;
	}

	private void showDot(int index) {
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(i == index ? R.drawable.banner_dian_focus
					: R.drawable.banner_dian_blur);
		}
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = mImageUrlList.size();
			return count > 1 ? count + 2 : count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			final int position = toIndex(page) + 1;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position - 1 < mImageNameList.size()) {
				imageView.setContentDescription(mImageNameList.get(position - 1));
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (mImageCycleViewListener != null) {
				mImageCycleViewListener.displayImage(mImageUrlList.get(position - 1), imageView, position);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			container.removeView((View) object);
		}
	}
}
