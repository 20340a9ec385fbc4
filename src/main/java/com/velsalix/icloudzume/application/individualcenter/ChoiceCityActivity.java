/*
 * Lets the user pick a city, either the one the server reports for the current location or one
 * from a list grouped by initial letter. On create, if the stored location city name or code is
 * empty, or the current user has no cached grouped list, it requests the location city, and that
 * success handler then requests the full city list. Otherwise the stored name and the cached list
 * are shown with no request. The parsed list is cached on the current user for later openings.
 * Picking a city stores its code and name in Configuration, sets result code 100 and closes the
 * screen.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.MainApp;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.application.config.WebServiceConstant;
import com.velsalix.icloudzume.application.individualcenter.entity.CityAToZ;
import com.velsalix.icloudzume.application.main.entity.User;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;
import com.velsalix.icloudzume.framework.net.ConnectionManager;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.utility.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCityActivity extends BaseActivity {

	/**
	 * Keys tried in order against the all-cities response; a letter with no array gets no group,
	 * so the groups come out in alphabetical order.
	 */
	private String[] a_zStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Letter groups rendered by showCityContent, taken from the user's cache or rebuilt by
	 * acquireAllCities.
	 */
	private ArrayList<CityAToZ> cityAToZList = new ArrayList<CityAToZ>();

	private LinearLayout layout_show_city;

	@Override
	public void doCreate(Bundle savedInstanceState) throws ZumeException {

		setContentView(R.layout.choise_city_layout);
		exitExceptionHandler();
		initView();
		User user=((MainApp) getApplication()).getCurrentUser();

		// Skipping the network needs all three: the stored location name, the stored location code
		// and the cached list; any one missing starts the two-step fetch.
		if (StringUtil.isEmptyString(Configuration.getGpsCityName()) || StringUtil.isEmptyString(Configuration.getGpsCityCode()) || user.cityAToZList == null) {
			acquireLocationInfo();
		} else {
			((TextView) findViewById(R.id.tv_gps_city)).setText(Configuration.getGpsCityName());
			// The field now refers to the same list object held by the user, so there is no
			// separate copy.
			cityAToZList = user.cityAToZList;
			showCityContent();
		}

	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("选择城市");
		layout_show_city = (LinearLayout) findViewById(R.id.layout_show_city);
	}

	@Override
	public void doClick(View v) throws ZumeException {

	}

	/**
	 * Posts with empty params; on success it stores the returned code and name, shows the name and
	 * then chains acquireAllCities, so the city list is only refreshed after this request's JSON
	 * parses.
	 */
	private void acquireLocationInfo() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant
					.getWebServiceStr(false, "security/acquireLocationInfo"),
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String resultTmpString) {
							// Dismissed before parsing so the dialog closes even when the JSON is
							// malformed.
							dismissDialog();
							try {
								JSONObject obj = new JSONObject(
										resultTmpString);

								Configuration.setGpsCityCode(StringUtil.parseJson2String(obj, "cityCode"));
								Configuration.setGpsCityName(StringUtil.parseJson2String(obj, "cityName"));
								((TextView) findViewById(R.id.tv_gps_city))
										.setText(StringUtil.parseJson2String(
												obj, "cityName"));
								acquireAllCities();

								// A non-empty msg field is toasted in addition to storing the city
								// fields.
								if (!StringUtil.parseJson2String(obj, "msg")
										.equals("")) {
									showToast(StringUtil.parseJson2String(obj,
											"msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.json_error));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dismissDialog();
							// Prefers the server's failure text and falls back to the generic
							// connection-failure string when it is empty.
							showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
						}
					});
		} else {
			// Offline, nothing is requested, so neither the location city nor the list is filled
			// in.
			ToastUtil.showToast(ChoiceCityActivity.this,
					R.string.toast_connection_fail);
		}
	}

	/**
	 * Fetches every city as a JSON object keyed by capital letter, each value an array of strings,
	 * rebuilds cityAToZList from it, caches it on the current user and renders it.
	 */
	private void acquireAllCities() {
		if (ConnectionManager.getInstance().hasNetwork()) {
			showProgressDialog("");
			AjaxParams params = new AjaxParams();
			FinalHttp fh = new FinalHttp();
			fh.post(WebServiceConstant.getWebServiceStr(false,
					"security/acquireAllCities"), params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String resultTmpString) {
							dismissDialog();
							cityAToZList = cityAToZList == null ? new ArrayList<CityAToZ>()
									: cityAToZList;
							// Cleared before parsing, so a JSON error leaves the list empty or
							// holding only the groups already added; the error path neither caches
							// nor renders it.
							cityAToZList.clear();
							try {
								JSONObject obj = new JSONObject(
										resultTmpString);
								for (int i = 0; i < a_zStr.length; i++) {
									// An empty string from parseJson2String is taken to mean the
									// letter is absent from the response.
									if (!StringUtil.parseJson2String(obj,
											a_zStr[i]).equals("")) {
										CityAToZ cityAToZ = new CityAToZ();
										cityAToZ.code = a_zStr[i];
										JSONArray jsonArray = obj
												.getJSONArray(a_zStr[i]);
										// split the array text and strip the enclosing brackets from the first and last entries
										String[] a = jsonArray.toString()
												.split(",");
										// The array text is split on commas, e.g. ["1|A","2|B"]
										// gives ["1|A" and "2|B"]. The first piece loses its
										// leading bracket and the last loses its trailing bracket;
										// a sole piece such as ["1|A"] loses both. Pieces in
										// between are kept as they are. Each entry keeps its
										// quotes, which showCityContent strips.
										for (int j = 0; j < a.length; j++) {
											cityAToZ.cityList = cityAToZ.cityList == null ? new ArrayList<String>()
													: cityAToZ.cityList;
											if (j == 0 && a.length != 1) {
												cityAToZ.cityList.add(a[j]
														.substring(1));
											} else if (j == 0) {
												cityAToZ.cityList
														.add(a[j]
																.substring(
																		1,
																		a[j]
																				.length() - 1));
											} else if (j == a.length - 1) {
												cityAToZ.cityList
														.add(a[j]
																.substring(
																		0,
																		a[j]
																				.length() - 1));
											} else {
												cityAToZ.cityList.add(a[j]);
											}
										}
										cityAToZList.add(cityAToZ);
									}
								}

								if (cityAToZList != null) {
									MainApp mainApp=((MainApp) getApplication());
									// Caching on the current user is what lets doCreate skip both
									// requests the next time this screen opens.
									mainApp.getCurrentUser().cityAToZList=cityAToZList;
									showCityContent();
								}
								if (!StringUtil.parseJson2String(obj, "msg")
										.equals("")) {
									showToast(StringUtil.parseJson2String(obj,
											"msg"));
								}

							} catch (JSONException e) {
								showToast(getString(R.string.json_error));
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showToast(StringUtil.isEmptyString(strMsg)?getString(R.string.toast_connection_fail):strMsg);
							dismissDialog();
						}
					});
		} else {
			ToastUtil.showToast(ChoiceCityActivity.this,
					R.string.toast_connection_fail);
		}
	}

	/**
	 * Inflates one group view per letter, holding one row per city. Rows for empty entries are
	 * still added, but they get no text and no click handler.
	 */
	private void showCityContent() {

		if (cityAToZList == null || cityAToZList.size() <= 0) {
			return;
		}
		// Clearing first stops a second render from stacking duplicate groups under the old ones.
		layout_show_city.removeAllViews();
		for (int i = 0; i < cityAToZList.size(); i++) {
			LinearLayout letterGroupView = (LinearLayout) LayoutInflater.from(
					ChoiceCityActivity.this).inflate(R.layout.a_z_city_item,
					null);
			TextView tv_show_code = (TextView) letterGroupView
					.findViewById(R.id.tv_show_code);
			LinearLayout layout_show_city_content = (LinearLayout) letterGroupView
					.findViewById(R.id.layout_show_city_content);
			tv_show_code.setText(StringUtil.parseObject2String(cityAToZList
					.get(i).code));
			ArrayList<String> cityList = cityAToZList.get(i).cityList;
			if (cityList != null) {
				for (int j = 0; j < cityList.size(); j++) {
					LinearLayout a_z_city_row = (LinearLayout) LayoutInflater
							.from(ChoiceCityActivity.this).inflate(
									R.layout.a_z_city_row, null);

					if (!StringUtil.isEmptyString(cityList.get(j))) {
						// entries look like "code|name" wrapped in quotes
						String[] city = cityList.get(j).split("\\|");
						// An entry such as "12|Name" splits on the pipe into "12 and Name". The
						// first piece drops its leading quote and the second drops its trailing
						// quote, giving code 12 and name Name.
						String cityCode = city[0].substring(1);
						String cityName = city[1].substring(0, city[1]
								.length() - 1);

						((TextView) a_z_city_row
								.findViewById(R.id.tv_city_name))
								.setText(cityName);

						a_z_city_row.setOnClickListener(new OnClick(cityName,
								cityCode));
					}
					layout_show_city_content.addView(a_z_city_row);
				}
			}
			layout_show_city.addView(letterGroupView);
		}
	}

	/**
	 * Row listener holding the row's own code and name, so each row selects its city.
	 */
	class OnClick implements View.OnClickListener {

		private String cityName;
		private String cityCode;

		public OnClick(String cityName, String cityCode) {
			this.cityName = cityName;
			this.cityCode = cityCode;
		}

		@Override
		public void onClick(View v) {
			setChoiseCity(cityCode, cityName);
		}
	}

	/**
	 * Public handler taking a View; it selects the stored location city instead of a listed one,
	 * with parseObject2String applied to both stored values.
	 */
	public void onClick_gpsCity(View v) {
		setChoiseCity(StringUtil.parseObject2String(Configuration
				.getGpsCityCode()), StringUtil.parseObject2String(Configuration.getGpsCityName()));
	}

	/**
	 * The chosen values travel through Configuration, not the Intent; result code 100 with an
	 * empty Intent only signals the caller that a choice was made.
	 */
	private void setChoiseCity(String cityCode, String cityName) {
		Configuration.setCityCode(cityCode);
		Configuration.setCityName(cityName);
		setResult(100, new Intent());
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}
}
