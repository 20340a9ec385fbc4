/*
 * Shows the list of online brands loaded from the server, and opens the brand screen for the row
 * the user taps. onCreateView inflates the layout and creates the image loader. initView wires the
 * row click handler and then starts initData, which posts the request. The success callback parses
 * the "brands" array into brandList, and notifyAdapter binds that list to the ListView. brandList
 * is shared by the network callback and the click handler, and the adapter field is reset in
 * onDestroyView so that a recreated view gets its own adapter.
 */
package com.velsalix.icloudzume.application.goodsbrand;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.goodsbrand.adapter.BrandAdapter;
import com.velsalix.icloudzume.application.socialcontact.entity.Brand;
import com.velsalix.icloudzume.framework.activity.BaseFragment;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAllBrandFrag extends BaseFragment {

	private ListView lv_show_list;
	private BrandAdapter adapter;
	private FinalBitmap fb;
	private View rootView;
	private List<Brand> brandList = null;

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.brand_all_layout, container, false);
		// fb must exist before any response arrives, because notifyAdapter hands it to a new
		// BrandAdapter.
		fb = FinalBitmap.create(getActivity());
		initView();

		return rootView;
	}

	private void initView() {
		lv_show_list = (ListView) rootView.findViewById(R.id.lv_show_list);
		lv_show_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes brandList directly. The ListView only gets an adapter after
				// brandList has been assigned, so a clickable row always has a matching list
				// entry.
				Brand brand = brandList.get(position);
				
				Intent intent = new Intent(getActivity(),BrandActivity.class);
				//不为空才传值
				intent.putExtra("brandId", brand != null ? brand.id : "");
				// A null entry still starts BrandActivity, with empty-string extras instead of
				// skipping the launch.
				intent.putExtra("brandName", brand != null ? brand.name : "");
				startActivity(intent);
				
			}
		});
		initData();
	}
	
	private void initData(){
        if(ConnectionManager.getInstance().hasNetwork()){
                showProgressDialog("");
                AjaxParams params = new AjaxParams();
                // isAddState is sent as false, and mark selects the online brand list on the
                // shared category-and-brand endpoint.
                params.put("isAddState", "false");
                //在线品牌列表
        		params.put("mark", "onlineBrands");
                FinalHttp fh=new FinalHttp();
	        		fh.post(WebServiceConstant.getWebServiceStr(false,
	        						"online/getOnlineCategoryAndBrand"), params, new AjaxCallBack<String>(){
                                @Override
                                public void onSuccess(String result) {
                                        // The response can arrive after the fragment has been
                                        // detached. Returning early avoids calling getActivity()
                                        // or getString() without a host.
                                        if (!isAdded()) {
                                                return;
                                        }
                                        dismissDialog();
                                	
                                        try {
											JSONObject obj = new JSONObject(result);
										    // The body is parsed twice: as a JSONObject to read
										    // "msg", and as a map whose "brands" value is turned
										    // back into a string and parsed into Brand objects.
										    Map mapBrand = JSONHelper.parseObject(result, HashMap.class);
                                            
                                            //解析品牌列表
                                            List<Brand> list = JSONHelper.parseCollection(StringUtil.parseMap2String(mapBrand, "brands"), List.class,
                                            		Brand.class);
                                        
                                            // A null parse result keeps the previous brandList and
                                            // adapter. An empty list still replaces them and
                                            // clears the rows.
                                            if (null != list) {
                                            	brandList = list;
                                            	notifyAdapter();
											}
                                            
										     // A non-empty server msg is toasted even when the
										     // brand list loaded successfully.
										     if (!StringUtil.parseJson2String(obj, "msg").equals("")) {
														ToastUtil.showToast(getActivity(),
																StringUtil.parseJson2String(obj, "msg"));
													}
								        
										} catch (JSONException e1) {
											e1.printStackTrace();
											// A malformed body shows the generic JSON error toast.
											// The progress dialog has already been dismissed
											// above.
											ToastUtil.showToast(getActivity(), getString(R.string.json_error));
										}
                                        
                                };
                               
                                @Override
                				public void onFailure(Throwable t, int errorNo,
                						String strMsg) {
                					super.onFailure(t, errorNo, strMsg);
                					if (!isAdded()) {
                						return;
                					}
                					// The server's failure message is preferred, and the generic
                					// connection-failure text is used only when strMsg is empty.
                					ToastUtil.showToast(
                							getActivity(),
                							StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail) : strMsg);
                					dismissDialog();
                				}
                        });
        } else {
                // Without a network connection no request is sent and the list stays empty.
                ToastUtil.showToast(getActivity(), getString(R.string.toast_connection_fail));
        }
}
	
	private void notifyAdapter(){       
        // The adapter is created once per view, on the first data. Later loads swap its list and
        // notify instead of replacing the adapter.
        if (adapter == null) {
        	adapter = new BrandAdapter(getActivity(), fb);
        	adapter.setBrandList(brandList);
        	lv_show_list.setAdapter(adapter);
        } else {
        	adapter.setBrandList(brandList); 
        	adapter.notifyDataSetChanged();
        }


   }
	
	
	public void onDestroyView() {
		// Clearing both of fb's caches releases the bitmaps held for the destroyed list.
		// onCreateView creates a new loader for the next view.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		// the next view's list gets a new adapter
		adapter = null;

		super.onDestroyView();
	}

}
