/*
 * Shows the top-level goods categories as a list of tappable rows and lets the user start a
 * goods-name search. On creation it binds the views, then posts to the category-and-brand
 * endpoint. The response's categorys array becomes categorysList, each entry's nested JSON is
 * parsed into child categories, and showCategorys inflates one row per entry into
 * layout_show_content. Tapping a row either opens GoodsActivity or hands the list and the tapped
 * index to a second-level fragment through the hosting GoodsMain. The search button opens
 * GoodsActivity with the typed name.
 */
package com.velsalix.icloudzume.application.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.goodsbrand.GoodsActivity;
import com.velsalix.icloudzume.framework.activity.BaseFragment;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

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

/**
 * 大类
 *
 */
public class GoodsCategoryFrag extends BaseFragment implements View.OnClickListener{

	//搜索key
	private EditText et_search_key;
	//显示内容的 view
	private LinearLayout layout_show_content;
	//整个 view
	private View rootView;
	//图片加载工具
	private FinalBitmap fb;
	//大类数据
	private List<Category> categorysList = null;
	//搜索之后的可以显示的大类数据
	private List<Category> searchCategorysList = null;
	//搜索后得到的显示的品类
	private List<Category> resultCategorysList = null;
	//搜索按钮
	private Button btn_search;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.goods_category_layout, container,
				false);
		// A bitmap loader is created for each view, and its caches are cleared in onDestroyView.
		fb = FinalBitmap.create(getActivity());
		// initView must run before initData, so that layout_show_content and the search listener
		// exist before the asynchronous response draws rows.
		initView();

		initData();

		return rootView;
	}

	private void initView() {
		et_search_key = (EditText) rootView.findViewById(R.id.et_search_key);
		layout_show_content = (LinearLayout) rootView
				.findViewById(R.id.layout_show_content);
		btn_search = (Button) rootView.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
	}

	/**
	 * 获取大类数据
	 */
	private void initData() {
		// Without a network no request is sent and only a toast is shown, so the list stays empty.
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			params.put("isAddState", "false");
			params.put("mark", "onlineCategory");
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false, WebServiceConstant.METHOD_GET_ONLINECATEGORYANDBRAND), params, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String result) {
					// The response can arrive after the fragment is detached; the isAdded check
					// keeps getActivity() and getString() from running without a host.
					if (isAdded()) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(result);
							// The same body is read twice: as a JSONObject for the msg field, and
							// as a map whose categorys value is taken as a string and parsed into
							// Category objects.
							Map mapBrand=JSONHelper.parseObject(result,HashMap.class);
							categorysList = JSONHelper.parseCollection(StringUtil.parseMap2String(mapBrand, "categorys"),
									List.class, Category.class);
							// resultCategorysList now refers to the same list object as
							// categorysList. Row clicks index into it, so their positions match
							// the rows drawn from categorysList.
							resultCategorysList = categorysList;
							showCategoryList();
							// A non-empty msg from the server is shown even on success, after the
							// list has been drawn.
							if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
								ToastUtil.showToast(getActivity(), StringUtil.parseJson2String(obj, "msg"));
							}
						} catch (JSONException e1) {
							// The dialog was already dismissed before parsing, so a malformed body
							// only adds this toast.
							ToastUtil.showToast(getActivity(), getString(R.string.json_error));
							e1.printStackTrace();
						}
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (isAdded()) {
						// An empty failure message falls back to the generic connection-failure
						// text.
						ToastUtil.showToast(getActivity(), StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
						dismissDialog();
					}
				}
			});
		}else{
			if (isAdded()) {
				ToastUtil.showToast(getActivity(), getString(R.string.toast_connection_fail));
			}
			
		}
		
	}

	

	/**
	 * Each row gets its own handler. position is the row's index captured when showCategorys built
	 * it, and it must stay valid for resultCategorysList.
	 */
	class OnClick implements View.OnClickListener {
		private int position;

		public OnClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The entry whose name equals the localised common_all string opens the full goods
			// list with its index. Any other entry drills into its subcategories.
			if (StringUtil.parseObject2String(resultCategorysList.get(position)
					.cat_name).equals(getString(R.string.common_all))) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), GoodsActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);

			} else {
				// （跳二级页面）
				// 获取到activity,切换fragement
				GoodsMain goodsMain = (GoodsMain) getActivity();
				// The host activity must be GoodsMain or the cast above throws. The new fragment
				// receives the whole list plus the index and is swapped in through
				// replaceFragment.
				GoodsCategoryTwoFrag fragment = new GoodsCategoryTwoFrag();
				fragment.setPosition(position);
				fragment.setCategorysList(resultCategorysList);
				goodsMain.replaceFragment(fragment);
			}

		}
	}

	/**
	 * 获取搜索的数据
	 */
	private void getSearchData(String goodsName) {
		// Empty input shows a toast instead of opening the search screen; otherwise the text is
		// passed as typed in the goodsName extra.
		if (StringUtil.isEmptyString(goodsName) && isAdded()) {
			ToastUtil.showToast(getActivity(),
					getString(R.string.toast_input_goods_name));
		} else {
			Intent intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("goodsName", goodsName);
			startActivity(intent);
		}
	}

	/**
	 * 根据搜索结果来刷新数据
	 */
	private void refreshList() {
		if (searchCategorysList != null) {
			resultCategorysList = resultCategorysList == null ? new ArrayList<Category>()
					: resultCategorysList;
			resultCategorysList.clear();
			for (int i = 0; i < searchCategorysList.size(); i++) {// 最大数据循环
				Category searchCategory = searchCategorysList.get(i);
				for (Category category : categorysList) {// 对应的循环品类数据
					if (category.cat_id.equals(searchCategory.cat_id)) {// 判断是否有相同(数据唯一id，所以可以定serach结果的数据是否相同)
						resultCategorysList.add(category);// 匹配就添加
						break;// 退出循环
					}
				}
			}
			showCategorys(resultCategorysList);// 添加到界面
		}
	}

	/**
	 * 把数据添加到界面
	 */
	private void showCategoryList() {
		// Null or empty data draws nothing and leaves any earlier rows in place.
		if (categorysList != null && categorysList.size() > 0) {
			for (int i = 0; i < categorysList.size(); i++) {
				// The list field holds the entry's children as a JSON string. It is parsed into
				// the entry's own categorysList, which is set only when at least one child comes
				// back. A parse error is logged, that entry keeps no children, and the loop goes
				// on.
				if (!StringUtil.isEmptyString(categorysList.get(i).list)) {// list参数是子品类的json数据
					try {
						List<Category> list = JSONHelper.parseCollection(categorysList.get(i).list, List.class, Category.class);
						if (list!=null && list.size()>0) {
							categorysList.get(i).categorysList = list;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			showCategorys(categorysList);// 添加到界面
		}
	}

	
	private void showCategorys(List<Category> categorysList) {
		// Old rows are removed first, so repeated calls replace the rows rather than add to them.
		layout_show_content.removeAllViews();
		if (categorysList != null && categorysList.size() > 0) {
			for (int i = 0; i < categorysList.size(); i++) {
				StringBuffer introduce=new StringBuffer();
				Category category = categorysList.get(i);
				RelativeLayout rowView=(RelativeLayout) LayoutInflater.from(
						getActivity()).inflate(R.layout.category_list_item, null);
				TextView tv_name=(TextView) rowView.findViewById(R.id.tv_name);
				TextView tv_introduce=(TextView) rowView.findViewById(R.id.tv_introduce);
				ImageView iv_img=(ImageView) rowView.findViewById(R.id.iv_img);
				
				tv_name.setText(StringUtil
						.parseObject2String(category.cat_name));
				// cat_intro is another JSON array of categories; the names of its first three
				// entries, joined by the Chinese enumeration comma, become the row's subtitle.
				if (!StringUtil.isEmptyString(category.cat_intro)) {
					List<Category> introCategorysList = null;
					try {
						introCategorysList=JSONHelper.parseCollection(category.cat_intro,List.class,Category.class);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed cat_intro shows a toast for each failing row and leaves that
						// row's subtitle blank.
						ToastUtil.showToast(getActivity(), getString(R.string.json_error));
					}
					if (introCategorysList!=null&&introCategorysList.size()>0) {
						// 最多显示前三个子品类名称
						int size=introCategorysList.size();
						if (size>3) {
							size=3;
						}
						for (int j = 0; j < size; j++) {
							introduce.append(introCategorysList.get(j).cat_name).append("、");
						}
						// The trailing separator is cut off: names A, B, C and D give A、B、C、 and
						// then A、B、C.
						String introduceStr=introduce.toString();
						if (!StringUtil.isEmptyString(introduceStr)) {
							tv_introduce.setText(introduceStr.substring(0,introduceStr.length()-1));
						}
					}
				}
				
				// The icon is picked by the category's display name, not by its id.
				setCategoryImg(iv_img,StringUtil
						.parseObject2String(category.cat_name));

				// The loop index i becomes the click position, matching the order of the list
				// being drawn.
				rowView.setOnClickListener(new OnClick(i));
				layout_show_content.addView(rowView);
			}
		}
	}


	/**
	 * 小圆圈上显示图片
	 */
	private void setCategoryImg(ImageView iv_img,String cat_name){
		// Names are matched literally. Any name not listed here, including one with extra spaces,
		// gets the default icon.
		if (cat_name.equals("全部")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_all);
		}else if (cat_name.equals("布艺")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_buyi);
		}else if (cat_name.equals("客厅")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_keting);
		}else if (cat_name.equals("卧室")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_woshi);
		}else if (cat_name.equals("餐厅")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_canting);
		}else if (cat_name.equals("书房")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_shufang);
		}else if (cat_name.equals("玄关")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_xuanguan);
		}else if (cat_name.equals("卫浴")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_weiyu);
		}else if (cat_name.equals("灯具")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_dengju);
		}else if (cat_name.equals("饰品")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_shipin);
		}else if (cat_name.equals("硬装")) {
			iv_img.setBackgroundResource(R.drawable.ic_category_yingzhuang);
		}else{
			iv_img.setBackgroundResource(R.drawable.ic_category0);
		}
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Only the search button is handled; any other id falls through with no action.
			getSearchData(et_search_key.getText().toString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		if (fb!=null) {
			// Both of the loader's caches are cleared before the view hierarchy is torn down.
			fb.clearCache();
			fb.clearMemoryCache();
		}
		super.onDestroyView();
	}

}
