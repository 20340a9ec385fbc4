/*
 * Shows one brand's page. Creating the activity sets the content layout, builds a left sliding
 * drawer with three navigation entries, then reads brandId and brandName from the launching Intent
 * and posts them with the current city to the brandInfo web service. On success the response is
 * split into brand details, goods, design schemes and stores, kept in fields, and each non-empty
 * part is rendered into its own container by a show method. Row clicks open goods or case details,
 * and drawer clicks open the goods list or ShowSchameActivity with the cached lists. Before a
 * response arrives these fields are null, so navigation falls back to empty strings or a toast.
 */
package com.velsalix.icloudzume.application.goodsbrand;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.application.socialcontact.entity.OwnerStores;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends BaseActivity {
	/**
	 * Stays null when the Intent carries no brandId; the request is still sent, with the value
	 * passed through parseObject2String.
	 */
	private String brandId;
	/**
	 * Null until onSuccess parses a brandInfo object, so every later read of brand.id or
	 * brand.name checks for null first.
	 */
	private Brand brand;
	/**
	 * These three lists are filled only in onSuccess and may stay null; showGoods,
	 * showMatchingDesign and showStoresInfo run only when their list is non-empty, and doClick
	 * rechecks before passing a list on.
	 */
	private List<Goods> goodsList = null;
	private List<DesignScheme> designlist = null;
	private List<OwnerStores> storesList = null;
	
	
	/**
	 * 抽屉部分
	 */
	private SlidingMenu menu;
	
	
	/**
	 * 控件
	 */
	
	private ImageView iv_navigation_brand_icon;
	/**
	 * Drawer views: they are looked up in the inflated brand_navigation view in initView, not in
	 * the activity's content layout.
	 */
	private TextView tv_navigation_brandname;
	private TextView tv_goods_title,tv_design_title,tv_stores_title;
	private LinearLayout layout_navigation_goods,layout_navigation_design,layout_navigation_stores;
	
	
	/**
	 * Content views, looked up in brand_main_layout, so setContentView must run before initView.
	 */
	private ImageView iv_brandlogo;
	private TextView tv_brandName,tv_introduce;
	
	private LinearLayout layout_goods1,layout_goods2;
	private LinearLayout layout_matching_design;
	private LinearLayout layout_peciality_storesinfo;
	
	/***
	 * 网络图片
	 */
	private FinalBitmap fb;
	
	/**
	 * The order matters: the layout must exist before init looks up views, and fb must be created
	 * before the request whose callback displays images through it.
	 */
	@Override
	public void doCreate(Bundle savedInstanceState)throws ZumeException {
		/**1、设置布局**/
		setContentView(R.layout.brand_main_layout);
		/**2、初始化系统异常处理**/
		exitExceptionHandler();
		/***
		 * 网络图片
		 */
		fb = FinalBitmap.create(this);
		/**3、初始化view和data**/
		init();
	}



	/**
	 * initView must come first, because the response handler in initData writes into the views it
	 * looks up.
	 */
	private void init() {
		initView();
		initData();
	}



	/**
	 * Sets up the sliding drawer and caches the views that the show methods and setSelectedLayout
	 * later fill in.
	 */
	private void initView() {
		/***
		 * menu 设置
		 */
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT attaches the menu so that the content area slides aside when the drawer
		// opens.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		
		
		// Inflated with no parent, then handed to the menu by setMenu below.
		View view = LayoutInflater.from(this).inflate(R.layout.brand_navigation, null);
		
		iv_navigation_brand_icon = (ImageView) view.findViewById(R.id.iv_navigation_brand_icon);
		tv_navigation_brandname = (TextView) view.findViewById(R.id.tv_navigation_brandname);
		tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
		tv_design_title = (TextView) view.findViewById(R.id.tv_design_title);
		tv_stores_title = (TextView) view.findViewById(R.id.tv_stores_title);
		layout_navigation_goods = (LinearLayout) view.findViewById(R.id.layout_navigation_goods);
		layout_navigation_design = (LinearLayout) view.findViewById(R.id.layout_navigation_design);
		layout_navigation_stores = (LinearLayout) view.findViewById(R.id.layout_navigation_stores);
		// The activity itself is the listener for the three drawer entries; doClick switches on
		// these three ids.
		layout_navigation_goods.setOnClickListener(this);
		layout_navigation_design.setOnClickListener(this);
		layout_navigation_stores.setOnClickListener(this);
		
		menu.setMenu(view);
		
		iv_brandlogo = (ImageView) findViewById(R.id.iv_brandlogo);
		tv_brandName = (TextView) findViewById(R.id.tv_brandName);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		layout_goods1 = (LinearLayout) findViewById(R.id.layout_goods1);
		layout_goods2 = (LinearLayout) findViewById(R.id.layout_goods2);
		layout_matching_design = (LinearLayout) findViewById(R.id.layout_matching_design);
		layout_peciality_storesinfo = (LinearLayout) findViewById(R.id.layout_peciality_storesinfo);
	}
	
	/**
	 * Sends one brandInfo request; the title is set at once from the Intent, while every other
	 * view waits for the response.
	 */
	private void initData() {
		Intent i = getIntent();
		if (i != null && i.getExtras() != null && i.getExtras().containsKey("brandId")) {
			 brandId = i.getStringExtra("brandId");
		}
		if(i != null && i.getExtras() != null && i.getExtras().containsKey("brandName")){
			((TextView)findViewById(R.id.tv_title)).setText(StringUtil.parseObject2String(i.getStringExtra("brandName")));
		}
		// Without a network only a toast is shown and no request is made; layout_show_content is
		// made visible only in onSuccess.
		if(ConnectionManager.getInstance().hasNetwork()){
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			params.put("brandId",StringUtil.parseObject2String(brandId));
			params.put("mark", "");
			params.put("cityCode",StringUtil.parseObject2String(Configuration.getCityCode()));
			params.put("cityName",StringUtil.parseObject2String(Configuration.getCityName()));
			
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, "online/brandInfo"), params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					// The dialog is dismissed first, so it closes even when the body fails to
					// parse.
					dismissDialog();
					findViewById(R.id.layout_show_content).setVisibility(View.VISIBLE);
					try {
						// A body that is not valid JSON throws here, before any field is touched,
						// and lands in the JSONException handler.
						JSONObject obj = new JSONObject(t);
						// A missing brandInfo, goodsList, schemes or stores leaves that field
						// null. Only JSONException is caught below.
						Map<String, Object> brandMap =JSONHelper.parseObject(t, HashMap.class);
						//详情
						brand = JSONHelper.parseObject(StringUtil.parseMap2String(brandMap, "brandInfo"), Brand.class);
						//商品
						goodsList = JSONHelper.parseCollection(StringUtil.parseMap2String(brandMap, "goodsList"), List.class, Goods.class);
						//案例
						designlist = JSONHelper.parseCollection(StringUtil.parseMap2String(brandMap, "schemes"), List.class, DesignScheme.class);
						//专卖店
						storesList = JSONHelper.parseCollection(StringUtil.parseMap2String(brandMap, "stores"), List.class, OwnerStores.class);
						
						//填充界面数据
						if(brand != null){
							// The scroll content is revealed only when brandInfo parsed. The
							// goods, scheme and store sections are still filled when it did not.
							findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
							showBrandTitle();
						}
						if(goodsList != null && goodsList.size()>0){
							showGoods();
						}
						if(designlist != null && designlist.size()>0){
							showMatchingDesign();
						}
						if(storesList != null && storesList.size()>0){
							showStoresInfo();
						}
						
						// The server's msg is shown whenever it is non-empty, also after a
						// successful parse.
						if(!StringUtil.parseJson2String(obj, "msg").equals("")){
							showToast(StringUtil.parseJson2String(obj, "msg"));
						}
						
					} catch (JSONException e1) {
						showToast(getString(R.string.json_error));
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Shows the library's error message, or the generic connection-fail string
					// when that message is empty.
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
				}
			});
		}else{
			showToast(getString(R.string.toast_connection_fail));
		}
	}
	

	//填充品牌内容
	protected void showBrandTitle() {
		// The main logo is always requested, even when brand.logo is empty; only the drawer icon
		// below checks for an empty logo first.
		fb.display(iv_brandlogo, "http://images.brand-cdn.example/"+brand.logo);
		tv_brandName.setText(StringUtil.parseObject2String(brand.name));
		if(!StringUtil.isEmptyString(brand.description)){
			// The two-space prefix is what the span colours. For description "abc" the text is "介
			// abc", and span 0..2 turns "介" and the first space white. With an empty description
			// tv_introduce keeps its layout text.
			SpannableStringBuilder style = new SpannableStringBuilder("介  "+brand.description);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0,2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_introduce.setText(style);
		}
		
		tv_navigation_brandname.setText(StringUtil.parseObject2String(brand.name));
		if(!StringUtil.isEmptyString(brand.logo)){
			fb.display(iv_navigation_brand_icon, "http://images.brand-cdn.example/"+brand.logo);
		}
	}
	
	//填充品牌旗下商品
	private void showGoods() {
		// Both columns are cleared first, so rendering again does not stack rows.
		layout_goods1.removeAllViews();
		layout_goods2.removeAllViews();
		DensityUtil.setLinearLayoutParams(this,layout_goods1);
		DensityUtil.setLinearLayoutParams(this,layout_goods2);
		
		// Shows at most 8 goods: a list of 5 shows 5, a list of 12 shows 8.
		int goodsCount = 0;
		if(goodsList.size()<9){
			goodsCount = goodsList.size();
		}else{
			goodsCount = 8;
		}
		// The all-goods button appears only when there are more than 8 goods: 8 goods show all
		// with the button gone, 9 goods show 8 with the button visible.
		findViewById(R.id.btn_all_goods).setVisibility(goodsList.size()<9?View.GONE:View.VISIBLE);
		
		for (int i = 0;i<goodsCount;i++) {
			Goods goods = goodsList.get(i);
			RelativeLayout goodsView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.goods_list_item, null);
			addGoodsRow(goodsView,goods,i);
		}
		
		// With one item only index 0 exists, which goes to the left column, so the empty right
		// column is hidden.
		if(goodsList.size() == 1){
			layout_goods2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one inflated goods_list_item from goods and places it in a column by its index i.
	 */
	private void addGoodsRow(RelativeLayout goodsView,Goods goods,int i){

		ImageView iv_show_goods = (ImageView) goodsView.findViewById(R.id.iv_show_goods);
		TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
		TextView tv_goods_originalprice = (TextView) goodsView.findViewById(R.id.tv_goods_originalprice);
		TextView tv_goods_price = (TextView) goodsView.findViewById(R.id.tv_goods_price);
		
		View view_show_backicon = goodsView.findViewById(R.id.view_show_backicon);
		
		tv_goods_name.setText(StringUtil.parseObject2String(goods.goods_name));
		String salePrice = "";
		String cashReturn= "";
		String originalPrice= "";
		// goods.prices is itself a JSON string holding originalPrice, salePrice and cashReturn. If
		// it fails to parse, all three stay empty and a toast appears for that row, so several bad
		// rows give several toasts.
		try {
			JSONObject obj = new JSONObject(StringUtil.parseObject2String(goods.prices));
			originalPrice = StringUtil.parseJson2String(obj, "originalPrice");
			salePrice= StringUtil.parseJson2String(obj, "salePrice");
			cashReturn = StringUtil.parseJson2String(obj, "cashReturn");
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(getString(R.string.json_error));
		}
		// No original price hides that view; otherwise it is struck through and prefixed with the
		// yuan string.
		if(StringUtil.isEmptyPriceString(originalPrice)){
			tv_goods_originalprice.setVisibility(View.GONE);
		}else{
			// ORs the strike-through into the existing paint flags, so flags already set are kept.
			tv_goods_originalprice.getPaint().setFlags(tv_goods_originalprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
			tv_goods_originalprice.setText(new StringBuilder(getString(R.string.common_yuan)).append(originalPrice).toString());
		}
		if(StringUtil.isEmptyPriceString(salePrice)){
			tv_goods_price.setVisibility(View.GONE);
		}else{
			tv_goods_price.setText(new StringBuilder(getString(R.string.common_yuan)).append(salePrice).toString());
		}
		tv_goods_price.setText(StringUtil.isEmptyPriceString(salePrice)? getString(R.string.common_no_price):new StringBuilder(getString(R.string.common_yuan)).append(salePrice).toString());
		// The cash-return icon is hidden when cashReturn is empty; otherwise it keeps its layout
		// visibility.
		if(StringUtil.isEmptyPriceString(cashReturn)){
			view_show_backicon.setVisibility(View.GONE);
		}
		// Each row captures its own goods id, so a tap opens that item's details.
		goodsView.setOnClickListener(new OnClick(StringUtil.parseObject2String(goods.id)));//去到商品详情
		fb.display(iv_show_goods, "http://images.brand-cdn.example/"+goods.goods_img);
		
		// 偶数项放左列，奇数项放右列
		if(i%2 == 0){
			// Index 0, 2, 4 and 6 go left, and 1, 3, 5 and 7 go right; 5 goods give 3 rows on the
			// left and 2 on the right.
			layout_goods1.addView(goodsView);
		}else{
			layout_goods2.addView(goodsView);
		}
		
		
	}
	
	
	
	//填充品牌旗下案例
	@SuppressWarnings("deprecation")
	private void showMatchingDesign(){
	
		// Unlike goods, every scheme in designlist is shown, with no cap.
		layout_matching_design .removeAllViews(); 
		for (int i = 0; i < designlist.size(); i++) {
			DesignScheme scheme = designlist.get(i);
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_item, null);
			
			TextView tv_userName = (TextView) rowView.findViewById(R.id.tv_userName);
			TextView tv_case_name = (TextView) rowView.findViewById(R.id.tv_case_name);
			TextView tv_comment_num = (TextView) rowView.findViewById(R.id.tv_comment_num);
			TextView tv_collection_num = (TextView) rowView.findViewById(R.id.tv_collection_num);
			TextView tv_show_time = (TextView) rowView.findViewById(R.id.tv_show_time);
			ImageView img = (ImageView) rowView.findViewById(R.id.img);
			ImageView iv_recommend = (ImageView) rowView.findViewById(R.id.iv_recommend);
			ImageView iv_user_icon_bg = (ImageView) rowView.findViewById(R.id.iv_user_icon_bg);
			ImageView iv_authentication = (ImageView) rowView.findViewById(R.id.iv_authentication);
			CircleImageView iv_user_icon = (CircleImageView) rowView.findViewById(R.id.iv_user_icon);
			Button btn_collection = (Button) rowView.findViewById(R.id.btn_collection);
			
			tv_userName.setText(scheme.getNickname());
			tv_case_name.setText(scheme.getName());
			tv_comment_num.setText(StringUtil.parseObject2String(scheme.getComment_count()));
			tv_collection_num.setText(StringUtil.parseObject2String(scheme.getFavorite_count()));
			tv_show_time.setText(StringUtil.parseObject2TimeStr(scheme.getUpdate_time()));
			// is_my_favorite 0 shows the normal icon; any other value shows the collected one.
			btn_collection.setBackgroundResource(scheme.getIs_my_favorite() == 0?R.drawable.ic_collection_normal:R.drawable.ic_homepage_collected);
			
			// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not a
			// scheme is on top.
			iv_recommend.setVisibility(scheme.is_ontop?View.VISIBLE:View.INVISIBLE);
			// The icon background and the authentication badge both follow is_authentication.
			iv_user_icon_bg.setVisibility(scheme.is_authentication?View.VISIBLE:View.INVISIBLE);
			iv_authentication.setVisibility(scheme.is_authentication?View.VISIBLE:View.INVISIBLE);
			
			fb.display(iv_user_icon, "http://images.brand-cdn.example/"+scheme.photo);
			fb.display(img, "http://images.brand-cdn.example/"+scheme.getWeb_picture());
			
			rowView.setOnClickListener(new MatchDesignOnClick(scheme));
			rowView.setBackgroundResource(R.drawable.list_item_selector);  
			layout_matching_design.addView(rowView);
		}
	}
	
	//填充品牌旗下专卖店情况
	private void showStoresInfo() {
		// Clears earlier rows, then adds one ownerstores_row per store in list order.
		layout_peciality_storesinfo.removeAllViews();
		for(int i=0;i<storesList.size();i++){
			OwnerStores store = storesList.get(i);
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ownerstores_row, null);
			//不展示商品价格
			rowView.findViewById(R.id.layout_ownerstore_price).setVisibility(View.GONE);
			ImageView iv_show_location = (ImageView) rowView.findViewById(R.id.iv_show_location);
			TextView tv_ownerstore_name = (TextView) rowView.findViewById(R.id.tv_ownerstore_name);
			TextView tv_price = (TextView) rowView.findViewById(R.id.tv_price);
			TextView tv_backcash = (TextView) rowView.findViewById(R.id.tv_backcash);
			TextView tv_ownerstore_address = (TextView) rowView.findViewById(R.id.tv_ownerstore_address);
			TextView tv_ownerstore_phone = (TextView) rowView.findViewById(R.id.tv_ownerstore_phone);
			Button btn_get_backbond = (Button) rowView.findViewById(R.id.btn_get_backbond);
			
			// The back-bond button starts hidden in every row.
			btn_get_backbond.setVisibility(View.GONE);
			
			tv_ownerstore_name.setText(StringUtil.parseObject2String(store.name));
			// An empty address leaves the address text unset and attaches no map listener to the
			// location icon.
			if(!StringUtil.parseObject2String(store.addr).equals("")){
				tv_ownerstore_address.setText(new StringBuilder(getString(R.string.address)).append(StringUtil.parseObject2String(store.addr)).toString());
				iv_show_location.setOnClickListener(new OnClickLocation(store.addr));
			}
			if(!StringUtil.parseObject2String(store.tel).equals("")){
				// setFlags here replaces the paint's flags with the underline alone instead of
				// adding to them.
				tv_ownerstore_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
				tv_ownerstore_phone.setText(store.tel);
				tv_ownerstore_phone.setOnClickListener(new OnClickMakePhone(store.tel));
			}else{
				// Without a phone number the whole phone row is hidden.
				rowView.findViewById(R.id.layout_ownerstore_phone).setVisibility(View.GONE);
			}
			// The price text is filled only for a non-empty price, inside layout_ownerstore_price,
			// which was hidden above.
			if(!StringUtil.isEmptyPriceString(store.salePrice)){
				tv_price.setText(new StringBuilder(getString(R.string.common_yuan)).append(StringUtil.parseObject2String(store.salePrice)).toString());
			}
				
			// A cash return sets the text; otherwise both the text and the back-bond button become
			// INVISIBLE and keep their space.
			if(!StringUtil.isEmptyPriceString(store.cashReturn)){
				tv_backcash.setText(StringUtil.parseObject2String(store.cashReturn));
			}else{
				tv_backcash.setVisibility(View.INVISIBLE);
				btn_get_backbond.setVisibility(View.INVISIBLE);
			}
			layout_peciality_storesinfo.addView(rowView);
		}
		
	}
	
	/**
	 * 点击案例进入下一页
	 */
	class MatchDesignOnClick implements android.view.View.OnClickListener {
		private DesignScheme design;

		public MatchDesignOnClick(DesignScheme design) {
			this.design = design;
		}

		@Override
		public void onClick(View v) {
			// Opens the scheme captured when the row was built, so each row opens its own case.
			getDesignShemeDetails(design);
		}

	}
	/**
	 * 点击其他商品进入下一页
	 */
	class OnClick implements android.view.View.OnClickListener {
		/**
		 * Set per row from goods.id in addGoodsRow.
		 */
		private String goodsId;
		public OnClick(String goodsId){
			this.goodsId = goodsId;
		}
		
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BrandActivity.this,GoodsDetailsActivity.class);
			intent.putExtra("goods_id", goodsId);
			intent.putExtra("show_rightbutton", false);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Attached only to stores with a non-empty address; the tap passes that address to
	 * showStroreOnMap.
	 */
	class OnClickLocation implements android.view.View.OnClickListener {
		private String storeAddress;
		public OnClickLocation(String storeAddress){
			this.storeAddress = storeAddress;
		}
		
		
		@Override
		public void onClick(View v) {
			showStroreOnMap(storeAddress);
		}
		
	}
	
	/**
	 * Attached only to stores with a phone number; the tap passes that number to makePhone.
	 */
	class OnClickMakePhone implements android.view.View.OnClickListener {
		private String phoneNum;
		public OnClickMakePhone(String phoneNum){
			this.phoneNum = phoneNum;
		}
		
		
		@Override
		public void onClick(View v) {
			makePhone(phoneNum);
		}
		
	}
	
	/**
	 * 到案例详情界面
	 * @param d 被点击的案例
	 */
	private void getDesignShemeDetails(DesignScheme d) {
		Intent intent = new Intent(BrandActivity.this, CaseDetailsActivity.class);
		// Only the scheme id is passed on, under designSchemeId.
		intent.putExtra("designSchemeId", d.id); // 当前案列的id
		startActivity(intent);
	}
	
	/**
	 * Opens the goods list for this brand with an empty goodsName, unlike onClick_Search.
	 */
	public void onClick_moreGoods(View v){
		gotoGoodsActivity("");
	}
	
	
	public void onClick_Search(View v){
		EditText et_brandnamesearch_key = (EditText) findViewById(R.id.et_brandnamesearch_key);
		String goodsName = et_brandnamesearch_key.getText().toString();
		// Empty input gives a toast and no navigation.
		if(StringUtil.isEmptyString(goodsName)){
			showToast(getString(R.string.toast_input_goods_name));
		}else{
			gotoGoodsActivity(goodsName);
		}
	}

	private void gotoGoodsActivity(String goodsName){
		Intent intent = new Intent(BrandActivity.this,GoodsActivity.class);
		// Before the response arrives, brand is null, so brandId and brandName go out as empty
		// strings rather than the Intent's values.
		intent.putExtra("brandId", brand!=null?brand.id:"");
		intent.putExtra("brandName", brand!=null?brand.name:"");
		intent.putExtra("goodsName", goodsName);
		startActivity(intent);
	}
	
	
	/**
	 * Opens the drawer if it is closed and closes it if it is open.
	 */
	public void onClick_showDirect(View v){
		menu.toggle();
	}
	
	
	/**
	 * Each drawer entry first highlights its title and then navigates. Goods always opens; cases
	 * and stores open only when their list is non-empty, otherwise a toast appears.
	 */
	@Override
	public void doClick(View v) throws ZumeException {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_navigation_goods:
			setSelectedLayout(0);
			intent.setClass(BrandActivity.this, GoodsActivity.class);
			intent.putExtra("brandId", brand!=null?brand.id:"");
			intent.putExtra("brandName", brand!=null?brand.name:"");
			startActivity(intent);
			break;
		case R.id.layout_navigation_design:
			setSelectedLayout(1);
			intent.setClass(BrandActivity.this, ShowSchameActivity.class);
			if(designlist != null && designlist.size()>0){
				// The cast needs the list built by JSONHelper to implement Serializable.
				intent.putExtra("designlist", (Serializable)designlist);
				intent.putExtra("brandName",brand!=null?brand.name:"");
				startActivity(intent);
			}else{
				showToast("暂无案例信息");
			}
			break;
		case R.id.layout_navigation_stores:
			setSelectedLayout(2);
			// Cases and stores open the same ShowSchameActivity; which extra is present,
			// designlist or storeslist, tells them apart.
			intent.setClass(BrandActivity.this, ShowSchameActivity.class);
			if(storesList != null && storesList.size()>0){
				intent.putExtra("storeslist", (Serializable)storesList);
				intent.putExtra("brandId", brand!=null?brand.id:"");
				intent.putExtra("brandName", brand!=null?brand.name:"");
				startActivity(intent);
			}else{
				showToast("暂无专卖店信息");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Turns the chosen title orange and the other two the content text colour; any position other
	 * than 0, 1 or 2 changes nothing.
	 */
	private void setSelectedLayout(int position){
		switch (position) {
		case 0:
			tv_goods_title.setTextColor(getResources().getColor(R.color.color_orange));
			tv_design_title.setTextColor(getResources().getColor(R.color.color_content_text));
			tv_stores_title.setTextColor(getResources().getColor(R.color.color_content_text));
			break;
		case 1:
			tv_design_title.setTextColor(getResources().getColor(R.color.color_orange));
			tv_goods_title.setTextColor(getResources().getColor(R.color.color_content_text));
			tv_stores_title.setTextColor(getResources().getColor(R.color.color_content_text));
			break;
		case 2:
			tv_stores_title.setTextColor(getResources().getColor(R.color.color_orange));
			tv_goods_title.setTextColor(getResources().getColor(R.color.color_content_text));
			tv_design_title.setTextColor(getResources().getColor(R.color.color_content_text));
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Calls the base teardown first, then unregisterBoradcastReceiver.
		super.onDestroy();
		unregisterBoradcastReceiver();
	}
	
}
