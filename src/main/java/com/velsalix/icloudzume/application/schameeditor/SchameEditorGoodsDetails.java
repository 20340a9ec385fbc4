/*
 * Shows one goods item: on create it downloads that item's JSON for the current city into a cache
 * file, reads it back, and parses prices, brand, gallery, attributes, stores, comments and related
 * Taobao goods into fields. init_content then looks up and fills the views. A radio group switches
 * a shared content area among the store list, attribute rows, comments and recommendations through
 * setGoodsInfoView, which first clears and toggles the areas through changeRadioGroupContentView.
 * Favoriting, sharing, posting a comment and requesting a cash-return code each send a MyFinalHttp
 * request whose callbacks update the same fields and views. The download fields must be filled
 * before init_content runs, and the view fields stay null until it does.
 */
package com.velsalix.icloudzume.application.schameeditor;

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
 * 商品详情
 * 
 */
public class SchameEditorGoodsDetails extends BaseActivity implements OnCheckedChangeListener {
	/**
	 * Gallery carousel; it is fed the parallel lists mImageUrl and mImageName, which have one
	 * entry per gallery item.
	 */
	private ImageCycleView mAdView;
	/**
	 * Full image URLs built in initData, in gallery order, so a carousel position maps to the same
	 * index here.
	 */
	private ArrayList<String> mImageUrl = null;
	/**
	 * Same length as mImageUrl; every entry is an empty string, so the carousel shows no captions.
	 */
	private ArrayList<String> mImageName = null;
	private TextView tv_goods_name, tv_collection_num, tv_comment_num, tv_goods_price, tv_goods_originalprice,
			tv_brand_name, tv_goods_num, tv_stores_num, tv_location, tv_location_city;
	private LinearLayout layout_show_comment;
	private Button btn_collection;
	private ScrollGridView gv_recommend;
	private RadioGroup rg_select;
	private RadioButton rb_comment;
	private ImageView iv_brand;
	private String goodsId;
	/**
	 * Set inside the background handleData step and read in updateUI, which decides between
	 * parsing the cached file and showing a connection toast.
	 */
	private boolean isSuccess = false;
	private DownloadFileUtils downloadFileUtils = null;
	/**
	 * goodsList is the gallery from goodsGallery; goodsOfTaobaoList feeds both the Taobao list and
	 * the recommendation grid.
	 */
	private List<Goods> goodsList = null, goodsOfTaobaoList = null;
	private List<GoodsBrief> goodsBriefList = null;
	private List<Comment> commentsList = null;
	private Brand brand;
	private List<OwnerStores> storesList = null;// 获取商品取回现金码的门店信息
	private Goods goods, selectedGoods;// 多规格商品信息,单规格商品信息
	/**
	 * Raw JSON text of the prices object; initView parses it for salePrice and originalPrice.
	 */
	private String price;
	/**
	 * Both ids are set by a store row's button, or by getMyBackBond when the server asks for a
	 * phone number, and onClick_sendUserPhone reuses them when it resends.
	 */
	private String currentStoreId;// 所点击的门店id
	private String currentCashId;// 所点击的门店获取现金码id
	private List<GoodsAttr> goodsAttrList = null;
	private FinalBitmap fb;
	/**
	 * Loaded from isMyFavorite. It chooses the isFavorite value sent by onClick_Collection and is
	 * flipped only after a successful reply.
	 */
	private boolean collectionState = false;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Keeps the text that was sent, so the success callback can show it after the input field has
	 * been cleared.
	 */
	private String content = "";
	private EditText et_user_phone, et_send_comment;
	private LinearLayout layout_edit_phone, layout_goods_details, layout_comment, layout_goods_list;
	/**
	 * Stays 0. onActivityResult ignores the request code and checks only the result code.
	 */
	private int requestCodeTag = 0;
	/**
	 * Starts at the size of commentsList, or stays 0 when that list is null, and goes up by one
	 * for each comment posted here, so the tab label can change without a reload.
	 */
	private int commentCount = 0;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.goods_details_activity);
		exitExceptionHandler();
		Intent intent = getIntent();
		// If the goods_id extra is absent, goodsId stays null, and that null then goes into the
		// download URL and the cache file name.
		if (intent != null && intent.getExtras().containsKey("goods_id")) {
			goodsId = intent.getStringExtra("goods_id");
		}
		// Created before the download because initView, which runs from the download callback,
		// loads every image through fb.
		fb = FinalBitmap.create(SchameEditorGoodsDetails.this);
		// false marks the first load, so the whole screen is built instead of refreshing only the
		// store tab.
		getGoodsDetails(false);
	}

	/**
	 * initData has to run first, because initView passes mImageUrl and mImageName to the carousel.
	 */
	private void init_content() {
		initData();
		initView();
	}

	private void initData() {
		mImageUrl = new ArrayList<String>();
		mImageName = new ArrayList<String>();
		// goodsList is non-null here because the caller checks it. For example, three gallery
		// entries give three URLs and three empty names.
		for (int i = 0; i < goodsList.size(); i++) {
			// original_img is a relative path, so the image host prefix is added in front of it.
			mImageUrl.add("http://images.example/" + goodsList.get(i).original_img);
			mImageName.add("");
		}
	}

	private void initView() {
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

		// Without brandInfo the brand name, counts and logo keep their layout defaults.
		if (brand != null) {
			tv_brand_name.setText(StringUtil.parseObject2String(brand.name));
			tv_goods_num.setText(StringUtil.parseObject2String(brand.goods_count));
			tv_stores_num.setText(StringUtil.parseObject2String(brand.store_count));
			fb.display(iv_brand, "http://images.example/" + brand.logo);
		}
		// The first gallery entry becomes the item used by onClick_Collection as goodsId. A goods
		// without gallery pictures is shown and collected as the goods itself.
		selectedGoods = goodsList.size() > 0 ? goodsList.get(0) : goods;
		tv_goods_name.setText(selectedGoods.goods_name);
		String originalPrice = "";
		// salePrice is shown with the currency prefix. If parsing fails, originalPrice stays
		// empty, and that empty value decides the visibility check below.
		if (!price.equals("")) {
			JSONObject priceObj;
			try {
				priceObj = new JSONObject(price);
				String salePrice = StringUtil.parseJson2String(priceObj, "salePrice");
				originalPrice = StringUtil.parseJson2String(priceObj, "originalPrice");
				tv_goods_price.setText(getString(R.string.common_yuan) + salePrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (StringUtil.isEmptyPriceString(originalPrice)) {// 为0
			tv_goods_originalprice.setVisibility(View.GONE);
		} else {// 不为0
			// setFlags replaces the paint flags with strike-through alone, so the old price is
			// drawn crossed out.
			tv_goods_originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_goods_originalprice.setText(getString(R.string.common_yuan) + originalPrice);
		}

		layout_edit_phone = (LinearLayout) findViewById(R.id.layout_edit_phone);
		layout_goods_list = (LinearLayout) findViewById(R.id.layout_goods_list);
		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		layout_show_comment = (LinearLayout) findViewById(R.id.layout_show_comment);
		et_user_phone = (EditText) findViewById(R.id.et_user_phone);
		et_send_comment = (EditText) findViewById(R.id.et_send_comment);
		// The send button is enabled, with the pressed background, only while the field holds
		// non-empty text. It checks the field's current text, not the s argument.
		et_send_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtil.isEmptyString(et_send_comment.getText().toString())) {
					findViewById(R.id.btn_send).setEnabled(true);
					findViewById(R.id.btn_send).setBackgroundResource(R.drawable.ic_add_comment_pressed);
				} else {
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
		// Shows the favorite state loaded from the reply.
		btn_collection.setBackgroundResource(collectionState ? R.drawable.homepage_collection_pressed : R.drawable.homepage_collection_normal);
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		// The listener is registered before the first tab is checked, so that setChecked call
		// reaches onCheckedChanged and builds the store tab.
		rg_select.setOnCheckedChangeListener(this);

		rb_comment = (RadioButton) findViewById(R.id.rb_comment);
		// With a null list the tab keeps its layout label and commentCount stays 0.
		if (commentsList != null) {
			commentCount = commentsList.size();
			rb_comment.setText("评论（" + commentCount + "）");
		}

		// Taobao goods hide the brand sections, show the Taobao list and open the comment area
		// directly through setGoodsInfoView(2) without checking any radio button. goods.is_taobao
		// is compared as text and must be non-null at this point.
		if (goods != null && !goods.is_taobao.equals("0")) {// 不为0的时候为淘宝商品
			findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
			tv_comment_num.setVisibility(View.VISIBLE);
			tv_goods_price.setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_show_taobao).setVisibility(View.VISIBLE);
			findViewById(R.id.brand_layout).setVisibility(View.GONE);// 隐藏品牌
			findViewById(R.id.select_brand_layout).setVisibility(View.GONE);// 隐藏品牌下部分
			showTaobaoGoods();
			setGoodsInfoView(2);
		} else {
			((RadioButton) rg_select.getChildAt(0)).setChecked(true);
		}
		// Runs for Taobao and ordinary goods alike, filling the picture list from goods_brief.
		addGoodsDetails();
	}

	/**
	 * 展示淘宝商品
	 */
	private void showTaobaoGoods() {
		// Rebuilds the container on each call by inflating one row per Taobao goods. A null or
		// empty list leaves the container as it was.
		LinearLayout layout_taobao_goods = (LinearLayout) findViewById(R.id.layout_taobao_goods);
		if (goodsOfTaobaoList != null && goodsOfTaobaoList.size() > 0) {
			layout_taobao_goods.removeAllViews();
			for (int i = 0; i < goodsOfTaobaoList.size(); i++) {
				Goods goods = goodsOfTaobaoList.get(i);
				RelativeLayout goodsView = (RelativeLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.taobao_goods_item,
						null);
				ImageView iv_show_goods = (ImageView) goodsView.findViewById(R.id.iv_show_goods);
				TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
				TextView tv_goods_price = (TextView) goodsView.findViewById(R.id.tv_goods_price);
				Button btn_gotoTaobao = (Button) goodsView.findViewById(R.id.btn_gotoTaobao);
				tv_goods_name.setText(StringUtil.parseObject2String(goods.title));
				tv_goods_price.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(goods.price));
				if (!StringUtil.isEmptyString(goods.pic_url)) {
					// pic_url is used as a complete URL, unlike gallery and brand images, which
					// get the host prefix.
					fb.display(iv_show_goods, StringUtil.parseObject2String(goods.pic_url));
				}
				// Each button gets its own listener that holds that row's open_iid.
				btn_gotoTaobao.setOnClickListener(new GotoTaobaoOnClick(StringUtil.parseObject2String(goods.open_iid)));

				layout_taobao_goods.addView(goodsView);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id is compared with the first four children in order, giving tabs 0 to 3. A
		// cleared group reports -1, which matches none of them.
		if (checkedId == group.getChildAt(0).getId()) {
			setGoodsInfoView(0);
		} else if (checkedId == group.getChildAt(1).getId()) {
			setGoodsInfoView(1);
		} else if (checkedId == group.getChildAt(2).getId()) {
			setGoodsInfoView(2);
		} else if (checkedId == group.getChildAt(3).getId()) {
			setGoodsInfoView(3);
		}
	}

	/**
	 * Shows exactly one content area for the chosen tab. Tabs 0 and 1 share the details container
	 * and empty it, so setGoodsInfoView can append fresh rows without stacking copies.
	 */
	private void changeRadioGroupContentView(int position) {
		switch (position) {
		case 0:
		case 1:
			layout_comment.setVisibility(View.GONE);
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			layout_goods_details.setVisibility(View.VISIBLE);
			layout_goods_details.removeAllViews();
			break;
		// Comments live in their own container, so the details rows are removed and hidden.
		case 2:
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			layout_goods_details.removeAllViews();
			layout_goods_details.setVisibility(View.GONE);
			layout_comment.setVisibility(View.VISIBLE);
			break;
		// layout_no_data is left alone here because showGoods sets it from whether any
		// recommendations exist.
		case 3:
			layout_comment.setVisibility(View.GONE);
			layout_goods_details.removeAllViews();
			layout_goods_details.setVisibility(View.GONE);
			gv_recommend.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}

	}

	private void setGoodsInfoView(int position) {
		// The visibility switch has to come first: each case below appends to containers that this
		// call has just cleared.
		changeRadioGroupContentView(position);
		switch (position) {
		case 0:// 门店地址
			// The first row is a city header. Tapping it opens the city chooser, and the result
			// comes back through onActivityResult.
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.include_show_position, null);
			tv_location = (TextView) rowView.findViewById(R.id.tv_location);
			tv_location_city = (TextView) rowView.findViewById(R.id.tv_location_city);
			// The same city setting is sent with the download request, so the header names the
			// city that the store list belongs to.
			String cityName = StringUtil.parseObject2String(Configuration.getCityName());
			tv_location.setText(cityName);
			// With no stores, the header's own no-stores notice is shown and the city is repeated
			// in it.
			if (storesList == null || storesList.size() == 0) {// 判断门店地址信息时候为空
				rowView.findViewById(R.id.layout_no_stores).setVisibility(View.VISIBLE);
				tv_location_city.setText(cityName);
			}
			rowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchameEditorGoodsDetails.this, ChoiceCityActivity.class);
					startActivityForResult(intent, requestCodeTag);
				}
			});
			layout_goods_details.addView(rowView);
			// Once the header is attached, the activity lookup hides the no-stores notice. Then
			// one row is added per store, in server order.
			if (storesList != null && storesList.size() > 0) {
				findViewById(R.id.layout_no_stores).setVisibility(View.GONE);
				for (int i = 0; i < storesList.size(); i++) {
					final OwnerStores store = storesList.get(i);
					LinearLayout rowView1 = (LinearLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.ownerstores_row, null);
					ImageView iv_show_location = (ImageView) rowView1.findViewById(R.id.iv_show_location);
					TextView tv_ownerstore_name = (TextView) rowView1.findViewById(R.id.tv_ownerstore_name);
					TextView tv_price = (TextView) rowView1.findViewById(R.id.tv_price);
					TextView tv_backcash = (TextView) rowView1.findViewById(R.id.tv_backcash);
					TextView tv_ownerstore_address = (TextView) rowView1.findViewById(R.id.tv_ownerstore_address);
					TextView tv_ownerstore_phone = (TextView) rowView1.findViewById(R.id.tv_ownerstore_phone);
					Button btn_get_backbond = (Button) rowView1.findViewById(R.id.btn_get_backbond);
					// Each button carries its own store's id and cash id, which OnClick records
					// when it is tapped.
					btn_get_backbond.setOnClickListener(new OnClick(store.id, store.cash_id));
					tv_ownerstore_name.setText(StringUtil.parseObject2String(store.name));
					// The address text and the map tap are set only when the address is non-empty.
					if (!StringUtil.parseObject2String(store.addr).equals("")) {
						tv_ownerstore_address.setText(getString(R.string.address) + StringUtil.parseObject2String(store.addr));
						iv_show_location.setOnClickListener(new OnClickLocation(store.addr));
					}
					if (!StringUtil.parseObject2String(store.tel).equals("")) {
						// setFlags replaces the paint flags with underline alone, marking the
						// number as tappable. A row without a phone hides the whole phone line.
						tv_ownerstore_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						tv_ownerstore_phone.setText(StringUtil.parseObject2String(store.tel));
						tv_ownerstore_phone.setOnClickListener(new OnClickMakePhone(store.tel));
					} else {
						rowView1.findViewById(R.id.layout_ownerstore_phone).setVisibility(View.GONE);
					}
					// The store price is written only when the price string counts as non-empty.
					// Otherwise the layout default stays.
					if (!StringUtil.isEmptyPriceString(store.salePrice)) {
						tv_price.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(store.salePrice));
					}
					// A zero cash return makes the amount INVISIBLE, which keeps its space, and
					// the button GONE, which removes it.
					if (!StringUtil.isEmptyPriceString(store.cashReturn)) {// 不为0
						tv_backcash.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(store.cashReturn));
					} else {// 为0的时候不显示
						tv_backcash.setVisibility(View.INVISIBLE);
						btn_get_backbond.setVisibility(View.GONE);
					}
					layout_goods_details.addView(rowView1);
				}
			}
			break;
		case 1:// 商品详情展示
			addGoodsRow();
			break;
		case 2:// 评论模块展示
			layout_goods_details.removeAllViews();
			layout_comment.setVisibility(View.VISIBLE);
			showComments();
			break;
		case 3:// 为您推荐
			showGoods();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter is created on the first visit and reused later with the current list. Without
	 * recommendations, the no-data view is shown instead.
	 */
	private void showGoods() {
		if (goodsOfTaobaoList != null && goodsOfTaobaoList.size() > 0) {
			gv_recommend.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
			if (gridViewAdapter == null) {
				gridViewAdapter = new GridViewAdapter(this, fb, goodsOfTaobaoList);
				gv_recommend.setAdapter(gridViewAdapter);
			} else {
				gridViewAdapter.setGoodsList(goodsOfTaobaoList);
				gridViewAdapter.notifyDataSetChanged();
			}
		} else {
			gv_recommend.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// The request code is ignored. tv_location is null until the store tab has been built, and
		// in that case nothing is refreshed.
		if (resultCode == 100) {// 从选择城市页面返回并且当前为切换城市
			if (tv_location != null) {
				tv_location.setText(StringUtil.parseObject2String(Configuration.getCityName()));
				tv_location_city.setText(StringUtil.parseObject2String(Configuration.getCityName()));
				// Downloads again for the newly chosen city. true makes updateUI rebuild only the
				// store tab.
				getGoodsDetails(true);
			}
		}
	}

	/**
	 * 展示评论
	 */
	private void showComments() {
		// Rebuilds the list from the downloaded comments. A null or empty list leaves the
		// container untouched, including any comments added locally.
		if (commentsList != null && commentsList.size() > 0) {
			layout_show_comment.removeAllViews();
			for (int i = 0; i < commentsList.size(); i++) {
				Comment comment = commentsList.get(i);
				RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.comment_item, null);
				ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
				TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
				TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
				TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
				comment_username.setText(StringUtil.parseObject2String(comment.getNickname()));
				// The raw comment_time goes through parseObject2TimeStr before display.
				tv_comment_time.setText(StringUtil.parseObject2TimeStr(comment.getComment_time()));
				tv_comment_content.setText(comment.getContent());
				if (!StringUtil.isEmptyString(comment.getPhoto())) {
					// The photo is a relative path, so the image host prefix is added. Without a
					// photo the layout's default icon stays.
					fb.display(iv_show_usericon, "http://images.example/" + comment.getPhoto());
				}
				/**
				 * 评论的点击事件
				 */
				iv_show_usericon.setOnClickListener(new CommenterOnClick(StringUtil.parseObject2String(comment.getUser_id())));

				layout_show_comment.addView(commentView);
			}
		}
	}

	private void addGoodsDetails() {
		// goods_brief holds JSON text for a list of picture entries. Each entry's own goods_brief
		// field is used as a complete image URL.
		if (goods != null && !StringUtil.isEmptyString(goods.goods_brief)) {
			try {
				goodsBriefList = JSONHelper.parseCollection(StringUtil.parseSrcObject(goods.goods_brief), List.class, GoodsBrief.class);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.json_error));
			}
			layout_goods_list.removeAllViews();
			if (goodsBriefList != null && goodsBriefList.size() > 0) {
				// The section header becomes visible only when there is at least one entry. Null
				// entries, or entries without a URL, add no row.
				findViewById(R.id.relativelayout_goods_details).setVisibility(View.VISIBLE);
				for (int i = 0; i < goodsBriefList.size(); i++) {
					LinearLayout rowView = (LinearLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.goods_brief_item, null);
					ImageView iv_src = (ImageView) rowView.findViewById(R.id.iv_src);
					if (goodsBriefList.get(i) != null && !StringUtil.isEmptyString(goodsBriefList.get(i).goods_brief)) {
						fb.display(iv_src, goodsBriefList.get(i).goods_brief);
						layout_goods_list.addView(rowView);
					}
				}
			}
		}
	}

	public void onClick_LoadMore(View view) {
	}

	/**
	 * Without a login the user goes to the login screen. Otherwise storeId, goodsId, cashId and
	 * mobile are sent to cash/acquireCashReturn.
	 */
	private void getMyBackBond(final String storeId, final String cashId, final String mobile) {
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("storeId", storeId);
			params.put("goodsId", goodsId);
			params.put("cashId", cashId);
			params.put("mobile", mobile);

			new MyFinalHttp(this, params, "cash/acquireCashReturn") {
				@Override
				public void doSuccess(String result) {
					try {
						// The dialog is dismissed before parsing, so it closes even when the reply
						// is not valid JSON.
						dismissDialog();
						JSONObject obj = new JSONObject(result);
						if (StringUtil.parseJson2Boolean(obj, "success")) {
							// When success comes with code 002057, the ids are kept and the phone
							// panel is opened so the user can resend with a number.
							if (StringUtil.parseJson2String(obj, "code").equals("002057")) {
								currentStoreId = storeId;
								currentCashId = cashId;
								if (!layout_edit_phone.isShown()) {
									layout_edit_phone.setVisibility(View.VISIBLE);
								}

							} else {
								// Any other successful code closes an open panel, and the number
								// typed there is copied into the current user when one exists.
								if (layout_edit_phone.isShown()) {
									if (((MainApp) getApplication()).getCurrentUser() != null) {
										((MainApp) getApplication()).getCurrentUser().mobile = mobile;
									}
									layout_edit_phone.setVisibility(View.GONE);
								}
							}
						}
						// The server message is shown whether or not the request succeeded, as
						// long as it is non-empty.
						if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
							showToast(StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					// An empty failure message falls back to the generic connection-failed text.
					showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
					dismissDialog();
				}

				@Override
				public void doConnectionFail() {
				}
			};
		}
	}

	/**
	 * Adds one row per attribute, in server order, to the container that
	 * changeRadioGroupContentView has just emptied. Attributes with an empty value add no row.
	 */
	private void addGoodsRow() {
		if (goodsAttrList != null && goodsAttrList.size() > 0) {
			for (int i = 0; i < goodsAttrList.size(); i++) {
				LinearLayout rowView = (LinearLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(R.layout.goods_details_row, null);
				TextView tv_row_title = (TextView) rowView.findViewById(R.id.tv_row_title);
				TextView tv_row_value = (TextView) rowView.findViewById(R.id.tv_row_value);
				tv_row_title.setText(StringUtil.parseObject2String(goodsAttrList.get(i).attr_name));
				tv_row_value.setText(StringUtil.parseObject2String(goodsAttrList.get(i).attr_value));
				if (!tv_row_value.getText().toString().equals("")) {
					layout_goods_details.addView(rowView);
				}
			}
		}
	}

	/**
	 * ProgressDialogHandle runs handleData for the download and then updateUI to parse the cached
	 * file and update views, with a progress text from initialContent.
	 */
	private void getGoodsDetails(final boolean isChangeCity) {
		// Reset first, so an offline or failed attempt reports failure instead of reusing an
		// earlier success.
		isSuccess = false;
		new ProgressDialogHandle(this, true, true) {
			@Override
			public void handleData() {
				if (ConnectionManager.getInstance().hasNetwork()) {
					if (downloadFileUtils != null) {
						downloadFileUtils = null;
					}
					// The URL is built from goodsId and the city code and name. The reply is saved
					// as GOODS_FILES_PATH plus goodsId plus ".json", so goodsId "42" is cached as
					// 42.json.
					downloadFileUtils = new DownloadFileUtils(WebServiceConstant.getGoodsDetails(goodsId, StringUtil.parseObject2String(Configuration
							.getCityCode()), StringUtil.parseObject2String(Configuration.getCityName())), AppConstant.GOODS_FILES_PATH, goodsId
							+ ".json", 1, null);
					isSuccess = downloadFileUtils.downloadFileNoCallback();
				} else {
					// Offline, isSuccess stays false, so updateUI takes its failure branch as
					// well.
					showToast(getString(R.string.toast_connection_fail));
				}
			}

			@Override
			public String initialContent() {
				return getString(R.string.common_process_data);
			}

			@Override
			public void updateUI() {
				if (isSuccess) {
					findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
					// Reads back the file that handleData has just written for this goodsId.
					String goodsStr = ReadWriteStyles.ReadTxtFile(AppConstant.GOODS_FILES_PATH + goodsId + ".json");
					try {
						Map mapGoods = JSONHelper.parseObject(goodsStr, HashMap.class);

						price = StringUtil.parseObject2String(StringUtil.parseMap2String(mapGoods, "prices"));
						brand = JSONHelper.parseObject(StringUtil.parseMap2String(mapGoods, "brandInfo"), Brand.class);
						goods = JSONHelper.parseObject(StringUtil.parseMap2String(mapGoods, "goods"), Goods.class);
						// The favorite flag is compared as the text "true", so any other value
						// counts as not favorited.
						collectionState = StringUtil.parseObject2String(StringUtil.parseMap2String(mapGoods, "isMyFavorite")).equals("true");
						goodsList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsGallery"), List.class, Goods.class);
						goodsAttrList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsAttr"), List.class,
								GoodsAttr.class);
						storesList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "ownerStores"), List.class,
								OwnerStores.class);
						commentsList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "comments"), List.class, Comment.class);
						goodsOfTaobaoList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapGoods, "goodsOfTaobao"), List.class,
								Goods.class);

						// On a city change, only the store tab is rebuilt. The other views keep
						// what the first load showed, even though the fields now hold the new
						// reply.
						if (isChangeCity) {
							setGoodsInfoView(0);
						} else {
							// init_content runs only when the reply holds a gallery, even an empty
							// one, and that is where all view fields are looked up. If it is
							// skipped, views such as tv_collection_num stay null, which is why the
							// next two updates check for null.
							if (goodsList != null) {
								init_content();
							}
						}
						// Both counts are refreshed on the first load and on city changes, once
						// the views exist.
						if (tv_collection_num != null) {
							tv_collection_num.setText(StringUtil.parseMap2String(mapGoods, "goodsFavoriteCount"));
						}
						if (tv_comment_num != null) {
							tv_comment_num.setText(StringUtil.parseMap2String(mapGoods, "commentsCount"));
						}
					} catch (JSONException e) {
						showToast(getString(R.string.json_error));
						e.printStackTrace();
					}
				} else {
					showToast(getString(R.string.toast_connection_fail));
				}
			}
		}.show();
	}

	/**
	 * Supplies the carousel with its image loading. Taps on images do nothing.
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView, int position) {
			// A URL that contains "null" is replaced by the list entry one before the position.
			// For example, position 2 loads mImageUrl index 1.
			fb.display(imageView, imageURL.contains("null") ? mImageUrl.get(position - 1) : imageURL);
		}
	};

	/**
	 * 分享
	 * 
	 * @param view
	 */
	public void onClick_Share(View view) {
		// Sends the goods id with type goodsId. On success, the returned content, picture and url
		// go to ShareUtil.shareDesign with a final argument of 1.
		AjaxParams params = new AjaxParams();
		params.put("id", StringUtil.parseObject2String(goodsId));
		params.put("type", "goodsId");

		new MyFinalHttp(this, params, "onlineScheme/shareToSocial") {
			@Override
			public void doSuccess(String result) {
				try {
					// Dismissed before parsing, so the dialog closes even if parsing throws.
					dismissDialog();
					JSONObject obj = new JSONObject(result);
					if (StringUtil.parseJson2Boolean(obj, "success")) {
						ShareUtil.shareDesign(SchameEditorGoodsDetails.this, StringUtil.parseJson2String(obj, "content"),
								StringUtil.parseJson2String(obj, "schemePicture"), StringUtil.parseJson2String(obj, "url"), 1);
					}
				} catch (JSONException e) {
					showToast(getString(R.string.json_error));
					e.printStackTrace();
				}
			}

			@Override
			public void doFailure(Throwable t, int errorNo, String strMsg) {
				showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
				dismissDialog();
			}

			@Override
			public void doConnectionFail() {
			}
		};
	}

	/**
	 * 收藏
	 * 
	 * @param view
	 */
	public void onClick_Collection(View view) {
		// Without a login the user goes to the login screen. Otherwise the opposite of the current
		// state is sent, and the state changes only on success.
		if (!Configuration.getIsLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			AjaxParams params = new AjaxParams();
			// selectedGoods is set in initView, so this needs init_content to have run.
			params.put("goodsId", selectedGoods.id);
			params.put("isFavorite", collectionState ? "false" : "true");

			new MyFinalHttp(this, params, "online/favoritesGoods") {
				@Override
				public void doSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						// The message is shown before success is checked, so failure messages
						// appear too.
						showToast(StringUtil.parseJson2String(obj, "msg"));
						if (StringUtil.parseJson2Boolean(obj, "success")) {// 联网成功
							// The shown count is parsed as an integer and moved by one. For
							// example, "12" becomes "13" when favoriting and "11" when
							// unfavoriting.
							String collection = tv_collection_num.getText().toString().trim();// 展示收藏的商品值
							if (collectionState) {// 如果已收藏
								collectionState = false;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_normal);
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection) - 1));
							} else {
								collectionState = true;
								btn_collection.setBackgroundResource(R.drawable.homepage_collection_pressed);
								tv_collection_num.setText(String.valueOf(Integer.parseInt(collection) + 1));
							}
						}
					} catch (JSONException e) {
						showToast(getString(R.string.json_error));
						e.printStackTrace();
					} finally {
						// finally closes the dialog on both the success and the parse-error paths.
						dismissDialog();
					}
				}

				@Override
				public void doFailure(Throwable t, int errorNo, String strMsg) {
					// Failures show a fixed processing-failed text rather than the server message.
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
	 * 点击评论
	 * 
	 * @param view
	 */
	public void onClick_Comment(View view) {
		// Clearing focus and then asking for it again moves the focus to the comment input.
		et_send_comment.clearFocus();
		et_send_comment.requestFocus();
		// rg_select is null before init_content and not shown while hidden. Only then is the
		// comment tab, child 2, checked, which builds the comment area.
		if (rg_select != null && rg_select.isShown()) {
			((RadioButton) rg_select.getChildAt(2)).setChecked(true);
		}
	}

	public void onClick_sendUserPhone(View view) {
		// An empty number only triggers a toast. Otherwise the request is resent with the ids
		// stored earlier by OnClick or getMyBackBond.
		if (StringUtil.isEmptyString(et_user_phone.getText().toString())) {
			showToast(getString(R.string.toast_input_your_phone));
		} else {
			getMyBackBond(currentStoreId, currentCashId, et_user_phone.getText().toString());
		}
	}

	public void onClick_Cancle(View view) {
		// Hides the phone panel. The stored ids stay for later use.
		if (layout_edit_phone.isShown()) {
			layout_edit_phone.setVisibility(View.GONE);
		}
	}

	@Override
	public void doClick(View view) throws ZumeException {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fb exists once doCreate has run. Both its disk and memory caches are cleared when the
		// screen goes away.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}

	/**
	 *点击显示品牌
	 */
	public void onClick_showBrand(View view) {
		Intent intent = new Intent(this, BrandActivity.class);
		// A missing brand sends empty strings for both extras.
		intent.putExtra("brandId", brand != null ? brand.id : "");
		intent.putExtra("brandName", brand != null ? brand.name : "");
		startActivity(intent);
	}

	/**
	 * Listener for one store row's cash-return button. It records that row's ids and, for a
	 * logged-in user, opens the phone panel filled with the user's mobile.
	 */
	class OnClick implements OnClickListener {
		private String storeId;
		private String cashId;

		public OnClick(String storeId, String cashId) {
			this.storeId = storeId;
			this.cashId = cashId;
		}

		@Override
		public void onClick(View v) {
			// The ids are recorded before the login check, so they are already set when the user
			// returns from logging in. When logged in, getCurrentUser() must be non-null here because
			// it is not checked.
			currentStoreId = storeId;
			currentCashId = cashId;
			if (!Configuration.getIsLogin()) {
				startActivity(new Intent(SchameEditorGoodsDetails.this, LoginActivity.class));
			} else {
				// parseObject2String turns the user's mobile into display text for the input
				// field.
				et_user_phone.setText(StringUtil.parseObject2String(((MainApp) getApplication()).getCurrentUser().mobile));
				if (!layout_edit_phone.isShown()) {
					layout_edit_phone.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 点击进入个人中心
	 */
	class CommenterOnClick implements OnClickListener {
		/**
		 * Commenter id that is passed to IndividualCenterActivity as the userId extra.
		 */
		private String userId;

		public CommenterOnClick(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SchameEditorGoodsDetails.this, IndividualCenterActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}

	}

	/**
	 * 发表评论
	 * 
	 * @param view
	 */
	public void onClick_AddComment(View view) {
		// Layout click entry for posting a comment. All checks and the request are in addComment.
		addComment();
	}

	/**
	 * 添加评论
	 */
	private void addComment() {
		// Checks run in order: login, network, then a non-empty comment. Each failed check ends
		// with a login screen or a toast.
		if (!Configuration.getIsLogin()) {// 未登录
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if (ConnectionManager.getInstance().hasNetwork()) {
				content = et_send_comment.getText().toString();
				if (!StringUtil.isEmpty(content)) {
					showProgressDialog(getString(R.string.add_comment));
					AjaxParams params = new AjaxParams();
					// The request carries the session id, the comment text and this goods id.
					params.put("sessionId", Configuration.getSessionId());
					params.put("content", content);
					params.put("goodsId", StringUtil.parseObject2String(goodsId));

					new MyFinalHttp(this, params, "online/addUserComment") {
						@Override
						public void doSuccess(String result) {
							// Dismissed before parsing, so the dialog closes on every success
							// callback.
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(result);
								// This endpoint reports success under the key result, unlike the
								// other requests here, which read success.
								if (StringUtil.parseJson2Boolean(obj, "result")) {// 联网成功
									MainApp mainApp = (MainApp) getApplication();
									// The new comment is drawn locally from the current user and
									// the sent text instead of being downloaded again.
									et_send_comment.setText("");
									RelativeLayout commentView = (RelativeLayout) LayoutInflater.from(SchameEditorGoodsDetails.this).inflate(
											R.layout.comment_item, null);
									ImageView iv_show_usericon = (ImageView) commentView.findViewById(R.id.iv_show_usericon);
									TextView comment_username = (TextView) commentView.findViewById(R.id.comment_username);
									TextView tv_comment_time = (TextView) commentView.findViewById(R.id.tv_comment_time);
									TextView tv_comment_content = (TextView) commentView.findViewById(R.id.tv_comment_content);
									comment_username.setText(((MainApp) getApplication()).getCurrentUser().nickName);
									// The current date string has its dashes replaced by dots, so
									// YYYY-MM-DD appears as YYYY.MM.DD.
									tv_comment_time.setText(DateUtil.currentDateStr().replaceAll("-", "."));
									tv_comment_content.setText(content);
									if (!StringUtil.isEmptyString(mainApp.getCurrentUser().photo)) {
										fb.display(iv_show_usericon, "http://images.example/" + mainApp.getCurrentUser().photo);
									}
									// Keeps the tab label in step with what is shown. Two comments
									// with one posted here gives a label of 3.
									commentCount++;
									rb_comment.setText("评论（" + commentCount + "）");
									// Index 0 puts the new comment above all comments that were
									// already listed.
									layout_show_comment.addView(commentView, 0);// 添加最顶端位置
								}
								if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
									showToast(StringUtil.parseJson2String(obj, "msg"));
								}
							} catch (JSONException e) {
								showToast(getString(R.string.json_error));
								e.printStackTrace();
							}
						}

						@Override
						public void doFailure(Throwable t, int errorNo, String strMsg) {
							// An empty failure message falls back to the generic connection-failed
							// text.
							showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
							dismissDialog();
						}

						@Override
						public void doConnectionFail() {
						}
					};
				} else {
					showToast(getString(R.string.toast_comment_empty));
				}
			} else {
				showToast(getString(R.string.toast_connection_fail));
			}
		}
	}

	class OnClickMakePhone implements OnClickListener {
		/**
		 * Store phone number, which makePhone receives on tap.
		 */
		private String phoneNum;

		public OnClickMakePhone(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		@Override
		public void onClick(View v) {
			makePhone(phoneNum);
		}
	}

	class OnClickLocation implements OnClickListener {
		/**
		 * Store address text, which showStroreOnMap receives on tap.
		 */
		private String storeAddress;

		public OnClickLocation(String storeAddress) {
			this.storeAddress = storeAddress;
		}

		@Override
		public void onClick(View v) {
			showStroreOnMap(storeAddress);
		}
	}

	class GotoTaobaoOnClick implements OnClickListener {
		/**
		 * Holds the row's open_iid. It shadows the activity's goodsId, which it does not equal.
		 */
		private String goodsId;

		public GotoTaobaoOnClick(String goodsId) {
			this.goodsId = goodsId;
		}

		@Override
		public void onClick(View v) {
			// The open_iid is passed to openTaobaoUrl together with this activity.
			openTaobaoUrl(SchameEditorGoodsDetails.this, goodsId);
		}

	}
}
