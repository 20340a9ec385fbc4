// Part of stubs/server, the stand-in for the app's backend, which can't be had (see StubServer).
package com.velsalix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Goods and brands: the goods home (hot categories, hot brands, new goods), the categories with
 * their sub-categories and the brands, the goods list with its search, sort, filters and pages, and
 * a brand's page (its goods, the schemes made with them, its stores in a city).
 */
final class GoodsApi {
	private GoodsApi() {
	}

	/** How many new goods the goods home shows. */
	private static final int NEW_GOODS = 10;

	static void register(StubServer server) throws Exception {
		Store store = server.store;
		server.on("online/queryHotInfo", r -> {
			JSONArray hotCategory = new JSONArray();
			for (JSONObject c : store.table("categories")) {
				if (c.optBoolean("is_hot")) {
					hotCategory.put(category(c));
				}
			}
			JSONArray hotBrand = new JSONArray();
			for (JSONObject b : store.table("brands")) {
				if (b.optBoolean("is_hot")) {
					hotBrand.put(brand(store, b));
				}
			}
			List<JSONObject> rows = new ArrayList<>(store.table("goods"));
			rows.sort(NEWEST);
			JSONArray goods = new JSONArray();
			for (JSONObject g : Shapes.page(rows, 0, NEW_GOODS)) {
				goods.put(listed(store, g));
			}
			return StubServer.ok().put("hotCategory", hotCategory).put("hotBrand", hotBrand).put("goods", goods);
		});
		server.on("online/getOnlineCategoryAndBrand", r -> {
			JSONObject out = StubServer.ok();
			if (r.param("mark").equals("onlineCategory")) {
				JSONArray categorys = new JSONArray();
				for (JSONObject c : store.where("categories", "parent_id", "")) {
					JSONArray intro = new JSONArray();
					JSONArray list = new JSONArray();
					for (JSONObject child : store.where("categories", "parent_id", c.getString("cat_id"))) {
						intro.put(new JSONObject().put("cat_name", child.getString("cat_name")));
						list.put(category(child));
					}
					categorys.put(category(c).put("cat_intro", intro.toString()).put("list", list.toString()));
				}
				out.put("categorys", categorys);
			} else if (r.param("mark").equals("onlineBrands")) {
				JSONArray brands = new JSONArray();
				for (JSONObject b : store.table("brands")) {
					brands.put(brand(store, b));
				}
				out.put("brands", brands);
			}
			return out;
		});
		server.on("online/queryOfflineGoodsByMark", r -> {
			String name = r.param("goodsName").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : store.table("goods")) {
				if (g.optString("goods_name").contains(name) && matches(g, "style_name", r.param("styleName"))
						&& matches(g, "color_name", r.param("colorName")) && matches(g, "brand_id", r.param("brandId"))
						&& inCategory(store, g, r.param("categoryId"))) {
					rows.add(g);
				}
			}
			String mark = r.param("mark");
			if (mark.equals("newProducts")) {
				rows.sort(NEWEST);
			} else if (mark.equals("priceAsc")) {
				rows.sort(Comparator.comparingDouble(GoodsApi::price));
			} else if (mark.equals("priceDesc")) {
				rows.sort(Comparator.comparingDouble(GoodsApi::price).reversed());
			} else {
				rows.sort(Comparator.comparing((JSONObject g) -> !g.optBoolean("is_hot")).thenComparing(NEWEST));
			}
			JSONArray goodsList = new JSONArray();
			for (JSONObject g : Shapes.page(rows, r.intParam("pageIndex", 0), r.intParam("pageSize", 10))) {
				goodsList.put(listed(store, g));
			}
			return StubServer.ok().put("goodsList", goodsList);
		});
		server.on("online/brandInfo", r -> {
			JSONObject row = store.find("brands", "id", r.param("brandId"));
			if (row == null) {
				return StubServer.fail("品牌不存在").put("brandInfo", JSONObject.NULL).put("goodsList", new JSONArray())
						.put("schemes", new JSONArray()).put("stores", new JSONArray());
			}
			JSONArray stores = new JSONArray();
			for (JSONObject s : store.where("stores", "brand_id", row.getString("id"))) {
				if (s.optString("city_code").equals(r.param("cityCode"))) {
					stores.put(new JSONObject(s.toString()));
				}
			}
			if (r.param("mark").equals("stores")) {
				return StubServer.ok().put("stores", stores);
			}
			List<String> goodsIds = new ArrayList<>();
			JSONArray goodsList = new JSONArray();
			for (JSONObject g : store.where("goods", "brand_id", row.getString("id"))) {
				goodsIds.add(g.getString("id"));
				goodsList.put(listed(store, g));
			}
			List<JSONObject> schemeRows = new ArrayList<>();
			for (JSONObject s : store.table("schemes")) {
				JSONArray goods = s.optJSONArray("goods");
				for (int i = 0; s.optBoolean("is_share") && goods != null && i < goods.length(); i++) {
					if (goodsIds.contains(goods.getString(i))) {
						schemeRows.add(s);
						break;
					}
				}
			}
			schemeRows.sort(Comparator.comparing((JSONObject s) -> s.optString("update_time")).reversed());
			JSONArray schemes = new JSONArray();
			for (JSONObject s : schemeRows) {
				schemes.put(Shapes.scheme(store, s, r.user()));
			}
			return StubServer.ok().put("brandInfo", brand(store, row)).put("goodsList", goodsList)
					.put("schemes", schemes).put("stores", stores);
		});
	}

	private static final Comparator<JSONObject> NEWEST = Comparator
			.comparing((JSONObject g) -> g.optString("add_time")).reversed();

	private static JSONObject category(JSONObject row) throws Exception {
		return new JSONObject().put("cat_id", row.getString("cat_id")).put("cat_name", row.getString("cat_name"))
				.put("url", row.optString("url"));
	}

	/** A brand with how many goods and stores it has. */
	private static JSONObject brand(Store store, JSONObject row) throws Exception {
		String id = row.getString("id");
		return new JSONObject(row.toString()).put("goods_count", String.valueOf(store.where("goods", "brand_id", id).size()))
				.put("store_count", String.valueOf(store.where("stores", "brand_id", id).size()));
	}

	/** A goods row of a list; a Taobao one shows its own price (gotprice). */
	static JSONObject listed(Store store, JSONObject row) throws Exception {
		JSONObject g = Shapes.goods(store, row);
		if (!row.optString("is_taobao").equals("0")) {
			g.put("gotprice", row.optString("price"));
		}
		return g;
	}

	/** True when the filter is empty or the row's key equals it. */
	private static boolean matches(JSONObject row, String key, String filter) {
		return filter.isEmpty() || row.optString(key).equals(filter);
	}

	/** True when no category is asked for, or the goods is in it or in one of its sub-categories. */
	private static boolean inCategory(Store store, JSONObject goods, String categoryId) {
		if (categoryId.isEmpty() || goods.optString("cat_id").equals(categoryId)) {
			return true;
		}
		JSONObject c = store.find("categories", "cat_id", goods.optString("cat_id"));
		return c != null && c.optString("parent_id").equals(categoryId);
	}

	/** The price a buyer pays: the sale price, or a Taobao goods' own price. */
	private static double price(JSONObject row) {
		JSONObject prices = row.optJSONObject("prices");
		return Double.parseDouble(prices != null ? prices.optString("salePrice", "0") : row.optString("price", "0"));
	}
}
