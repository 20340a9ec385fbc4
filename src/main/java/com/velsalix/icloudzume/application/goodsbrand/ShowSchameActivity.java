/*
 * Shows either a brand's matching design schemes passed in by the caller or, when none are passed,
 * the brand's stores in the current city fetched from the server. init reads the intent extras and
 * picks the mode. With "designlist" present it builds one row per scheme; otherwise it switches
 * the header to the city selector and calls getStoresDetails, whose success callback fills
 * storesList and calls showStoresInfo. Rows are inflated by hand into layout_content_list, which
 * each show method empties first. Small listener classes capture each row's scheme, phone number
 * or address. Choosing a city through onClick_gps triggers a fresh store request when the result
 * comes back.
 */
package com.velsalix.icloudzume.application.goodsbrand;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.individualcenter.ChoiceCityActivity;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.CaseDetailsActivity;
import com.velsalix.icloudzume.application.socialcontact.entity.OwnerStores;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.JSONHelper;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSchameActivity extends BaseActivity {

	private String brandId;
	private FinalBitmap fb;

	private LinearLayout layout_content_list;

	/** 搭配方案信息 */
	private List<DesignScheme> designlist = null;
	/** 门店信息 */
	private List<OwnerStores> storesList = null;

	boolean isSuccess = false;

	@Override
	public void doClick(View view) throws ZumeException {
	}

	@Override
	public void doCreate(Bundle bundle) throws ZumeException {
		setContentView(R.layout.show_schame_layout);
		exitExceptionHandler();
		fb = FinalBitmap.create(this);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Each extra is read only if present, so a missing one leaves its field null. A missing
		// brandId is still passed through parseObject2String when the request is built.
		if (intent != null && intent.hasExtra("brandId")) {
			brandId = intent.getStringExtra("brandId");
		}
		if (intent != null && intent.hasExtra("designlist")) {
			// Unchecked cast: the caller must put a Serializable List of DesignScheme under
			// "designlist".
			designlist = (List<DesignScheme>) intent
					.getSerializableExtra("designlist");
		}
		if (intent != null && intent.hasExtra("storeslist")) {
			// A storeslist extra is never rendered directly. showStoresInfo runs only after a
			// store request, and that response replaces this list.
			storesList = (List<OwnerStores>) intent
					.getSerializableExtra("storeslist");
		}
		if (intent != null && intent.hasExtra("brandName")) {
			((TextView) findViewById(R.id.tv_title)).setText(StringUtil
					.parseObject2String(intent.getStringExtra("brandName")));
		}
		layout_content_list = (LinearLayout) findViewById(R.id.layout_content_list);

		// 搭配方案
		if (designlist != null) {
			// The mode depends only on whether designlist is present. An empty list still selects
			// design mode and leaves the content area blank.
			showMatchingDesign();
		} else {
			// Store mode hides the brand title and shows the city header with the configured city
			// name.
			findViewById(R.id.tv_title).setVisibility(View.GONE);
			findViewById(R.id.layout_gps_title).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_gpscity)).setText(StringUtil
					.parseObject2String(Configuration.getCityName()));
			getStoresDetails();
		}
	}

	/** 搭配方案 */
	private void showMatchingDesign() {
		// The container is cleared first so that a repeated call does not append duplicate rows.
		layout_content_list.removeAllViews();
		for (int i = 0; i < designlist.size(); i++) {
			DesignScheme scheme = designlist.get(i);
			// Inflating with a null parent means the layout_ attributes on list_item's root are
			// not applied inside the container.
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.list_item, null);
			TextView tv_userName = (TextView) rowView
					.findViewById(R.id.tv_userName);
			TextView tv_case_name = (TextView) rowView
					.findViewById(R.id.tv_case_name);
			TextView tv_comment_num = (TextView) rowView
					.findViewById(R.id.tv_comment_num);
			TextView tv_collection_num = (TextView) rowView
					.findViewById(R.id.tv_collection_num);
			ImageView img = (ImageView) rowView.findViewById(R.id.img);
			Button btn_collection = (Button) rowView
					.findViewById(R.id.btn_collection);

			tv_userName.setText(scheme.getNickname());
			tv_case_name.setText(scheme.getName());
			tv_comment_num.setText(StringUtil.parseObject2String(scheme
					.getComment_count()));
			tv_collection_num.setText(StringUtil.parseObject2String(scheme
					.getFavorite_count()));
			// Zero shows the not-collected icon, and any other value shows the collected icon.
			if (scheme.getIs_my_favorite() == 0) {
				btn_collection
						.setBackgroundResource(R.drawable.ic_collection_normal);
			} else {
				btn_collection
						.setBackgroundResource(R.drawable.homepage_has_collection);
			}

			// The image URL is a fixed host prefix joined to the scheme's web_picture path.
			fb.display(img, "http://images.example/" + scheme.getWeb_picture());
			rowView.setOnClickListener(new MatchDesignOnClick(scheme));
			layout_content_list.addView(rowView);
		}
	}

	/** 门店信息 */
	private void showStoresInfo() {
		// A null or empty storesList skips the loop and shows the no-stores panel with the
		// configured city.
		layout_content_list.removeAllViews();
		if (storesList != null && storesList.size() > 0) {
			findViewById(R.id.layout_no_stores).setVisibility(View.GONE);

			for (int j = 0; j < storesList.size(); j++) {
				OwnerStores store = storesList.get(j);
				LinearLayout rowView = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.ownerstores_row, null);
				// The price block and the cash-back button are hidden for every store row in this
				// screen.
				rowView.findViewById(R.id.layout_ownerstore_price).setVisibility(
						View.GONE);
				/** 地图小图标 */
				ImageView iv_show_location = (ImageView) rowView
						.findViewById(R.id.iv_show_location);
				TextView tv_ownerstore_name = (TextView) rowView
						.findViewById(R.id.tv_ownerstore_name);
				/** 单品价：*/
				TextView tv_price = (TextView) rowView.findViewById(R.id.tv_price);
				/** 返现 */
				TextView tv_backcash = (TextView) rowView.findViewById(R.id.tv_backcash);
				TextView tv_ownerstore_address = (TextView) rowView
						.findViewById(R.id.tv_ownerstore_address);
				TextView tv_ownerstore_phone = (TextView) rowView
						.findViewById(R.id.tv_ownerstore_phone);
				Button btn_get_backbond = (Button) rowView
						.findViewById(R.id.btn_get_backbond);
				btn_get_backbond.setVisibility(View.GONE);
				tv_ownerstore_name.setText(StringUtil
						.parseObject2String(store.name));

				// The map icon gets a listener only when the address is non-empty. Otherwise
				// tapping it does nothing and the address text keeps its layout default.
				if (!StringUtil.parseObject2String(store.addr).equals("")) {
					tv_ownerstore_address.setText(getString(R.string.address)
							+ StringUtil.parseObject2String(store.addr));
					iv_show_location.setOnClickListener(new OnClickLocation(
							store.addr));
				}
				if (!StringUtil.parseObject2String(store.tel).equals("")) {
					// The underline marks the number as tappable. When there is no number the
					// phone row becomes INVISIBLE, so it still takes up its space.
					tv_ownerstore_phone.getPaint()
							.setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv_ownerstore_phone.setText(store.tel);
					tv_ownerstore_phone.setOnClickListener(new OnClickMakePhone(
							store.tel));
				} else {
					rowView.findViewById(R.id.layout_ownerstore_phone).setVisibility(
							View.INVISIBLE);
				}
				// The price is shown with the currency string prefixed, and only when
				// isEmptyPriceString rejects the value.
				if (!StringUtil.isEmptyPriceString(store.salePrice)) {
					tv_price.setText(getString(R.string.common_yuan) + StringUtil.parseObject2String(store.salePrice));
				}
				if (!StringUtil.isEmptyPriceString(store.cashReturn)) {
					tv_backcash
							.setText(StringUtil.parseObject2String(store.cashReturn));
				} else {
					// With no cash return, both the amount and the button are made INVISIBLE,
					// which keeps the row's layout space.
					tv_backcash.setVisibility(View.INVISIBLE);
					btn_get_backbond.setVisibility(View.INVISIBLE);
				}

				layout_content_list.addView(rowView);
			}

		} else {
			findViewById(R.id.layout_no_stores).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_location_city))
					.setText(Configuration.getCityName());
		}
	}

	private void getDesignShemeDetails(DesignScheme designScheme) {
		Intent intent = new Intent(this, CaseDetailsActivity.class);
		intent.putExtra("designSchemeId", designScheme.design_scheme_id);
		startActivity(intent);
	}

	public void onClick_gps(View view) {
		Intent intent = new Intent(this, ChoiceCityActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 100 is handled, and requestCode is not checked. The city is read back
		// from Configuration, not from data, and then stores are requested again.
		if (resultCode == 100) {
			((TextView) findViewById(R.id.tv_gpscity)).setText(StringUtil
					.parseObject2String(Configuration.getCityName()));
			getStoresDetails();

		}
	}

	/** 获取门店信息 */
	private void getStoresDetails() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			// The request carries the brand id, the "stores" mark and the configured city code and
			// name, each passed through parseObject2String.
			params.put("brandId", StringUtil.parseObject2String(brandId));
			params.put("mark", "stores");
			params.put("cityCode", StringUtil.parseObject2String(Configuration
					.getCityCode()));
			params.put("cityName", StringUtil.parseObject2String(Configuration
					.getCityName()));
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false,
					"online/brandInfo"), params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(result);
								Map mapBrand = JSONHelper.parseObject(result,
										HashMap.class);

								// storesList is replaced as a whole. A null parse result leads
								// showStoresInfo to display the no-stores panel.
								storesList = JSONHelper.parseCollection(
										StringUtil.parseMap2String(mapBrand,
												"stores"), List.class,
										OwnerStores.class);

								showStoresInfo();
								// A non-empty server msg is toasted after the rows are built.
								if (!StringUtil.parseJson2String(obj, "msg")
										.equals("")) {
									showToast(StringUtil.parseJson2String(obj,
											"msg"));
								}

							} catch (JSONException e) {
								// A malformed body shows the generic JSON error. The dialog was
								// already dismissed before parsing.
								showToast(getString(R.string.json_error));
								e.printStackTrace();
							}
						}

						;

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// The server's failure text is preferred, with the connection-failure
							// string as a fallback when strMsg is empty.
							showToast(StringUtil.isEmptyString(strMsg) ? getString(R.string.toast_connection_fail)
									: strMsg);
							dismissDialog();
						}
					});
		} else {
			// Without a network connection no request is sent and the content area is left
			// unchanged.
			showToast(getString(R.string.toast_connection_fail));
		}
	}

	/**
	 * 内部类：跳转到查看设计方案详情
	 */
	class MatchDesignOnClick implements OnClickListener {

		/**
		 * The scheme is captured when the row is built, so each row opens its own case by
		 * design_scheme_id.
		 */
		private DesignScheme design;

		public MatchDesignOnClick(DesignScheme design) {
			this.design = design;
		}

		@Override
		public void onClick(View v) {
			getDesignShemeDetails(design);
		}
	}

	/**
	 * 内部类：打电话
	 */
	class OnClickMakePhone implements OnClickListener {
		/**
		 * The number is captured per row and is only set when the store's tel is non-empty.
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

	/**
	 * 内部类：显示地图
	 */
	class OnClickLocation implements OnClickListener {
		/**
		 * The address is captured per row. A listener exists only for stores with a non-empty
		 * address.
		 */
		private String storeAddress;

		public OnClickLocation(String address) {
			storeAddress = address;
		}

		@Override
		public void onClick(View v) {
			/** 查找地址 */
			showStroreOnMap(storeAddress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both image caches are cleared after super.onDestroy, once no row images remain on
		// screen.
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
		}
		unregisterBoradcastReceiver();
	}
}
