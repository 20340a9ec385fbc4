/*
 * Shows a two-pane category browser. The left list holds top-level categories, and the right list
 * holds the sub-categories of whichever one is selected. The host must call setCategorysList, and
 * setPosition if needed, before the view is created, because initView builds both adapters from
 * that list straight away. Tapping a left row moves the highlight and swaps the data in the right
 * list. Tapping a right row, or searching by name, opens GoodsActivity with a categoryId or
 * goodsName extra.
 */
package com.velsalix.icloudzume.application.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.goods.adapter.ListMsgViewAdapter;
import com.velsalix.icloudzume.application.goods.adapter.SimpleImageAdapter;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.goodsbrand.GoodsActivity;
import com.velsalix.icloudzume.framework.activity.BaseFragment;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GoodsCategoryTwoFrag extends BaseFragment implements
		View.OnClickListener {

	private View rootView;

	private ListView produce_type_list, produce_list;

	private ListMsgViewAdapter typeAdapter;

	/** 列表 **/
	private SimpleImageAdapter simpleAdapter;

	private Button btn_search;

	private FinalBitmap fb;
	
	/**
	 * Top-level categories handed in by setCategorysList; each entry's own categorysList holds the
	 * sub-categories shown on the right.
	 */
	private ArrayList<Category> categorysList = null;

	/**
	 * Sub-categories of the currently selected top-level row; the right list's click handler uses
	 * it to map a row position to its cat_id.
	 */
	private ArrayList<Category> selectedCategorysList = null;

	/**
	 * Index of the top-level row selected when the view is first built; it must be a valid index
	 * into categorysList.
	 */
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.goods_category_two_layout,
				container, false);
		fb = FinalBitmap.create(getActivity());
		initView();
		return rootView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 初始化
	 */
	private void initView() {

		btn_search = (Button) rootView.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		produce_type_list = (ListView) rootView
				.findViewById(R.id.produce_type_list);
		produce_list = (ListView) rootView.findViewById(R.id.produce_list);

		produce_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves first, then the right list is refilled from the tapped
				// top-level row's children.
				notifyTypeAdapter(position);
				notifySimpleAdapter(position);
			}

		});

		produce_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(), GoodsActivity.class);

				// Before any selection this is null and the intent carries no categoryId;
				// otherwise the tapped row position indexes straight into it.
				if (selectedCategorysList != null) {
					intent.putExtra("categoryId", StringUtil
							.parseObject2String(selectedCategorysList.get(
									position).cat_id));
				}

				startActivity(intent);
			}
		});
		notifyTypeAdapter(position);
		notifySimpleAdapter(position);
	}

	/**
	 * 通知typeAdapter更新
	 */
	private void notifyTypeAdapter(int position) {
		// On the first call the adapter is created with the selection already set and the list
		// scrolled to that row; later calls only move the highlight and redraw.
		if (typeAdapter == null) {
			typeAdapter = new ListMsgViewAdapter(getActivity(), categorysList);
			typeAdapter.setSelectedPosition(position);
			produce_type_list.setAdapter(typeAdapter);
			produce_type_list.setSelection(position);
		} else {
			typeAdapter.setSelectedPosition(position);
			typeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 通知SimpleAdapter更新
	 */
	private void notifySimpleAdapter(int position) {
		simpleAdapter = simpleAdapter == null ? new SimpleImageAdapter(
				getActivity(), fb) : simpleAdapter;

		// The cast requires the sub-category list to be an ArrayList; for example, position 2
		// loads the children of the third top-level category.
		selectedCategorysList = (ArrayList<Category>) categorysList
				.get(position).categorysList;
		simpleAdapter.setCategoryList(selectedCategorysList);
		simpleAdapter.setIsHorizontal(true);
		simpleAdapter.setIsCategoryTwoAdapter(true);
		// setAdapter runs on every call, so a reused simpleAdapter is also attached to a
		// produce_list that was newly inflated after onDestroyView.
		produce_list.setAdapter(simpleAdapter);
		simpleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search: {
			EditText et_search_key = (EditText) rootView
					.findViewById(R.id.et_search_key);
			String goodsName = et_search_key.getText().toString();
			// An empty search box shows a toast and starts no activity.
			if (StringUtil.isEmptyString(goodsName)) {
				ToastUtil.showToast(getActivity(),
						getString(R.string.toast_input_goods_name));
				return;
			}

			Intent intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("goodsName", StringUtil.parseObject2String(goodsName));
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 覆写onDestroyView
	 */
	@Override
	public void onDestroyView() {
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		// the next view's list gets a new adapter
		typeAdapter = null;
		super.onDestroyView();
	}

	public void setCategorysList(List<Category> resultCategorysList) {
		// The cast requires an ArrayList; any other List implementation throws ClassCastException
		// here.
		this.categorysList = (ArrayList<Category>) resultCategorysList;
	}

}
