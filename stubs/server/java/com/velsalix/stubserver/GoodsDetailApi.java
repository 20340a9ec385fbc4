// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A goods' details (its prices, brand, pictures, attributes, the brand's stores in the viewer's
 * city, comments, Taobao offers and counts), favouring it, commenting on it, and claiming a
 * store's cash return for it (a row of cash_returns).
 */
final class GoodsDetailApi {
	/** AppConstant.NO_SET_MOBILE: the claim needs a mobile number. */
	static final String NO_SET_MOBILE = "002057";

	/** How many months a claimed cash return can be used. */
	static final int CASH_RETURN_MONTHS = 6;

	private GoodsDetailApi() {
	}

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("online/queryGoodsDetailByGoodsId", r -> {
			String id = r.param("goodsId");
			JSONObject row = store.find("goods", "id", id);
			if (row == null) {
				return StubServer.fail("商品不存在");
			}
			JSONObject prices = row.optJSONObject("prices");
			if (prices == null) {
				prices = new JSONObject();
			}
			String brandId = row.optString("brand_id");
			JSONObject brand = store.find("brands", "id", brandId);
			JSONObject brandInfo = brand == null ? new JSONObject() : new JSONObject(brand.toString())
					.put("goods_count", String.valueOf(store.where("goods", "brand_id", brandId).size()))
					.put("store_count", String.valueOf(store.where("stores", "brand_id", brandId).size()));
			JSONArray gallery = new JSONArray();
			gallery.put(picture(row, row.optString("original_img")));
			JSONArray angles = row.optJSONArray("gallery");
			for (int i = 0; angles != null && i < angles.length(); i++) {
				gallery.put(picture(row, angles.getJSONObject(i).optString("design_thumb")));
			}
			String cityCode = cityCode(store, r.param("cityCode"), r.param("cityName"));
			JSONArray ownerStores = new JSONArray();
			for (JSONObject s : store.where("stores", "brand_id", brandId)) {
				if (s.optString("city_code").equals(cityCode)) {
					ownerStores.put(new JSONObject().put("id", s.getString("id")).put("cash_id", s.optString("cash_id"))
							.put("name", s.optString("name")).put("addr", s.optString("addr")).put("tel", s.optString("tel"))
							.put("salePrice", prices.optString("salePrice"))
							.put("cashReturn", amount(prices.optString("cashReturn"))));
				}
			}
			JSONArray taobao = new JSONArray();
			for (JSONObject g : store.table("goods")) {
				if (!g.optString("is_taobao").equals("0")
						&& g.optString("style_name").equals(row.optString("style_name"))) {
					taobao.put(GoodsApi.listed(store, g));
				}
			}
			JSONObject viewer = r.user();
			return StubServer.ok().put("prices", prices).put("brandInfo", brandInfo)
					.put("goods", Shapes.goods(store, row))
					.put("isMyFavorite", String.valueOf(Shapes.isFavorite(store, viewer, "goods", id)))
					.put("goodsGallery", gallery).put("goodsAttr", row.optJSONArray("attrs") == null ? new JSONArray()
							: row.getJSONArray("attrs"))
					.put("ownerStores", ownerStores).put("comments", Shapes.comments(store, "goods", id))
					.put("goodsOfTaobao", taobao)
					.put("goodsFavoriteCount", String.valueOf(Shapes.count(store, "favorites", "goods", id)))
					.put("commentsCount", String.valueOf(Shapes.count(store, "comments", "goods", id)));
		});
		server.on("online/favoritesGoods", r -> {
			JSONObject user = r.requireUser();
			String id = r.param("goodsId");
			if (store.find("goods", "id", id) == null) {
				return StubServer.fail("商品不存在");
			}
			return SocialApi.setFavorite(store, user, "goods", id, r.param("isFavorite").equals("true"));
		});
		// This method answers under "result" rather than "success".
		server.on("online/addUserComment", r -> {
			JSONObject user = r.requireUser();
			String id = r.param("goodsId");
			if (store.find("goods", "id", id) == null) {
				return new JSONObject().put("result", false).put("msg", "商品不存在");
			}
			if (r.param("content").trim().isEmpty()) {
				return new JSONObject().put("result", false).put("msg", "评论内容不能为空");
			}
			SocialApi.addComment(store, user, "goods", id, r.param("content"));
			return new JSONObject().put("result", true).put("msg", "评论成功");
		});
		server.on("cash/acquireCashReturn", r -> {
			JSONObject user = r.requireUser();
			String userId = user.getString("user_id");
			JSONObject goods = store.find("goods", "id", r.param("goodsId"));
			JSONObject shop = store.find("stores", "id", r.param("storeId"));
			if (goods == null || shop == null || !shop.optString("brand_id").equals(goods.optString("brand_id"))
					|| !shop.optString("cash_id").equals(r.param("cashId"))) {
				return StubServer.fail("该门店没有这件商品的返现");
			}
			JSONObject prices = goods.optJSONObject("prices");
			String amount = amount(prices == null ? "" : prices.optString("cashReturn"));
			if (amount.equals("0")) {
				return StubServer.fail("该商品没有返现");
			}
			String mobile = r.param("mobile").trim().isEmpty() ? user.optString("mobile") : r.param("mobile").trim();
			if (mobile.isEmpty()) {
				return StubServer.ok().put("code", NO_SET_MOBILE).put("msg", "请先填写手机号码");
			}
			for (JSONObject c : store.where("cash_returns", "user_id", userId)) {
				if (c.optString("goods_id").equals(goods.getString("id")) && c.optString("store_id").equals(shop.getString("id"))
						&& !c.optBoolean("used")) {
					return StubServer.fail("您已领取过这家门店的返现");
				}
			}
			Calendar day = Calendar.getInstance();
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			String start = date.format(day.getTime());
			String code = "ZM" + new SimpleDateFormat("yyyyMM").format(day.getTime())
					+ Store.newId().substring(0, 4).toUpperCase();
			day.add(Calendar.MONTH, CASH_RETURN_MONTHS);
			store.insert("cash_returns", new JSONObject().put("cash_return_id", Store.newId()).put("user_id", userId)
					.put("goods_id", goods.getString("id")).put("store_id", shop.getString("id")).put("amount", amount)
					.put("cash_code", code).put("start_time", start).put("end_time", date.format(day.getTime()))
					.put("used", false).put("return_status", "").put("mobile", mobile));
			return StubServer.ok().put("code", "").put("msg", "领取成功，返现码 " + code);
		});
	}

	/** One picture of a goods' gallery, carrying the goods' id and name as the screen reads them. */
	private static JSONObject picture(JSONObject goods, String path) throws Exception {
		return new JSONObject().put("id", goods.getString("id")).put("goods_name", goods.optString("goods_name"))
				.put("original_img", path);
	}

	/** The city of the request: its code, else the code of the city named. */
	private static String cityCode(Store store, String code, String name) {
		if (!code.isEmpty() || name.isEmpty()) {
			return code;
		}
		JSONObject city = store.find("cities", "name", name);
		return city == null ? "" : city.optString("code");
	}

	/** A money amount as the app reads one: "0" when there is none, so no claim button shows. */
	private static String amount(String value) {
		try {
			return Double.parseDouble(value) == 0 ? "0" : value;
		} catch (NumberFormatException e) {
			return "0";
		}
	}
}
