/*
 * Builds the hot-items screen: a staggered grid of new goods, topped by a header that holds a grid
 * of hot brands and a grid of hot categories. onCreateView wires the views in initView, then
 * initData posts to online/queryHotInfo. The callback fills three lists and pushes them to
 * adapters that are created on first use. The brand and category lists each get a trailing "more"
 * entry, and tapping it swaps in ShowAllBrandFrag or GoodsCategoryFrag through the hosting
 * GoodsMain. Tapping a goods cell opens either a Taobao link or GoodsDetailsActivity.
 */
package com.velsalix.icloudzume.application.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goods.adapter.GridViewAdapter;
import com.velsalix.icloudzume.application.goods.adapter.SimpleImageAdapter;
import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.application.goodsbrand.BrandActivity;
import com.velsalix.icloudzume.application.goodsbrand.GoodsActivity;
import com.velsalix.icloudzume.application.goodsbrand.ShowAllBrandFrag;
import com.velsalix.icloudzume.application.socialcontact.GoodsDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.activity.BaseFragment;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;
import com.velsalix.icloudzume.framework.widget.ScrollGridView;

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

public class GoodsMainFrag extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private ScrollGridView gv_hotbrand, gv_hotStype;

    private StaggeredGridView gv_newGoods;

    private View rootView;

    /**
     * Both share fb; notifyAdapter creates each one lazily and afterwards only refreshes it, until
     * onDestroyView drops them.
     */
    private SimpleImageAdapter hotBrandAdapter, hotCategoryAdapter;

    private GridViewAdapter goodsAdapter;

    /**
     * 定义变量
     **/
    private ArrayList<Brand> brandList = null;

    /**
     * Hot categories from the server plus a trailing "more" entry; null until the first successful
     * response and again after onDestroyView.
     */
    private ArrayList<Category> categoryList = null;

    /**
     * Unlike the brand and category lists, this one survives onDestroyView, so the adapter of a
     * recreated view starts from the last goods loaded.
     */
    private ArrayList<Goods> goodsList = null;

    private FinalBitmap fb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goods_main_layout, container,
                false);
        fb = FinalBitmap.create(getActivity());
        // initView must run before initData so the grids and the goods adapter exist when the
        // response arrives.
        initView();
        initData();
        return rootView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Inflated without a parent; it is attached only through addHeaderView below.
        View header = getActivity().getLayoutInflater().inflate(
                R.layout.goods_main_header, null);

        gv_newGoods = (StaggeredGridView) rootView
                .findViewById(R.id.gv_newGoods);

        gv_hotbrand = (ScrollGridView) header.findViewById(R.id.gv_hotbrand);
        gv_hotbrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last cell is the "more" entry appended in initData. For example, 3 brands
                // from the server give size 4, so position 3 opens ShowAllBrandFrag and positions
                // 0 to 2 open BrandActivity.
                if ((position + 1) != brandList.size()) {
                    Intent intent = new Intent();
                    Brand brand = brandList.get(position);
                    intent.setClass(getActivity(), BrandActivity.class);
                    intent.putExtra("brandId", brand != null ? brand.id : "");
                    intent.putExtra("brandName",
                            brand != null ? brand.name : "");
                    startActivity(intent);
                } else {
                    ShowAllBrandFrag allBrand = new ShowAllBrandFrag();
                    // The cast requires GoodsMain as the host activity.
                    GoodsMain main = (GoodsMain) getActivity();
                    main.replaceFragment(allBrand);
                }
            }
        });

        gv_hotStype = (ScrollGridView) header.findViewById(R.id.gv_hotStype);

        gv_hotStype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same rule as the brand grid: the final position is the "more category" entry and
                // opens GoodsCategoryFrag.
                if ((position + 1) != categoryList.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsActivity.class);
                    intent.putExtra("categoryId",
                            categoryList.get(position).cat_id);
                    startActivity(intent);
                } else {
                    GoodsCategoryFrag goodsCategory = new GoodsCategoryFrag();
                    GoodsMain goodsMain = (GoodsMain) getActivity();
                    goodsMain.replaceFragment(goodsCategory);
                }
            }
        });

        // The header becomes position 0 of gv_newGoods, which onItemClick offsets for.
        gv_newGoods.addHeaderView(header);

        // On first creation goodsList is still null; the callback later refreshes this same
        // adapter through goodsNotifyAdapter.
        goodsNotifyAdapter();
        gv_newGoods.setOnItemClickListener(this);

    }

    /**
     * 获取数据
     */
    private void initData() {
        // Without a network only a toast is shown; no request or dialog is started.
        if (ConnectionManager.getInstance().hasNetwork()) {
            showProgressDialog("");

            AjaxParams params = new AjaxParams();

            FinalHttp fh = new FinalHttp();
            fh.post(WebServiceConstant.getWebServiceStr(false,
                            "online/queryHotInfo"), params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // The response can arrive after the fragment is detached, so getString
                            // and getActivity are used only while it is still added.
                            if (isAdded()) {

                                dismissDialog();

                                try {
                                    // Parsed first so that a malformed body goes straight to the
                                    // JSONException handler, and so msg can be read afterwards.
                                    JSONObject obj = new JSONObject(result);

                                    // Each section is re-serialised from the map by key and parsed
                                    // into a typed list; the casts require the parser to return
                                    // ArrayList instances.
                                    Map mapBrand = JSONHelper.parseObject(result,
                                            HashMap.class);
                                    // 热门
                                    categoryList = (ArrayList<Category>) JSONHelper
                                            .parseCollection(StringUtil
                                                            .parseMap2String(mapBrand,
                                                                    "hotCategory"), List.class,
                                                    Category.class);
                                    // 热门品牌
                                    brandList = (ArrayList<Brand>) JSONHelper.parseCollection(StringUtil
                                            .parseMap2String(mapBrand, "hotBrand"), List.class, Brand.class);
                                    //商品
                                    goodsList = (ArrayList<Goods>)JSONHelper.parseCollection(StringUtil
                                            .parseMap2String(mapBrand,
                                                    "goods"),List.class,Goods.class);

                                    // The "more" entry is appended only to a non-empty list, and
                                    // only then is that grid refreshed, so an empty or missing
                                    // section leaves its grid as it was.
                                    if (categoryList != null && categoryList.size() > 0) {
                                        categoryList.add(new Category(
                                                getString(R.string
                                                        .common_more_category)));
                                        notifyAdapter(false);
                                    }
                                    if (brandList != null && brandList.size() > 0) {
                                        brandList.add(new Brand(getString(R.string.common_more)));
                                        notifyAdapter(true);
                                    }
                                    if(goodsList!=null&&goodsList.size()>0){
                                        goodsNotifyAdapter();
                                    }

                                    // A non-empty msg is shown whether or not any list was filled.
                                    if (!StringUtil.parseJson2String(obj, "msg")
                                            .equals("")) {
                                        ToastUtil.showToast(
                                                getActivity(),
                                                StringUtil.parseJson2String(obj,
                                                        "msg"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (isAdded()) {
                                        ToastUtil.showToast(
                                                getActivity(),
                                                getString(R.string.json_error));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (isAdded()) {
                                // Falls back to the generic connection message when the library
                                // supplies no text.
                                ToastUtil.showToast(getActivity(), StringUtil
                                        .isEmptyString(strMsg) ? getString(R.string.toast_connection_fail)
                                        : strMsg);
                                dismissDialog();
                            }
                        }
                    });
        } else {
            if (isAdded()) {
                ToastUtil.showToast(getActivity(),
                        getString(R.string.toast_connection_fail));
            }
        }
    }

    /**
     * 通知adapter更新
     */
    private void goodsNotifyAdapter() {
        // The first call creates and attaches the adapter; later calls hand it the current
        // goodsList and redraw.
        if (goodsAdapter == null) {
            goodsAdapter = new GridViewAdapter(getActivity(), fb,
                    goodsList);
            goodsAdapter.setStaggeredGrid(true);
            gv_newGoods.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.setGoodsList(goodsList);
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知adapter更新
     */
    private void notifyAdapter(boolean isBrand) {
        // isBrand picks which header grid to update; each adapter is created and attached once,
        // then only given the new list and redrawn.
        if (isBrand) {
            if (hotBrandAdapter == null) {
                hotBrandAdapter = new SimpleImageAdapter(getActivity(), fb);
                hotBrandAdapter.setBrandList(brandList);
                gv_hotbrand.setAdapter(hotBrandAdapter);
            } else {
                hotBrandAdapter.setBrandList(brandList);
                hotBrandAdapter.notifyDataSetChanged();
            }
        } else {
            if (hotCategoryAdapter == null) {
                hotCategoryAdapter = new SimpleImageAdapter(getActivity(), fb);
                hotCategoryAdapter.setCategoryList(categoryList);
                gv_hotStype.setAdapter(hotCategoryAdapter);
            } else {
                hotCategoryAdapter.setCategoryList(categoryList);
                hotCategoryAdapter.notifyDataSetChanged();
            }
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
        // Brand and category lists are cleared with the view, so a recreated header shows them
        // again only after the next response to initData.
        brandList = null;
        categoryList = null;
        // the next view's grids get new adapters
        goodsAdapter = null;
        hotBrandAdapter = null;
        hotCategoryAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GoodsMain main = (GoodsMain) getActivity();

        // position 0 is the header view
        if(position >0){
            // Positions after the header are shifted by one, so position 1 is goodsList index 0.
            Goods goods = goodsList.get(position-1);
            // Any is_taobao value other than "0" opens the Taobao link through the host GoodsMain;
            // "0" opens the in-app details screen with the goods id and no right button.
            if (!goods.is_taobao.equals("0")) {
                main.openTaobaoUrl(getActivity(),goods.open_iid);
            } else {
                Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                intent.putExtra("goods_id", StringUtil.parseObject2String(goods.id));
                intent.putExtra("show_rightbutton", false);
                startActivity(intent);
            }
        }
    }
}
