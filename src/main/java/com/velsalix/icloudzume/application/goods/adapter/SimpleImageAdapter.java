/*
 * Shows either Brands or Categories as icon-and-name cells; whenever brandList is set, it takes
 * precedence in both getCount and getView. The layout is chosen at inflation from isHorizontal and
 * from whether brands are set, so the flags and lists should be set before cells exist. The last
 * cell acts as a "more" cell with a fixed drawable in brand mode. It does so in category mode too,
 * unless isCategoryTwoAdapter is set.
 */
package com.velsalix.icloudzume.application.goods.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SimpleImageAdapter extends BaseAdapter {

	public class ViewHolder {
		public ImageView img;
		public TextView tv_name;
		public ImageView iv_icon_bg;
	}

	private List<Brand> brandList = null;
	private List<Category> categoryList = null;
	private boolean isHorizontal = false;
	/**
	 * When true, the last category is drawn as an ordinary cell instead of the "more" cell.
	 */
	private boolean isCategoryTwoAdapter = false;
	private Context context;
	private FinalBitmap fb;

	public SimpleImageAdapter(Context context, FinalBitmap fb) {
		this.context = context;
		this.fb = fb;
	}

	public void setBrandList(ArrayList<Brand> brandList) {
		this.brandList = brandList;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void setIsHorizontal(boolean bool) {
		isHorizontal = bool;
	}

	public void setIsCategoryTwoAdapter(boolean bool) {
		isCategoryTwoAdapter = bool;
	}

	@Override
	public int getCount() {
		// For example, 8 brands and 5 categories give 8 cells. 5 categories alone give 5, and
		// neither list gives 0.
		return brandList != null ? brandList.size() : (categoryList != null ? categoryList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public Bitmap getSelectedBitmap(String img_path) {
		if (fb != null) {
			return fb.getBitmapFromCache("http://images.shop.example/"+img_path);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (isHorizontal) {
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);
			} else {
				// iv_icon_bg is looked up only for these vertical layouts.
				convertView = LayoutInflater.from(context).inflate(brandList != null ? R.layout.brand_item : R.layout.stype_item, null);
				holder.iv_icon_bg = (ImageView) convertView.findViewById(R.id.iv_icon_bg);
			}
			holder.img = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (brandList != null) {
			holder.tv_name.setText(StringUtil.parseObject2String(brandList.get(position).name));
			// the last brand cell shows the "more" icon instead of a logo
			if (brandList.size() != (position + 1)) {
				// a recycled "more" cell shows the logo again
				holder.iv_icon_bg.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
				// Brands with an empty logo get no image request, and no earlier brand's logo.
				if (!StringUtil.isEmptyString(brandList.get(position).logo)) {
					fb.display(holder.img,"http://images.shop.example/"+ StringUtil.parseObject2String(brandList.get(position).logo));
				} else {
					holder.img.setImageDrawable(null);
				}
			} else {
				// INVISIBLE rather than GONE keeps the logo's space, so the "more" cell stays the
				// same size as the others.
				holder.iv_icon_bg.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.INVISIBLE);
				holder.iv_icon_bg.setImageResource(R.drawable.ic_more_brand);
			}
		} else {
			holder.tv_name.setText(StringUtil.parseObject2String(categoryList.get(position).cat_name));
			// For example, with 6 categories and the flag off, position 5 gets the "more" category
			// icon.
			if (!isCategoryTwoAdapter && categoryList.size() == (position + 1)) {
				holder.iv_icon_bg.setImageResource(R.drawable.ic_more_category);
			} else if (!StringUtil.isEmptyString(categoryList.get(position).url)) {
				fb.display(holder.img,"http://images.shop.example/"+ StringUtil.parseObject2String(categoryList.get(position).url));
			} else {
				// Clearing the image keeps a recycled cell from showing an earlier category's
				// image.
				holder.img.setImageDrawable(null);
			}
		}
		return convertView;
	}

}
