/*
 * Feeds a list view from one of three data sets picked by a mark string: favorited schemes, the
 * user's own schemes, or favorited goods. Callers hand over all lists through setFavoriteList,
 * pick the set with setMark and, for scheme rows, choose between per-scheme and single-user
 * identity with setOwner. getCount and getView then branch on that same mark. Scheme rows and
 * goods rows inflate different layouts, and each row keeps its ViewHolder in its tag so a recycled
 * row skips the view lookups. setMark must run before the first getView, which calls equals on the
 * mark directly.
 */
package com.velsalix.icloudzume.application.socialcontact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description ListView Adapter
 */
public class SimpleImageAdapter extends BaseAdapter {
	/**
	 * The lists are held by reference as given to setFavoriteList. Only the one matching markStr
	 * is read, and a null list counts as empty in getCount.
	 */
	private List<DesignScheme> myDesignList = null;
	private List<DesignScheme> collectionDesignlist = null;
	private List<Goods> collectionGoodslist = null;
	/**
	 * Holds "myFavoriteSchemes", "myDesignSchemes" or "myFavoriteGoods" to choose the data set;
	 * any other value makes getCount return 0.
	 */
	private String markStr;
	private FinalBitmap fb;
	private Context context;
	/**
	 * When true, scheme rows show each scheme's own author, name and icon. When false, every row
	 * shows the single user passed to setOwner(...).
	 */
	private boolean isOwner=true;	//判断是否为自己的案例页面要显示的内容
	/**
	 * Only read when isOwner is false, where getView dereferences it for name, photo and badges,
	 * so setOwner(false, null) fails on the first scheme row.
	 */
	private User user;
	
	/**
	 * Both constructors keep only the context and the image loader. getView calls display on the
	 * loader without a null check, so fb must be non-null before rows are drawn.
	 */
	public SimpleImageAdapter(Context context,int width, FinalBitmap fb) {
		this.context = context;
		this.fb = fb;
	}
	
	public SimpleImageAdapter(Context context, FinalBitmap fb,boolean on_row) {
		this.context = context;
		this.fb=fb;
	}

	public void setMark(String str) {
		this.markStr = StringUtil.parseObject2String(str);
	}
	
	/**
	 * Affects only scheme rows; goods rows never read isOwner or user.
	 */
	public void setOwner(boolean isOwner,User user){
		this.isOwner=isOwner;
		this.user=user;
	}

	public void setFavoriteList(List<DesignScheme> collectionDesignlist,
			List<Goods> collectionGoodslist,List<DesignScheme> myDesignlist) {
		this.collectionDesignlist = collectionDesignlist;
		this.collectionGoodslist = collectionGoodslist;
		this.myDesignList = myDesignlist;
	}

