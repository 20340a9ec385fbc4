/*
 * Supplies the rows of a brand list: a caller passes a FinalBitmap loader to the constructor and
 * the brands to setBrandList, and getView fills each row with the brand name, goods count, store
 * count and logo. The row count follows the list and is zero until a list has been set. Logos are
 * loaded and looked up in the cache under the same key, a fixed image host followed by the brand's
 * logo path, so getSelectedBitmap finds what getView displayed.
 */
package com.velsalix.icloudzume.application.goodsbrand.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BrandAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setBrandList is called; getCount reports 0 while it is null, so the list
     * asks getView for no rows.
     */
    private List<Brand> brandList = null;

    /**
     * Image loader used both to show logos in rows and to read already cached bitmaps.
     */
    private FinalBitmap fb;

    public BrandAdapter(Context context,FinalBitmap fb) {
        this.context = context;
        this.fb=fb;
    }

    /**
     * Only swaps the list reference; an attached list redraws after notifyDataSetChanged is
     * called.
     */
    public void setBrandList(List<Brand> brandList) {
        this.brandList = brandList;
    }

    @Override
    public int getCount() {
        return brandList != null ? brandList.size() : 0;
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
     * Builds the same host-prefixed key that getView displays with, so a logo path shown in a row
     * maps to the same cache entry; returns null when no loader was given.
     */
    public Bitmap getSelectedBitmap(String img_path) {
        if (fb != null) {
            return fb.getBitmapFromCache("http://images.hub.example/" + img_path);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position lies in 0..getCount()-1, so the list is set and the index is in range here.
        final Brand brand = brandList.get(position);
        final ViewHolder holder;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag; recycled rows reuse it and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_info_item, null);
            holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
            holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
            holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.tv_stores_num = (TextView) convertView.findViewById(R.id.tv_stores_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each field goes through parseObject2String, so the numeric counts become text before
        // setText.
        holder.tv_brand_name.setText(StringUtil.parseObject2String(brand.name));
        holder.tv_goods_num.setText(StringUtil.parseObject2String(brand.goods_count));
        holder.tv_stores_num.setText(StringUtil.parseObject2String(brand.store_count));
        // Only a non-empty logo path starts an image load.
        if (!StringUtil.isEmptyString(brandList.get(position).logo)) {
            fb.display(holder.iv_brand, "http://images.hub.example/" +
                    StringUtil.parseObject2String(brandList.get(position).logo));
        } else {
            // a recycled row drops the previous brand's logo
            holder.iv_brand.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that getView finds them once per inflated row.
     */
    public class ViewHolder {
        public TextView tv_brand_name;
        public TextView tv_goods_num;
        public TextView tv_stores_num;
        public ImageView iv_brand;
    }
}
