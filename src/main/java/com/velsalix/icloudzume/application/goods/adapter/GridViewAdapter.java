/*
 * Binds a list of Goods to grid cells, each showing an image, a name and prices parsed from the
 * JSON text in the item's prices field. getView reuses cells through a ViewHolder stored in the
 * view tag, so each bind sets the text or visibility of every price view on each path. This stops
 * a recycled cell from showing another item's prices. The staggered flag is read only when a cell
 * is first inflated, so it has to be set before the grid creates its cells. Images load through
 * the FinalBitmap passed in, and getSelectedBitmap reads its cache using the same host prefix as
 * getView.
 */
package com.velsalix.icloudzume.application.goods.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightTextView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class GridViewAdapter extends BaseAdapter {

	/**
	 * Holds a cell's child views so a recycled cell skips the findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView iv_show_goods;
		public DynamicHeightTextView tv_goods_name;
		public TextView tv_goods_originalprice;
		public TextView tv_goods_price;
		public View view_show_backicon;
	}

	private FinalBitmap fb;
	private List<Goods> goodsList = null;
	private Context context;
	/**
	 * When true, goods names may wrap over several lines. When false, each name is kept to one
	 * line.
	 */
	private boolean staggered = false;

	public GridViewAdapter(Context context, FinalBitmap fb, List<Goods> goodslist) {
		this.context = context;
		this.fb = fb;
		this.goodsList = goodslist;
	}

	/**
	 * Only the reference changes, so the grid redraws only after the caller notifies the adapter
	 * of the change.
	 */
	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		// A null list shows zero cells rather than failing.
		return goodsList != null ? goodsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds the key with the same prefix as getView, so it finds images that getView has already
	 * loaded. Without a FinalBitmap it returns null.
	 */
	public Bitmap getSelectedBitmap(String img_path) {
		if (fb != null) {
			return fb.getBitmapFromCache("http://images.shop.example/"+img_path);
		}
		return null;
	}

	public void setStaggeredGrid(boolean bool) {
		staggered = bool;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Goods goods = goodsList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);
			holder.iv_show_goods = (ImageView) convertView.findViewById(R.id.iv_show_goods);
			holder.tv_goods_name = (DynamicHeightTextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_originalprice = (TextView) convertView.findViewById(R.id.tv_goods_originalprice);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.view_show_backicon = convertView.findViewById(R.id.view_show_backicon);
			// This is applied once, at inflation. Changing setStaggeredGrid later affects only
			// cells created after the change.
			holder.tv_goods_name.setSingleLine(!staggered);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_goods_name.setText(StringUtil.parseObject2String(goods.goods_name));
		// These empty defaults remain for any key that is absent, and for all three keys when the
		// prices text is not valid JSON.
		String original_price = "";
		String sale_price = "";
		String cash_back = "";
		try {
			JSONObject jsonObject = new JSONObject(StringUtil.parseObject2String(goods.prices));
			original_price = StringUtil.parseJson2String(jsonObject, "originalPrice");
			sale_price = StringUtil.parseJson2String(jsonObject, "salePrice");
			cash_back = StringUtil.parseJson2String(jsonObject, "cashReturn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (StringUtil.isEmptyPriceString(original_price)) {
			holder.tv_goods_originalprice.setVisibility(View.GONE);
		} else {
			holder.tv_goods_originalprice.setVisibility(View.VISIBLE);
			// The strike-through flag is ORed into the existing paint flags, so flags already set
			// on the text survive.
			holder.tv_goods_originalprice.getPaint().setFlags(holder.tv_goods_originalprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_goods_originalprice.setText(new StringBuilder().append(context.getString(R.string.common_yuan))
					.append(original_price).toString());
		}
		// If is_taobao is anything but "0", the price shown is gotprice and the cash-back icon is
		// hidden. For example, gotprice "25" shows the common_yuan string followed by 25. If
		// is_taobao is "0", the sale price and the cash-back icon come from the parsed JSON.
		if (!goods.is_taobao.equals("0")) {
			holder.tv_goods_price.setVisibility(View.VISIBLE);
			holder.tv_goods_price.setText(StringUtil.isEmptyPriceString(goods.gotprice) ? "" : new StringBuilder()
					.append(context.getString(R.string.common_yuan)).append(goods.gotprice).toString());
			holder.view_show_backicon.setVisibility(View.GONE);
		} else {
			if (StringUtil.isEmptyPriceString(sale_price)) {
				holder.tv_goods_price.setVisibility(View.GONE);
			} else {
				holder.tv_goods_price.setVisibility(View.VISIBLE);
				holder.tv_goods_price.setText(new StringBuilder().append(context.getString(R.string.common_yuan))
						.append(sale_price).toString());
			}
			if (StringUtil.isEmptyPriceString(cash_back)) {
				holder.view_show_backicon.setVisibility(View.GONE);
			} else {
				holder.view_show_backicon.setVisibility(View.VISIBLE);
			}
		}
		// The item's image path is appended to the fixed image host prefix, and the result is
		// handed to FinalBitmap for this cell's ImageView.
		fb.display(holder.iv_show_goods, "http://images.shop.example/"+goods.goods_img);
		return convertView;
	}

}