	@Override
	public int getCount() {
		// Each mark maps to its own list, and a null list or an unrecognised mark yields 0 rows.
		// For example, mark "myFavoriteGoods" with 5 goods gives 5, whatever the scheme lists
		// hold.
		if (StringUtil.parseObject2String(markStr).equals(
				"myFavoriteSchemes")) {
			return collectionDesignlist == null ? 0 : collectionDesignlist
					.size();
		} else if (StringUtil.parseObject2String(markStr).equals(
				"myFavoriteGoods")) {
			return collectionGoodslist == null ? 0 : collectionGoodslist.size();
		}else if (StringUtil.parseObject2String(markStr).equals(
				"myDesignSchemes")) {
			return myDesignList == null ? 0 : myDesignList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	/**
	 * Uses the same prefixed URL that getView passes to display, so the cache key matches what the
	 * rows loaded. Returns null when no loader was given.
	 */
	public Bitmap getSelectedBitmap(String url) {
		Bitmap bitmap = null;
		if (fb != null)
			bitmap = fb.getBitmapFromCache("http://images.photohost.example/" + url);
		return bitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Both scheme marks share the list_item layout and binding; only the source list differs.
		if (markStr.equals("myFavoriteSchemes")
				|| markStr.equals("myDesignSchemes")) {
			DesignScheme scheme = null;
			if(markStr.equals("myFavoriteSchemes"))
			{
				scheme = collectionDesignlist.get(position);
			}else{
				scheme = myDesignList.get(position);
			}
			// A null convertView means there is no row to recycle, so the code inflates, looks up
			// every child once and stores the holder in the tag. The adapter reports a single view
			// type, so a recycled row is taken to come from the layout of the current mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				holder = new ViewHolder();
				holder.iv_user_icon_bg = (ImageView) convertView.findViewById(R.id.iv_user_icon_bg);
				holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
				holder.tv_show_time = (TextView) convertView.findViewById(R.id.tv_show_time);
				holder.tv_case_name = (TextView) convertView.findViewById(R.id.tv_case_name);
				holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
				holder.tv_collection_num = (TextView) convertView.findViewById(R.id.tv_collection_num);
				holder.tv_case_intro = (TextView) convertView.findViewById(R.id.tv_design_intro);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.iv_recommend=(ImageView) convertView.findViewById(R.id.iv_recommend);
				holder.iv_authentication=(ImageView) convertView.findViewById(R.id.iv_authentication);
				holder.iv_user_icon=(CircleImageView) convertView.findViewById(R.id.iv_user_icon);
				DensityUtil.setRelativeLayoutParams(context, holder.img, 1.3333);
				holder.btn_collection =(Button) convertView.findViewById(R.id.btn_collection);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In owner mode the name and title come from the scheme's getters. Otherwise the fixed
			// user's nickname is shown, and the title is read from the scheme_name field rather
			// than getName.
			holder.tv_userName.setText(isOwner?scheme.getNickname():user.nickname);
			holder.tv_case_name.setText(isOwner?scheme.getName():scheme.scheme_name);
			holder.tv_comment_num.setText(StringUtil.parseObject2String(scheme.getComment_count()));
			holder.tv_collection_num.setText(StringUtil.parseObject2String(scheme.getFavorite_count()));
			holder.tv_show_time.setText(StringUtil.parseObject2TimeStr(scheme.getUpdate_time()));
			holder.tv_case_intro.setText(StringUtil.parseObject2String(scheme.getIntro()));
			// Zero means not favorited and shows the normal icon; any other value shows the
			// collected icon.
			holder.btn_collection.setBackgroundResource(scheme.getIs_my_favorite()==0?R.drawable.ic_collection_normal:R.drawable.ic_homepage_collected);
			fb.display(holder.img, "http://images.photohost.example/"+scheme.web_picture);
			// Every badge visibility is set in both branches because a recycled row may still
			// carry the previous row's state.
			if(isOwner){
				holder.iv_recommend.setVisibility(scheme.is_ontop?View.VISIBLE:View.INVISIBLE);
				holder.iv_user_icon_bg.setVisibility(scheme.is_authentication?View.VISIBLE:View.INVISIBLE);
				holder.iv_authentication.setVisibility(scheme.is_authentication?View.VISIBLE:View.INVISIBLE);
				fb.display(holder.iv_user_icon, "http://images.photohost.example/"+scheme.photo);
			}else{
				// The recommend badge is always hidden in non-owner mode. The authentication
				// badges and avatar come from the fixed user.
				holder.iv_recommend.setVisibility(View.INVISIBLE);
				holder.iv_user_icon_bg.setVisibility(user.is_authentication?View.VISIBLE:View.INVISIBLE);
				holder.iv_authentication.setVisibility(user.is_authentication?View.VISIBLE:View.INVISIBLE);
				fb.display(holder.iv_user_icon, "http://images.photohost.example/"+user.photo);
			}
			
			convertView.setBackgroundResource(R.drawable.list_item_selector);
		}else if (markStr.equals("myFavoriteGoods")) {
			Goods goods = collectionGoodslist.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.goods_list_item, null);
				holder = new ViewHolder();
				holder.iv_show_goods = (ImageView) convertView
						.findViewById(R.id.iv_show_goods);
				holder.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				holder.tv_goods_originalprice = (TextView) convertView
						.findViewById(R.id.tv_goods_originalprice);
				holder.tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				holder.view_show_backicon = convertView
						.findViewById(R.id.view_show_backicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_goods_name.setText(StringUtil
					.parseObject2String(goods.goods_name));
			// prices is a JSON string with originalPrice, salePrice and cashReturn keys. If it
			// does not parse, the stack trace is printed and all three strings keep their initial
			// values, so the row still renders.
			String price_json = StringUtil.parseObject2String(goods.prices);
			String salePrice = "";
			String cashReturn = "";
			String originalPrice = "";
			try {
				JSONObject jsonObject = new JSONObject(price_json);
				originalPrice = StringUtil.parseJson2String(jsonObject,
						"originalPrice");
				salePrice = StringUtil.parseJson2String(jsonObject, "salePrice");
				cashReturn = StringUtil.parseJson2String(jsonObject,
						"cashReturn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (StringUtil.isEmptyPriceString(originalPrice))
				holder.tv_goods_originalprice.setVisibility(View.GONE);
			else {
				// Shown again, since a recycled row may have hidden it.
				holder.tv_goods_originalprice.setVisibility(View.VISIBLE);
				// setFlags replaces the paint's flags rather than adding to them, leaving
				// strike-through as the only flag on this text.
				holder.tv_goods_originalprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_goods_originalprice
						.setText(context.getString(R.string.common_yuan)
								+ originalPrice);
			}

			// Any is_taobao value other than "0" takes its price from goods.price and hides the
			// cash-return icon, while "0" uses salePrice and cashReturn from the JSON. For
			// example, is_taobao "1" with price "99" shows the yuan label followed by 99. A null
			// is_taobao throws here.
			if (!goods.is_taobao.equals("0")) {
				holder.tv_goods_price.setVisibility(View.VISIBLE);
				holder.tv_goods_price
						.setText(StringUtil.isEmptyPriceString(goods.price) ? ""
								: context
										.getString(R.string.common_yuan)
										+ goods.price);
				holder.view_show_backicon.setVisibility(View.GONE);
			} else {
				if (StringUtil.isEmptyPriceString(salePrice)) {
					holder.tv_goods_price.setVisibility(View.GONE);
				} else {
					holder.tv_goods_price.setVisibility(View.VISIBLE);
					holder.tv_goods_price.setText(context
							.getString(R.string.common_yuan) + salePrice);
				}

				if (StringUtil.isEmptyPriceString(cashReturn)) {
					holder.view_show_backicon.setVisibility(View.GONE);
				} else {
					holder.view_show_backicon.setVisibility(View.VISIBLE);
				}
			}
			fb.display(holder.iv_show_goods, "http://images.photohost.example/"+goods.goods_img);
			convertView
					.setBackgroundResource(R.drawable.list_item_two_selector);
		}
		return convertView;
	}


	/**
	 * One holder type serves both layouts. Only the fields found in the inflated layout are filled
	 * and the rest stay null, so goods fields must not be touched on scheme rows, nor scheme
	 * fields on goods rows.
	 */
	public class ViewHolder {
		ImageView iv_show_goods;
		TextView tv_goods_name;
		TextView tv_goods_originalprice;
		TextView tv_goods_price;
		View view_show_backicon;
		CircleImageView iv_user_icon;	//用户头像
		TextView tv_userName;	//用户名
		TextView tv_show_time;	//更新时间
		ImageView iv_recommend;	
		ImageView iv_authentication;
		ImageView iv_user_icon_bg;
		TextView tv_case_name;	//案例名称
		TextView tv_comment_num;	//回复数
		TextView tv_collection_num;	//收藏数
		ImageView img;
		TextView tv_case_intro;	//案例介绍
		Button btn_collection;	//收藏
	}

}
