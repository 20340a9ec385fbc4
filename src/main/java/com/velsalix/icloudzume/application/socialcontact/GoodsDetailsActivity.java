/*
 * Shows one goods item and lets the user act on it. getGoodsDetails downloads the item's JSON to a
 * local file, reads it back in updateUI, and parses it into the price, brand, goods, gallery,
 * attribute, store, comment and recommended-goods fields. On first load, init_content then builds
 * the image carousel, header and tab area from those fields. A four-button RadioGroup drives
 * setGoodsInfoView, which first resets the shared containers through changeRadioGroupContentView
 * and then fills them with stores, attributes, comments or recommended goods. Favoriting, sharing,
 * posting comments and requesting a cash return each post to a server endpoint through MyFinalHttp
 * and patch the views in place. currentStoreId and currentCashId carry the chosen store from a row
 * button to onClick_sendUserPhone.
 */
package com.velsalix.icloudzume.application.socialcontact;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.adapter.GridViewAdapter;
import com.velsalix.icloudzume.application.goodsbrand.BrandActivity;
import com.velsalix.icloudzume.application.individualcenter.ChoiceCityActivity;
import com.velsalix.icloudzume.application.individualcenter.IndividualCenterActivity;
import com.velsalix.icloudzume.application.main.LoginActivity;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.application.socialcontact.entity.Comment;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.application.socialcontact.entity.GoodsAttr;
import com.velsalix.icloudzume.application.socialcontact.entity.GoodsBrief;
import com.velsalix.icloudzume.application.socialcontact.entity.OwnerStores;
import com.velsalix.icloudzume.application.socialcontact.model.ReadWriteStyles;
import com.velsalix.icloudzume.application.socialcontact.server.DownloadFileUtils;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.DateUtil;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.ProgressDialogHandle;
import com.velsalix.icloudzume.framework.utility.ShareUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.ImageCycleView;
import com.velsalix.icloudzume.framework.widget.ImageCycleView.ImageCycleViewListener;
import com.velsalix.icloudzume.framework.widget.MyFinalHttp;
import com.velsalix.icloudzume.framework.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener of its own tab RadioGroup, so every tab switch arrives in onCheckedChanged.
 */
public class GoodsDetailsActivity extends BaseActivity implements OnCheckedChangeListener {
	private LinearLayout layout_goods_details,layout_comment,layout_show_comment;
	private LinearLayout layout_edit_phone,layout_goods_list;
	private ScrollGridView gv_recommend;
	private EditText et_user_phone,et_send_comment;
	private GridViewAdapter gridViewAdapter;
	
	private RadioButton rb_comment;
	private RadioGroup rg_select;
	private ImageCycleView mAdView;
	/**
	 * mImageUrl and mImageName are parallel lists built by initData, with one entry per gallery
	 * picture; every name is an empty string.
	 */
	private ArrayList<String> mImageUrl = null;
	private ArrayList<String> mImageName = null;
	private FinalBitmap fb;
	/**
	 * Reset to false at the start of each fetch, set by handleData from the download result, and
	 * read by updateUI to decide between parsing and a failure toast.
	 */
	private boolean isSuccess = false;
	private DownloadFileUtils downloadFileUtils = null;
	private List<Goods> goodsGallery = null;
	private List<Goods> goodsOfTaobaoList = null;
	private List<GoodsBrief> goodsBriefList = null;
	private List<Comment> commentsList = null;
	private List<OwnerStores> storesList = null;
	private List<GoodsAttr> goodsAttrList = null;
	private Goods selectedGoods;//选中的商品
	private TextView tv_goods_name,tv_collection_num,tv_comment_num;
	private TextView tv_goods_price,tv_goods_originalprice;
	private Button btn_collection;
	private String goodsId;
	/**
	 * Starts from the server's isMyFavorite flag, selects the favorite button's drawable, and is
	 * flipped by onClick_Collection only after the server confirms.
	 */
	private boolean collectionState = false;

	private TextView tv_location;
	private TextView tv_location_city;
	
	/**
	 * Holds the text that was sent, so the success callback shows that text in the new comment row
	 * after the edit box has been cleared.
	 */
	private String content = "";
	/**
	 * Filled by a store row's OnClick, or by a cash-return reply with code 002057, and passed back
	 * to the server by onClick_sendUserPhone.
	 */
	private String currentStoreId,currentCashId;
	/**
	 * Request code for the city chooser; onActivityResult ignores it and checks only the result
	 * code.
	 */
	private int requestCodeTag = 0;
	/**
	 * Counts the comments shown in the tab label: it is set from commentsList in initView and
	 * incremented after each comment posted from this screen.
	 */
	private int commentCount = 0;
	
