/*
 * An Android screen that lists goods in a paged grid. It loads each page by POST from a web
 * service, passing a goods name, style, color, category, brand, sort mark, page index and page
 * size. Intent extras and the search box set the starting filters. The radio group and the price
 * button choose the sort. A left sliding menu sets color, style and brand, each chosen from a
 * popup; brand names are fetched from the server before their popup opens. Pages pile up in one
 * shared list that backs the grid adapter, and pageIndex tracks the next page to ask for.
 */
package com.velsalix.icloudzume.application.goodsbrand;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.LoadMoreGridView;
import com.slidingmenu.lib.SlidingMenu;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.adapter.GridViewAdapter;
import com.velsalix.icloudzume.application.goods.model.TypeModel;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.SelectPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioButton rb_price;
	private RadioGroup rg_select;
	private LoadMoreGridView gv_goods;
	private View auto_load_view;

	private GridViewAdapter gridViewAdapter;
	/**
	 * Holds every page loaded since the last fresh load and backs the grid adapter; grid item
	 * positions index into it.
	 */
	private List<Goods> goodsAllList=null;//商品总List
	/**
	 * Holds only the page parsed by the latest successful response.
	 */
	private List<Goods> goodsList=null;//商品List
	/**
	 * The entry in markStr is sent as the "mark" parameter: entries 0 and 1 come from the radio
	 * group, and entries 2 and 3 from the price button.
	 */
	private String[] mark = { "comprehensive", "newProducts","priceAsc", "priceDesc"};
	
	private FinalBitmap fb;
	private String goodsName;
	private String styleName;
	private String colorName;
	private String categoryId;
	private String brandId;
	private String markStr;
	/**
	 * Index of the next page to request. It goes back to 0 on each fresh load and goes up by one
	 * after each successful parse, so a first load sends 0 and the next scroll to the bottom sends
	 * 1.
	 */
	private int pageIndex=0;
	private int pageSize=10;
	
	/**
	 * Selects which filter the shared popup click handler writes: 0 is color, 1 is style and 2 is
	 * brand. doClick sets it before any popup opens.
	 */
	private int layoutTag=0;
	
	/*** 侧滑布局变量 ***/
	private SlidingMenu menu;

	private LinearLayout layout_color; // Dialog条目
	private LinearLayout layout_style; // Dialog条目
	private LinearLayout layout_brand; // Dialog条目

	private TextView tv_color; // 颜色内容
	private TextView tv_style; // 款式内容
	private TextView tv_brand; // 品牌内容

	/*** Dialog变量 ***/
	private SelectPopupWindow menuWindow; // 弹出框
	
	/**
	 * Color names; the color popup shows colorList, which is built from this array in the same
	 * order, so a popup position indexes both.
	 */
	private String[] colors=AppConstant.COLORS;
	
	private ArrayList<String> typeList=null;
	private ArrayList<String> colorList=null;
	private ArrayList<String> brandStrList=null;
	/**
	 * Parallel to brandStrList after getOnlineBrand runs, with the added 全部 entry at index 0 in
	 * both lists.
	 */
	private ArrayList<Brand> brandList=null;
	
	/**
	 * Last chosen popup position for color, style and brand, in that order; -1 means nothing has
	 * been chosen, and each value is handed back to the popup so it can highlight the previous
	 * choice.
	 */
	private int selectedPositions[] = { -1, -1, -1 };
	/**
	 * Direction the next repeat press of the price button sorts toward; it is read only when
	 * isPrice is already true.
	 */
	private boolean isPriceDesc=true;//默认降序
	private boolean isPrice=false;//是否按价格排序
	/**
	 * Set when the intent carries a brandName extra; a search outside brand mode drops the brand
	 * and category filters.
	 */
	private boolean isBrand=false;//品牌和商品区别
	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {
		setContentView(R.layout.goods_list_layout);
		exitExceptionHandler();
		
		// The bitmap loader is handed to the grid adapter and has its caches cleared in onDestroy.
		fb=FinalBitmap.create(this);
		initData();
		initView();
	}
	
	private void initData(){
		colorList=new ArrayList<String>();
		for (int i = 0; i < colors.length; i++) {
			colorList.add(colors[i]);
		}
		
		typeList=TypeModel.getAllType();
	}
	
	private void initView(){
		// Default sort mark, which an intent "mark" extra may replace.
		markStr=mark[0];
		Intent intent = getIntent();
		if (intent!=null&&intent.getExtras()!=null) {
			EditText et;
			// Without a brandName extra the screen is in goods mode, and only the search hint
			// changes.
			if (intent.getExtras().containsKey("brandName")) {//品牌
				isBrand=true;
			} else {
				et = (EditText)findViewById(R.id.et_brandnamesearch_key);
				isBrand=false;
				et.setHint("搜索品牌产品...");
			}
			if (intent.getExtras().containsKey("goodsName")){//商品名称
				goodsName=intent.getStringExtra("goodsName");
			}
			if (intent.getExtras().containsKey("brandId")){//品牌ID
				brandId=intent.getStringExtra("brandId");
			}
			if (intent.getExtras().containsKey("mark")) {//类型
				markStr=intent.getStringExtra("mark");
			}
			if (intent.getExtras().containsKey("categoryId")){//款式类型
				categoryId=intent.getStringExtra("categoryId");
			}
			if (intent.getExtras().containsKey("styleName")){//款式名称
				styleName=intent.getStringExtra("styleName");
			}
			if (intent.getExtras().containsKey("colorName")){//颜色名称
				colorName=intent.getStringExtra("colorName");
			}
			// Shows the incoming goods name in the search box; this runs whenever extras are
			// present.
			et = (EditText)findViewById(R.id.et_brandnamesearch_key);
			et.setText(goodsName);
		} else {
			TextView tv = (TextView)findViewById(R.id.tv_title);
			tv.setText("产品");
		}
		
		rb_price=(RadioButton)findViewById(R.id.rb_price);
		rb_price.setOnClickListener(this);
		
		rg_select=(RadioGroup)findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(this);
		
		gv_goods = (LoadMoreGridView)findViewById(R.id.gv_goods);
		auto_load_view=findViewById(R.id.auto_load_view);
		
		// Tapping a goods item with is_taobao other than "0" opens it by its open_iid; otherwise
		// the detail screen opens with its id and the right button hidden.
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Goods goods=goodsAllList.get(position);
				if (!goods.is_taobao.equals("0")) {//淘宝
					openTaobaoUrl(GoodsActivity.this, goods.open_iid);
				} else {
					Intent intent=new Intent(GoodsActivity.this, GoodsDetailsActivity.class);
					intent.putExtra("goods_id", StringUtil.parseObject2String(goods.id));
					intent.putExtra("show_rightbutton", false);
					startActivity(intent);
				}
			}
		});

		// 设置到底部监听
		gv_goods.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Appends the next page; pageIndex is not reset on this path.
				initGoods(true);
			}
		});
		
		// The filter panel slides in from the left over the full screen and holds the color, style
		// and brand rows plus the reset and OK buttons, all routed to doClick.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		View mLeftMenuView = LayoutInflater.from(this).inflate(R.layout.goods_filter_navigation, null);
		tv_color = (TextView) mLeftMenuView.findViewById(R.id.tv_color);
		tv_style = (TextView) mLeftMenuView.findViewById(R.id.tv_style);
		tv_brand = (TextView) mLeftMenuView.findViewById(R.id.tv_brand);

		layout_color = (LinearLayout) mLeftMenuView.findViewById(R.id.layout_color);
		layout_color.setOnClickListener(this);
		layout_style = (LinearLayout) mLeftMenuView.findViewById(R.id.layout_style);
		layout_style.setOnClickListener(this);
		layout_brand = (LinearLayout) mLeftMenuView.findViewById(R.id.layout_brand);
		layout_brand.setOnClickListener(this);
		
		Button btn_reset = (Button) mLeftMenuView.findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);
		Button btn_ok = (Button) mLeftMenuView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		menu.setMenu(mLeftMenuView); 
		
		// If this changes the checked child, it fires onCheckedChanged, which runs a fresh load
		// and sets markStr to mark[0] on that path.
		RadioButton rb=(RadioButton)rg_select.getChildAt(0);
		rb.setChecked(true);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first two children set a sort mark, clear price mode and reload from page 0; the
		// third child does nothing here.
		if (checkedId==group.getChildAt(0).getId()) {
			isPrice=false;
			markStr=mark[0];
			initGoods(false);
		} else if (checkedId==group.getChildAt(1).getId()) {
			isPrice=false;
			markStr=mark[1];
			initGoods(false);
		} else if (checkedId==group.getChildAt(2).getId()) {
		}
	}

	private void showGoods() {
		if (goodsList!=null) {
			// Builds the adapter on the first page. After that it hands over the same accumulated
			// list and notifies the adapter.
			if (gridViewAdapter==null) {
				gridViewAdapter=new GridViewAdapter(this, fb, goodsAllList);
				gv_goods.setAdapter(gridViewAdapter);
			} else {
				gridViewAdapter.setGoodsList(goodsAllList);
				gridViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 搜索
	 * @param view
	 */
	public void onClick_Search(View view){
		EditText et_brandnamesearch_key = (EditText)findViewById(R.id.et_brandnamesearch_key);
		goodsName=et_brandnamesearch_key.getText().toString();
		// In goods mode a typed search drops the brand and category filters, so the name alone
		// drives the query; in brand mode they are kept.
		if (!isBrand) {
			brandId="";
			categoryId="";
		}
		initGoods(false);
	}
	
	/**
	 * 筛选
	 * @param view
	 */
	public void onClick_showFilter(View view){
		menu.toggle();
	}
	
	private void initGoods(final boolean isLoadMore) {
		if (ConnectionManager.getInstance().hasNetwork()) {
			// A fresh load restarts at page 0 behind a progress dialog; a load-more shows the
			// footer view instead.
			if (!isLoadMore) {
				pageIndex=0;
				showProgressDialog("");
			} else {
				if (auto_load_view!=null) {
					showLoadMore(true);
				}
			}
			final AjaxParams params = new AjaxParams();
			params.put("goodsName", StringUtil.parseObject2String(goodsName).trim());
			params.put("styleName", StringUtil.parseObject2String(styleName));
			params.put("colorName", StringUtil.parseObject2String(colorName));
			params.put("categoryId", StringUtil.parseObject2String(categoryId));
			params.put("brandId", StringUtil.parseObject2String(brandId));
			params.put("mark", StringUtil.parseObject2String(markStr));
			params.put("pageIndex", StringUtil.parseObject2String(pageIndex));
			params.put("pageSize", StringUtil.parseObject2String(pageSize));
			
			final FinalHttp fh = new FinalHttp();
			// The callback owns all UI cleanup. It hides the dialog, hides the footer and ends the
			// grid's load-more state on both success and failure, so the grid can request again.
			fh.post(WebServiceConstant.getWebServiceStr(false,"online/queryOfflineGoodsByMark"), params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					dismissDialog();
					showLoadMore(false);
					gv_goods.onLoadMoreComplete();

					try {
						// On a fresh load the old pages are cleared, and the adapter is told at
						// once before the new page is parsed in.
						goodsAllList=goodsAllList==null?new ArrayList<Goods>():goodsAllList;
						if (!isLoadMore) {
							goodsAllList.clear();
							if (gridViewAdapter!=null) {
								gridViewAdapter.notifyDataSetChanged();
							}
						}
						goodsList=goodsList!=null?null:goodsList;
						JSONObject obj = new JSONObject(result);
						Map<?, ?> mapBrand = JSONHelper.parseObject(result, HashMap.class);
						goodsList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapBrand, "goodsList"), List.class,Goods.class);
						
						// A null parse result leaves pageIndex unchanged and adds nothing to the grid.
						if (goodsList!=null) {
							pageIndex++;
							goodsAllList.addAll(goodsList);
							showGoods();
						}
						
						// A non-empty "msg" field in the response is shown as a toast, even when
						// goods were also parsed.
						if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
							showToast(StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						showToast(getString(R.string.json_error));
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Shows the server's message when there is one, otherwise the generic
					// connection-failure text.
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					showLoadMore(false);
					dismissDialog();
					gv_goods.onLoadMoreComplete();
				}
			});
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
		
	}
	
	private void showLoadMore(boolean showMore) {
		if (auto_load_view!=null) {
			auto_load_view.setVisibility(showMore?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * 为弹出窗口实现监听类
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The handler is shared by all three popups, so layoutTag decides which filter and
			// label the chosen position updates.
			menuWindow.setSelectedPostition(position);
			switch (layoutTag) {
			case 0:
				colorName = StringUtil.parseObject2String(colors[position]);
				tv_color.setText(colorName);

				// Picking 全部 clears the filter to an empty string and greys the label; any other
				// pick keeps the value and colors the label orange.
				if (!colorName.equals("全部")) {
					tv_color.setTextColor(getResources().getColor(R.color.color_orange));
				} else {
					colorName = "";
					tv_color.setTextColor(getResources().getColor(R.color.color_light_content_text));

				}

				selectedPositions[0] = position;
				break;
			case 1:
				styleName = StringUtil.parseObject2String(typeList.get(position));
				tv_style.setText(styleName);

				if (!styleName.equals("全部")) {
					tv_style.setTextColor(getResources().getColor(R.color.color_orange));
				} else {
					styleName = "";
					tv_style.setTextColor(getResources().getColor(R.color.color_light_content_text));

				}

				selectedPositions[1] = position;
				break;
			case 2:
				// Position 0 is the 全部 Brand inserted in getOnlineBrand, so positions here line up
				// with the names shown in the popup.
				brandId = StringUtil.parseObject2String(brandList.get(position).id);
				tv_brand.setText(StringUtil.parseObject2String(brandList.get(position).name));

				if (!StringUtil.parseObject2String(brandList.get(position).name).equals("全部")) {
					tv_brand.setTextColor(getResources().getColor(R.color.color_orange));
				} else {
					brandId = "";
					tv_brand.setTextColor(getResources().getColor(R.color.color_light_content_text));
				}

				selectedPositions[2] = position;
				break;
			default:
				break;
			}

			// Only the filter and its label change here; the goods reload waits until btn_ok is
			// pressed.
			menuWindow.dismiss();
		}

	};

	private void showSelectPopupWindow(ArrayList<String> list, int selectedPostition) {
		// A new popup is created each time, holding the current layoutTag and this shared click
		// handler.
		menuWindow = new SelectPopupWindow(GoodsActivity.this, itemsOnClick, list, layoutTag);
		menuWindow.setSelectedPostition(selectedPostition);
		menuWindow.show();
	}
	
	@Override
	public void doClick(View v) throws ZumeException {
		Drawable nav_drawable;
		switch (v.getId()) {
		case R.id.btn_reset:
			btnReSet();
			break;
		// Applies the panel filters by reloading from page 0, then closes the panel.
		case R.id.btn_ok:
			initGoods(false);
			menu.toggle();
			break;
		case R.id.layout_color:
			layoutTag = 0;
			showSelectPopupWindow(colorList, selectedPositions[0]);
			break;
		case R.id.layout_style:
			layoutTag = 1;
			showSelectPopupWindow(typeList, selectedPositions[1]);
			break;
		case R.id.layout_brand:
			layoutTag = 2;
			// The brand popup opens only after the brand list returns from the server.
			getOnlineBrand();
			break;
		// The first press after another sort uses mark[3] and leaves the icon as it is. Later
		// presses alternate: with isPriceDesc true, a press sends mark[2] with the up icon and
		// flips the flag; the next press sends mark[3] with the down icon.
		case R.id.rb_price:
			markStr=mark[3];
			if (isPrice) {
				if (isPriceDesc) {
					markStr=mark[2];
					nav_drawable = getResources().getDrawable(R.drawable.rb_price_up);
				} else {
					markStr=mark[3];
					nav_drawable = getResources().getDrawable(R.drawable.rb_price_down);
				}
				isPriceDesc=!isPriceDesc;
				// A compound drawable needs bounds before it is set, so they are taken from its
				// minimum size.
				nav_drawable.setBounds(0, 0, nav_drawable.getMinimumWidth(), nav_drawable.getMinimumHeight());
				rb_price.setCompoundDrawables(null, null, nav_drawable, null);
			}
			
			isPrice=true;
			initGoods(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears color, style and brand values and relabels them 全部, without loading;
	 * selectedPositions keeps the old indexes.
	 */
	private void btnReSet() {
		colorName = "";
		styleName = "";
		brandId = "";
		
		tv_color.setText("全部");
		tv_style.setText("全部");
		tv_brand.setText("全部");
		tv_color.setTextColor(getResources().getColor(R.color.color_light_content_text));
		tv_style.setTextColor(getResources().getColor(R.color.color_light_content_text));
		tv_brand.setTextColor(getResources().getColor(R.color.color_light_content_text));
	}
	
	private void getOnlineBrand() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			final AjaxParams params = new AjaxParams();
			params.put("isAddState", "false");
			params.put("mark", "onlineBrands");

			final FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false,"online/getOnlineCategoryAndBrand"), params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					dismissDialog();
					// The names list is emptied before parsing, so a bad response leaves it empty
					// rather than holding stale names.
					brandStrList=brandStrList==null?new ArrayList<String>():brandStrList;
					brandStrList.clear();
					
					try {
						JSONObject obj = new JSONObject(result);
						Map<?, ?> mapBrand = JSONHelper.parseObject(result, HashMap.class);
						brandList = (ArrayList<Brand>) JSONHelper.parseCollection(StringUtil.parseMap2String(mapBrand, "brands"), List.class,Brand.class);

						if (brandList!=null){
							// Prepends a 全部 entry so the popup offers a way to clear the brand
							// filter, and both lists shift by one together.
							brandList.add(0, new Brand("全部"));
							for (int i = 0; i < brandList.size(); i++) {
								brandStrList.add(brandList.get(i).name);
							}

							// The popup opens only when the brand list parsed to a non-null value.
							showSelectPopupWindow(brandStrList,selectedPositions[2]);
						}
						
						if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
							showToast(StringUtil.parseJson2String(obj, "msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast(getString(R.string.json_error));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
					dismissDialog();
				}
			});
		} else {
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fb!=null) {
			// Clears both the FinalBitmap disk cache and its memory cache when the screen is
			// destroyed.
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}
	
}