	private TextView tv_brand_name,tv_goods_num,tv_stores_num;
	private ImageView iv_brand;
	/**
	 * Raw JSON text of the reply's "prices" entry; initView extracts salePrice and originalPrice
	 * from it.
	 */
	private String price;
	private Brand brand;
	private Goods goods;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.goods_details_activity);
		exitExceptionHandler();
		
		Intent intent = getIntent();
		// If the extra is missing, goodsId stays null and is still used to build the request URL
		// and the cache file name.
		if(intent != null && intent.getExtras().containsKey("goods_id")){
			goodsId = intent.getStringExtra("goods_id");
		}
		
		// The image loader must exist before any data arrives, because the carousel, brand,
		// comment and recommendation views all display images through it.
		fb = FinalBitmap.create(this);
		getGoodsDetails(false);
	}
	
	/**
	 * initData must run first, because initView hands mImageUrl and mImageName to the carousel.
	 */
	private void init_content(){
		initData();
		initView();
	}
	
	/**
	 * 数据初始化
	 */
	private void initData(){
		mImageUrl = new ArrayList<String>();
		mImageName = new ArrayList<String>();
		// For example, a gallery with three pictures gives three URLs and three empty names.
		for(int i = 0;i < goodsGallery.size();i++){
			// original_img is a relative path, so the image host is prefixed to it.
			mImageUrl.add("http://images.shop.example/" + goodsGallery.get(i).original_img);
			mImageName.add("");
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		mAdView.setImageResources(mImageUrl, mImageName, mAdCycleViewListener);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_collection_num = (TextView) findViewById(R.id.tv_collection_num);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_originalprice = (TextView) findViewById(R.id.tv_goods_originalprice);
		layout_goods_details = (LinearLayout) findViewById(R.id.layout_goods_details);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		gv_recommend = (ScrollGridView) findViewById(R.id.gv_recommend);
		tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		tv_stores_num = (TextView) findViewById(R.id.tv_stores_num);
		iv_brand = (ImageView) findViewById(R.id.iv_brand);
		// The brand block is filled only when the reply held a brandInfo object; otherwise the
		// layout's defaults stay.
		if(brand != null){
			tv_brand_name.setText(StringUtil.parseObject2String(brand.name));
			tv_goods_num.setText(StringUtil.parseObject2String(brand.goods_count));
			tv_stores_num.setText(StringUtil.parseObject2String(brand.store_count));
			fb.display(iv_brand, "http://images.shop.example/" + brand.logo);
		}
		
		
		// goodsGallery is non-null here. A goods without gallery pictures is shown and collected as
		// the goods itself.
		selectedGoods = goodsGallery.size() > 0 ? goodsGallery.get(0) : goods;
		tv_goods_name.setText(selectedGoods.goods_name);
		String originalPrice = "";
		// For example, a price string {"salePrice":"99","originalPrice":"129"} shows the currency
		// prefix plus 99 as the price and the prefix plus 129, struck through, as the original
		// price. If the JSON cannot be parsed, originalPrice stays empty and the struck-through
		// line is hidden.
		if(!price.equals("")){
			try {
				JSONObject priceObj = new JSONObject(price);
				String salePrice = StringUtil.parseJson2String(priceObj, "salePrice");
				originalPrice = StringUtil.parseJson2String(priceObj, "originalPrice");
				tv_goods_price.setText(getString(R.string.common_yuan) + salePrice);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(StringUtil.isEmptyPriceString(originalPrice)){
			tv_goods_originalprice.setVisibility(View.GONE);
		}else{
			// setFlags replaces all existing paint flags with strike-through alone, instead of
			// adding it.
			tv_goods_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_goods_originalprice.setText(getString(R.string.common_yuan) + originalPrice);
		}
		
		
		layout_edit_phone = (LinearLayout) findViewById(R.id.layout_edit_phone);
		layout_goods_list = (LinearLayout) findViewById(R.id.layout_goods_list);
		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		layout_show_comment = (LinearLayout) findViewById(R.id.layout_show_comment);
		et_user_phone = (EditText) findViewById(R.id.et_user_phone);
		et_send_comment = (EditText) findViewById(R.id.et_send_comment);
		// The send button is enabled, and shown with its pressed drawable, only while the comment
		// box holds non-empty text; otherwise it is disabled.
		et_send_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!StringUtil.isEmptyString(et_send_comment.getText().toString())){
					findViewById(R.id.btn_send).setEnabled(true);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_pressed);
				}else{
					findViewById(R.id.btn_send).setEnabled(false);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_normal);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		btn_collection.setBackgroundResource(collectionState?R.drawable.homepage_collection_pressed:R.drawable.homepage_collection_normal);
		
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(this);
		rb_comment = (RadioButton) findViewById(R.id.rb_comment);
		// The tab label becomes 评论（n）, where n is the number of parsed comments, for example 评论（4）
		// for four comments.
		if(commentsList != null){
			commentCount = commentsList.size();
			rb_comment.setText("评论（" + commentCount + "）");
		}
		
		
		// Any is_taobao value other than "0" selects the Taobao layout: the brand blocks are
		// hidden, the Taobao goods are listed, and the comments tab is filled directly, without
		// checking a radio button. Otherwise, checking the first button fires onCheckedChanged,
		// which builds the store list.
		if(goods != null && !goods.is_taobao.equals("0")){
			findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
			tv_comment_num.setVisibility(View.VISIBLE);//淘宝评论数
			tv_goods_price.setVisibility(View.INVISIBLE);//淘宝商品隐藏价格
			findViewById(R.id.layout_show_taobao).setVisibility(View.VISIBLE);
			findViewById(R.id.brand_layout).setVisibility(View.GONE);
			findViewById(R.id.select_brand_layout).setVisibility(View.GONE);
			//显示淘宝商品
			showTaobaoGoods();
			setGoodsInfoView(2);
		}else{
			((RadioButton)rg_select.getChildAt(0)).setChecked(true);
		}
		
		
		// The picture-based description is built in both branches, after the tab content.
		addGoodsDetails();
	}
	
	/**
	 * Builds one inflated row per Taobao goods entry, each with its title, price, optional picture
	 * and a button bound to that entry's open_iid. The container is cleared first, so a rebuild
	 * does not duplicate rows; with a null or empty list nothing is touched.
	 */
	private void showTaobaoGoods() {
		LinearLayout layout_taobao_goods = (LinearLayout) findViewById(R.id.layout_taobao_goods);
		if(goodsOfTaobaoList != null && goodsOfTaobaoList.size() > 0){
			layout_taobao_goods.removeAllViews();
			for(int i = 0;i < goodsOfTaobaoList.size();i++){
				Goods goods = goodsOfTaobaoList.get(i);
				RelativeLayout goodsView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.taobao_goods_item, null);
				ImageView iv_show_goods = (ImageView) goodsView.findViewById(R.id.iv_show_goods);
				TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
				TextView tv_goods_price = (TextView) goodsView.findViewById(R.id.tv_goods_price);
				Button btn_gotoTaobao = (Button) goodsView.findViewById(R.id.btn_gotoTaobao);
				
				tv_goods_name.setText(StringUtil.parseObject2String(goods.title));
				tv_goods_price.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(goods.price));
				if(!StringUtil.isEmptyString(goods.pic_url)){
					fb.display(iv_show_goods, StringUtil.parseObject2String(goods.pic_url));
				}
				btn_gotoTaobao.setOnClickListener(new GotoTaobaoOnClick(StringUtil.parseObject2String(goods.open_iid)));
				
				layout_taobao_goods.addView(goodsView);
			}
		}
	}

	/**
	 * 图片轮播回调
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView,int position) {
			// A URL containing the text "null" is replaced by the list entry one before the given
			// position; for example, position 3 loads mImageUrl index 2.
			fb.display(imageView,imageURL.contains("null")? mImageUrl.get(position -1):imageURL);
		}
	};
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tabs are matched by their child index in the group, so the order of the four
		// RadioButtons in the layout decides which content each one shows.
		if(checkedId == group.getChildAt(0).getId()){
			setGoodsInfoView(0);
		}else if(checkedId == group.getChildAt(1).getId()){
			setGoodsInfoView(1);
		}else if(checkedId == group.getChildAt(2).getId()){
			setGoodsInfoView(2);
		}else if(checkedId == group.getChildAt(3).getId()){
			setGoodsInfoView(3);
		}
	}
	
	/**
	 * 改变RadioGroup内容布局显示
	 * @param position 切换位置
	 */
	private void changeRadioGroupContentView(int position){
		switch (position) {
		case 0:
		case 1:
			layout_comment.setVisibility(View.GONE);
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			layout_goods_details.setVisibility(View.VISIBLE);
			layout_goods_details.removeAllViews();
			break;
		case 2:
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			layout_goods_details.removeAllViews();
			layout_goods_details.setVisibility(View.GONE);
			layout_comment.setVisibility(View.VISIBLE);
			break;

		case 3:
			layout_comment.setVisibility(View.GONE);
			layout_goods_details.removeAllViews();
			layout_goods_details.setVisibility(View.GONE);
			gv_recommend.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	
	/**
	 * 加载商品详细信息
	 */
	private void setGoodsInfoView(int position){
		changeRadioGroupContentView(position);
		switch (position) {
		case 0:
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_show_position, null);
			// tv_location and tv_location_city are reassigned on every rebuild of the stores tab;
			// onActivityResult uses them only once they are non-null.
			tv_location = (TextView) rowView.findViewById(R.id.tv_location);
			tv_location_city = (TextView) rowView.findViewById(R.id.tv_location_city);
			String cityName = StringUtil.parseObject2String(Configuration.getCityName());
			tv_location.setText(cityName);
			// With no stores, the no-stores marker is shown, and the city name is repeated inside
			// it.
			if(storesList == null || storesList.size() == 0){
				rowView.findViewById(R.id.layout_no_stores).setVisibility(View.VISIBLE);
				tv_location_city.setText(cityName);//店铺外空间城市
			}

			// Tapping the location row opens the city chooser; a returned result code of 100
			// refreshes the data through onActivityResult.
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsDetailsActivity.this,ChoiceCityActivity.class);
					startActivityForResult(intent, requestCodeTag);
				}
			});
		
			layout_goods_details.addView(rowView);

			// For example, two stores give the location row followed by two store rows, and the
			// no-stores marker hidden.
			if (storesList != null && storesList.size() > 0) {
				findViewById(R.id.layout_no_stores).setVisibility(View.GONE);
				
				for (int j = 0; j < storesList.size(); j++) {
					OwnerStores store = storesList.get(j);
					LinearLayout storeView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ownerstores_row, null);
					ImageView iv_show_location = (ImageView) storeView.findViewById(R.id.iv_show_location);
					TextView tv_ownerstore_name = (TextView) storeView.findViewById(R.id.tv_ownerstore_name);
					TextView tv_price = (TextView) storeView.findViewById(R.id.tv_price);
					TextView tv_backcash = (TextView) storeView.findViewById(R.id.tv_backcash);
					TextView tv_ownerstore_address = (TextView) storeView.findViewById(R.id.tv_ownerstore_address);
					TextView tv_ownerstore_phone = (TextView) storeView.findViewById(R.id.tv_ownerstore_phone);
					Button btn_get_backbond = (Button) storeView.findViewById(R.id.btn_get_backbond);
					// Each row's button captures that store's id and cash id, and OnClick copies
					// them into currentStoreId and currentCashId.
					btn_get_backbond.setOnClickListener(new OnClick(store.id, store.cash_id));
					
					tv_ownerstore_name.setText(StringUtil.parseObject2String(store.name));
					//如果地址为空则不显示
					if(!StringUtil.parseObject2String(store.addr).equals("")){
						tv_ownerstore_address.setText(getString(R.string.address) + StringUtil.parseObject2String(store.addr));
						iv_show_location.setOnClickListener(new OnClickLocation(store.addr));
					}
					
					if(!StringUtil.parseObject2String(store.tel).equals("")){
						// setFlags leaves underline as the only paint flag on the phone text.
						tv_ownerstore_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						tv_ownerstore_phone.setText(StringUtil.parseObject2String(store.tel));
						tv_ownerstore_phone.setOnClickListener(new OnClickMakePhone(store.tel));
					}else{
						//如果电话号码为空则不显示
						storeView.findViewById(R.id.layout_ownerstore_phone).setVisibility(View.GONE);
					}
					
					//当且仅当价格不为空时显示
					if(!StringUtil.isEmptyPriceString(store.salePrice)){
						tv_price.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(store.salePrice));
					}
					
					// Without a cash-return amount, the amount is hidden but keeps its space, and
					// the cash-return button is removed entirely.
					if(!StringUtil.isEmptyPriceString(store.cashReturn)){
						tv_backcash.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(store.cashReturn));
					}else{
						tv_backcash.setVisibility(View.INVISIBLE);
						btn_get_backbond.setVisibility(View.GONE);
					}
					
					layout_goods_details.addView(storeView);
				}
			}
			break;
		case 1:
			addGoodsRow();
			break;
			
		case 2:
			// Clears the details container again and makes the comment area visible before
			// rebuilding the comment rows.
			layout_goods_details.removeAllViews();
			layout_comment.setVisibility(View.VISIBLE);
			showComments();
			break;
		case 3:
			showGoods();
			break;
		}
		
	}
	
	/**
	 * The adapter is created on the first call and reused afterwards with the new list; an empty
	 * or null list shows the no-data marker instead of the grid.
	 */
	private void showGoods() {
		if(goodsOfTaobaoList != null && goodsOfTaobaoList.size() > 0){
			gv_recommend.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			if(gridViewAdapter == null){
				gridViewAdapter = new GridViewAdapter(GoodsDetailsActivity.this,fb,goodsOfTaobaoList);
				gv_recommend.setAdapter(gridViewAdapter);
			}else{
				gridViewAdapter.setGoodsList(goodsOfTaobaoList);
				gridViewAdapter.notifyDataSetChanged();
			}
			
		}else{
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 triggers a refresh, and only after the stores tab has been built
		// once. The refetch passes true, so only the stores tab is rebuilt, and the visible area
		// switches to stores whichever tab is checked.
		if(resultCode == 100 && tv_location != null){
			tv_location.setText(StringUtil.parseObject2String(Configuration.getCityName()));
			tv_location_city.setText(StringUtil.parseObject2String(Configuration.getCityName()));
			//刷新数据
			getGoodsDetails(true);
		}
	};
	
	/**
	 * 显示评论信息
	 */
	private void showComments(){
		// Rows are cleared and rebuilt only when there is at least one comment; with none, the
		// container is left as it is.
		if(commentsList != null && commentsList.size() > 0){
			layout_show_comment.removeAllViews();
			for(int i = 0;i < commentsList.size();i++){
				Comment comment = commentsList.get(i);
				RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.comment_item, null);
				ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
				TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
				TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
				TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
				
				comment_username.setText(StringUtil.parseObject2String(comment.getNickname()));
				tv_comment_time.setText(StringUtil.parseObject2TimeStr(comment.getComment_time()));
				tv_comment_content.setText(comment.getContent());
				if(!StringUtil.isEmptyString(comment.getPhoto())){
					fb.display(iv_show_usericon, "http://images.shop.example/" + comment.getPhoto());
				}
				// Tapping a commenter's picture opens that user's profile, keyed by the comment's
				// user id.
				iv_show_usericon.setOnClickListener(new CommenterOnClick(StringUtil.parseObject2String(comment.getUser_id())));
				layout_show_comment.addView(commentView);
			}
		}
	}
	
	/**
	 * 添加商品详情
	 */
	private void addGoodsDetails(){
		if(goods != null && !StringUtil.isEmptyString(goods.goods_brief)){
			try {
				goodsBriefList = (List<GoodsBrief>) JSONHelper.parseCollection(StringUtil.parseSrcObject(goods.goods_brief), List.class, GoodsBrief.class);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.json_error));
			}
			layout_goods_list.removeAllViews();
			if(goodsBriefList != null && goodsBriefList.size() > 0){
				findViewById(R.id.relativelayout_goods_details).setVisibility(View.VISIBLE);
				for(int i = 0;i < goodsBriefList.size();i++){
					LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_brief_item, null);
					ImageView iv_src = (ImageView) rowView.findViewById(R.id.iv_src);
					if(goodsBriefList.get(i) != null && !StringUtil.isEmptyString(goodsBriefList.get(i).goods_brief)){
						fb.display(iv_src, goodsBriefList.get(i).goods_brief);
						layout_goods_list.addView(rowView);
					}
					
				}
			}
		}
	}
	
	
	public void onClick_LoadMore(View view){
		
	}
	
	
	/**
	 * 获取我的返佣金
	 * @param storeId
	 * @param cashId
	 * @param mobile
	 */
	private void getMyBackBond(final String storeId,final String cashId ,final String mobile){
		if(!Configuration.getIsLogin()){
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}else{
			AjaxParams params = new AjaxParams();
			params.put("storeId", storeId);
			params.put("goodsId", goodsId);
			params.put("cashId", cashId);
			params.put("mobile", mobile);
			new MyFinalHttp(this, params,"cash/acquireCashReturn") {
				@Override
				public void doSuccess(String result) {
					try {
						dismissDialog();
						JSONObject obj = new JSONObject(result);
						if((StringUtil.parseJson2Boolean(obj, "success"))){
							//No mobile  返佣金时提示入手机号码
							if(StringUtil.parseJson2String(obj, "code").equals("002057")){
								currentStoreId = storeId;
								currentCashId = cashId;
								if(!layout_edit_phone.isShown()){
									layout_edit_phone.setVisibility(View.VISIBLE);
								}
							}else{
								if(layout_edit_phone.isShown()){
									if(((MainApp)getApplication()).getCurrentUser() != null)
									((MainApp)getApplication()).getCurrentUser().mobile = mobile;
									layout_edit_phone.setVisibility(View.GONE);
								}
							}
						}
						
						// The server's msg is shown whether or not the request succeeded, as long
						// as it is non-empty.
						if(!StringUtil.parseJson2String(obj, "msg").equals("")){
							showToast(StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
				}

				@Override
				public void doConnectionFail() {
					
				}
			};
		}
	}
	
	/**
	 * 添加商品规格
	 */
	private void addGoodsRow(){
		if(goodsAttrList != null && goodsAttrList.size() > 0){
			for(int i = 0;i < goodsAttrList.size();i++){
				LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_details_row, null);
				TextView tv_row_title = (TextView) rowView.findViewById(R.id.tv_row_title);
				TextView tv_row_value = (TextView) rowView.findViewById(R.id.tv_row_value);
				tv_row_title.setText(StringUtil.parseObject2String(goodsAttrList.get(i).attr_name));
				tv_row_value.setText(StringUtil.parseObject2String(goodsAttrList.get(i).attr_value));
				if(!tv_row_value.getText().toString().equals("")){
					layout_goods_details.addView(rowView);
				}
				
			}
		}
	}
	
	
	/**
	 * 获取商品详情
	 */
	private void getGoodsDetails(final boolean isChangeCity){
		isSuccess = false;
		new ProgressDialogHandle(this,true,true) {
			@Override
			public void handleData() {
				if(ConnectionManager.getInstance().hasNetwork()){
					if(downloadFileUtils != null)
						downloadFileUtils = null;
					// The request URL carries the chosen city code and name, so the store list
					// depends on the current city. The reply is written to GOODS_FILES_PATH +
					// goodsId + ".json", replacing any earlier copy.
					downloadFileUtils = new DownloadFileUtils(WebServiceConstant.getGoodsDetails(goodsId,StringUtil.parseObject2String(Configuration.getCityCode()),StringUtil.parseObject2String(Configuration.getCityName())), 
							AppConstant.GOODS_FILES_PATH, goodsId + ".json", 1, null);
					isSuccess = downloadFileUtils.downloadFileNoCallback();
				}else{
					showToast(getString(R.string.toast_connection_fail));
				}
			}
			
			@Override
			public String initialContent() {
				return getString(R.string.common_process_data);
			}

			@Override
			public void updateUI() {
				if(isSuccess){
					findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
					// Reads back the file that this fetch has just written.
					String goodsStr = ReadWriteStyles.ReadTxtFile(AppConstant.GOODS_FILES_PATH + goodsId + ".json");
					try {
						Map mapGoods = JSONHelper.parseObject(goodsStr, HashMap.class);
						price = StringUtil.parseObject2String(StringUtil.parseMap2String(mapGoods, "prices"));
						brand = JSONHelper.parseObject(StringUtil.parseMap2String(mapGoods, "brandInfo"),Brand.class);
						goods = JSONHelper.parseObject(StringUtil.parseMap2String(mapGoods, "goods"), Goods.class);
						// Only the exact string "true" marks the item as a favorite; any other
						// value, or a missing entry, counts as false.
						collectionState = StringUtil.parseObject2String(StringUtil.parseMap2String(mapGoods, "isMyFavorite")).equals("true");
						goodsGallery = (List<Goods>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsGallery"), List.class, Goods.class);
						goodsAttrList = (List<GoodsAttr>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsAttr"), List.class, GoodsAttr.class);
						storesList = (List<OwnerStores>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "ownerStores"), List.class, OwnerStores.class);
						commentsList = (List<Comment>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "comments"), List.class, Comment.class);
						goodsOfTaobaoList = (List<Goods>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsOfTaobao"), List.class, Goods.class);

						// A city change rebuilds only the stores tab; the full view build runs
						// only on first load and only when the reply holds a gallery, even an
						// empty one. Without a gallery the views are never looked up, which is
						// why the two counters below are null-checked.
						if(isChangeCity){
							setGoodsInfoView(0);
						}else
						if(goodsGallery != null){
							init_content();
						}
						
						// The favorite and comment counts are copied as strings exactly as the
						// server sent them; onClick_Collection later parses the favorite count
						// back as an integer.
						if(tv_collection_num != null){
							tv_collection_num.setText(StringUtil.parseMap2String(mapGoods, "goodsFavoriteCount"));
						}
						
						if(tv_comment_num != null){
							tv_comment_num.setText(StringUtil.parseMap2String(mapGoods, "commentsCount"));
						}						

						// A successful parse returns here, so only a JSON error reaches the toast
						// below.
						return;
					} catch (JSONException e) {
						showToast(getString(R.string.json_error));
						e.printStackTrace();
					}
					
				}else{
					showToast(getString(R.string.toast_connection_fail));
				}
			}
		}.show();
	}
	
	
	/**
	 * Asks the server for share content for this goods id, then passes its content, picture and
	 * url, along with 1, to ShareUtil.shareDesign. Nothing is shared when success is false.
	 */
	public void onClick_Share(View view){
		AjaxParams params = new AjaxParams();
		params.put("id", StringUtil.parseObject2String(goodsId));
		params.put("type", "goodsId");
		
		new MyFinalHttp(this,params,"onlineScheme/shareToSocial") {
			@Override
			public void doSuccess(String result) {
				try {
					dismissDialog();
					
					JSONObject obj = new JSONObject(result);
					if((StringUtil.parseJson2Boolean(obj, "success"))){						
						ShareUtil.shareDesign(GoodsDetailsActivity.this, 
								StringUtil.parseJson2String(obj, "content"), 
								StringUtil.parseJson2String(obj, "schemePicture"), StringUtil.parseJson2String(obj, "url"), 1);
					}
				} catch (JSONException e) {
					showToast(getString(R.string.json_error));
					e.printStackTrace();
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
				
			}
			
		};		
		
	}
	
	
	/**
	 * Sends the opposite of the current favorite state. On a confirmed reply, the state and the
	 * button drawable are flipped and the count label moves by one; for example, 12 becomes 13
	 * when the item is added, and 11 when it is removed.
	 */
	public void onClick_Collection(View view){
		
		if(!Configuration.getIsLogin()){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			
			AjaxParams params = new AjaxParams();
			// The id posted is selectedGoods.id, which is the first gallery entry's id when there
			// is a gallery, and the goods' own id otherwise.
			params.put("goodsId", selectedGoods.id);
			params.put("isFavorite", collectionState?"false":"true");
			new MyFinalHttp(this, params,"online/favoritesGoods") {
				@Override
				public void doSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						showToast(StringUtil.parseJson2String(obj, "msg"));
						if((StringUtil.parseJson2Boolean(obj, "success"))){
							String collection = tv_collection_num.getText().toString().trim();
							if(collectionState){
								collectionState = false;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_normal);
								tv_collection_num.setText(String.valueOf((Integer.parseInt(collection) - 1)));
							}else{
								collectionState = true;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
								tv_collection_num.setText(String.valueOf((Integer.parseInt(collection) + 1)));
							}
						}
					} catch (JSONException e) {
						showToast(getString(R.string.json_error));
						e.printStackTrace();
					}finally{
						dismissDialog();
					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					showToast(getString(R.string.common_process_data_fail));
					dismissDialog();
				}

				@Override
				public void doConnectionFail() {
					
				}
				
			};
		}

	}
	
	/**
	 * Moves focus into the comment box and, if the tab bar is on screen, checks the third button,
	 * so the comments tab is shown.
	 */
	public void onClick_Comment(View view){
		et_send_comment.clearFocus();
		et_send_comment.requestFocus();
		if(rg_select != null && rg_select.isShown()){
			((RadioButton)rg_select.getChildAt(2)).setChecked(true);
		}
	}
	

	/**
	 * Store-row button handler. It records the row's store and cash ids, then either sends a
	 * logged-out user to the login screen or opens the phone panel, prefilled with the user's
	 * saved mobile number. The request itself is sent later, by onClick_sendUserPhone.
	 */
	class OnClick implements  OnClickListener{
		private String storeId;
		private String cashId;
		public OnClick(String storeId,String cashId) {
			this.storeId = storeId;
			this.cashId = cashId;
		}
		@Override
		public void onClick(View v) {
			currentStoreId = storeId;
			currentCashId = cashId;
			//判断是否登陆
			if(!Configuration.getIsLogin()){
				startActivity(new Intent(GoodsDetailsActivity.this,LoginActivity.class));
			}else{
				et_user_phone.setText(StringUtil.parseObject2String(((MainApp)(getApplication())).getCurrentUser().mobile));
				if(!layout_edit_phone.isShown()){
					layout_edit_phone.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * An empty phone field only produces a toast. Otherwise the ids remembered from the last store
	 * row are sent with the typed number.
	 */
	public void onClick_sendUserPhone(View view){
		if(StringUtil.isEmptyString(et_user_phone.getText().toString())){
			showToast(getString(R.string.toast_input_your_phone));
		}else{
			getMyBackBond(currentStoreId,currentCashId,et_user_phone.getText().toString());
		}
	}
	
	public void onClick_Cancle(View view){
		if(layout_edit_phone.isShown()){
			layout_edit_phone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When no brand was parsed, BrandActivity receives empty strings for both extras.
	 */
	public void onClick_showBrand(View view){
		Intent intent = new Intent(this,BrandActivity.class);
		intent.putExtra("brandId", brand != null?brand.id:"");
		intent.putExtra("brandName", brand != null?brand.name:"");
		startActivity(intent);
	}

	/**
	 * Remembers one Taobao item's open_iid and opens it through openTaobaoUrl when clicked.
	 */
	class GotoTaobaoOnClick implements OnClickListener{
		private String open_iid;
		public GotoTaobaoOnClick(String open_iid) {
			this.open_iid = open_iid;
		}
		@Override
		public void onClick(View v) {
			openTaobaoUrl(GoodsDetailsActivity.this, open_iid);
		}
	}
	
	/**
	 * Remembers one store address and passes it to showStroreOnMap when clicked.
	 */
	class OnClickLocation implements OnClickListener{
		private String storeAddress;
		public OnClickLocation(String storeAddress) {
			this.storeAddress = storeAddress;
		}
		@Override
		public void onClick(View v) {
			showStroreOnMap(this.storeAddress);
		}
	}
	
	/**
	 * Remembers one store phone number and passes it to makePhone when clicked.
	 */
	class OnClickMakePhone implements OnClickListener{
		private String phoneNum;
		public OnClickMakePhone(String phoneNum) {
			this.phoneNum = phoneNum;
		}
		@Override
		public void onClick(View v) {
			makePhone(phoneNum);
		}
	}
	
	class CommenterOnClick implements OnClickListener{
		private String userId;
		public CommenterOnClick(String userId) {
			this.userId = userId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GoodsDetailsActivity.this,IndividualCenterActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}
	}
	
	public void onClick_AddComment(View view){
		addComment();
	}
	/**
	 * 添加评论
	 * 发送评论
	 */
	private void addComment(){
		if(!Configuration.getIsLogin()){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			if(ConnectionManager.getInstance().hasNetwork()){
				content = et_send_comment.getText().toString();
				if(!StringUtil.isEmpty(content)){
					showProgressDialog(getString(R.string.add_comment));
					AjaxParams params = new AjaxParams();
					params.put("sessionId",Configuration.getSessionId());
					params.put("content",content);
					params.put("goodsId",StringUtil.parseObject2String(goodsId));
					new MyFinalHttp(this, params, "online/addUserComment") {
						@Override
						public void doSuccess(String result) {
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(result);
								// This endpoint reports success under "result", not "success". The
								// new comment is inserted at the top of the list, with the current
								// user's nickname, photo and today's date with each dash replaced
								// by a dot, and the label count is incremented.
								if(StringUtil.parseJson2Boolean(obj, "result")){
									MainApp mainApp = (MainApp) getApplication();
									et_send_comment.setText("");
									//添加成功后直接在界面添加显示刚刚发布的评论
									RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(GoodsDetailsActivity.this).inflate(R.layout.comment_item, null);
									ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
									TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
									TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
									TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
									comment_username.setText(mainApp.getCurrentUser().nickName);
									tv_comment_time.setText(DateUtil.currentDateStr().replaceAll("-", "."));
									tv_comment_content.setText(content);
									if(!StringUtil.isEmptyString(mainApp.getCurrentUser().photo)){
										fb.display(iv_show_usericon, "http://images.shop.example/" + mainApp.getCurrentUser().photo);
									}
									commentCount ++;
									rb_comment.setText("评论（" + commentCount + "）");
									layout_show_comment.addView(commentView,0);
								}
								
								if(!StringUtil.parseJson2String(obj, "msg").equals("")){
									showToast(StringUtil.parseJson2String(obj, "msg"));
								}
							} catch (JSONException e) {
								showToast(getString(R.string.json_error));
								e.printStackTrace();
							}
						}

						@Override
						public void doFailure(Throwable t, int errorNo, String strMsg) {
							showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
							dismissDialog();
						}

						@Override
						public void doConnectionFail() {
							
						}
					};
				}else{
					showToast(getString(R.string.toast_comment_empty));
				}
			}else{
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}
	
	
	@Override
	public void doClick(View v) throws ZumeException {

	}
	
	/**
	 * Releases the FinalBitmap memory and disk caches created in doCreate, then unregisters the
	 * receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fb != null){
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}

}
