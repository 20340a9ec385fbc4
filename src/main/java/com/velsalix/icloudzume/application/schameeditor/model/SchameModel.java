/*
 * Reads goods and category data from SQLite databases through DBUtils, which keeps a current
 * database path between calls. getCatId and getGoodsGallery point DBUtils at a per-goods .sqlite
 * file and restore the main database path in their finally blocks; the other methods query
 * whatever path is current. getGoodsState chains getCatId, then getStoreId, then a merged
 * attribute query to decide whether the goods' category is movable. Each method opens and closes
 * the database itself, so none may run inside another's open session. Errors are printed and give
 * "", false or an empty list.
 */
package com.velsalix.icloudzume.application.schameeditor.model;

import android.database.Cursor;

import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.database.DBUtils;
import com.velsalix.icloudzume.framework.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchameModel
{
	public static boolean getGoodsState(String goodsId)
	{
		// Fixed default store id; it is used as is when the goods has no category, and it is also
		// the fallback store inside the query below.
		String store_id = "22e1c8fdd4ef4f6db94f1ef034c127dc";
		// getCatId switches to the goods' own database and sets the main database path back before
		// it returns.
		String catId = getCatId(goodsId);
		if (!StringUtil.isEmptyString(catId)) {
			// Takes the store_id of the first store_category_attr row for the category, or "" when
			// there is none.
			store_id = getStoreId(catId);
		}
		String is_movable = "0";
		// The UNION takes the chosen store's attribute rows, plus rows of the default store only
		// for categories the chosen store does not define, so a store's own settings override the
		// defaults. For example, if store S defines category 7 and the default defines 7 and 9,
		// S's row 7 and the default's row 9 are kept. The LEFT JOIN keeps the base_category row
		// even with no attribute row, and then the b columns are null.
		String sql = "SELECT a.is_camera_angle_x,a.is_camera_angle_y,a.is_saturation,a.is_color,b.is_furniture,b.is_cutable,"
				+ "b.is_movable,b.is_replace,b.is_change_level,b.is_rotate, b.is_resize,b.is_add,b.is_behind_shadow,b.is_delete,"
				+ "a.is_skew_x,a.is_skew_y "
				+ "FROM base_category a LEFT JOIN (SELECT a.* FROM store_category_attr a WHERE a.store_id = ? UNION "
				+ "SELECT a.* FROM store_category_attr a WHERE a.store_id = '"
				+ "22e1c8fdd4ef4f6db94f1ef034c127dc"
				+ "' AND a.category_id NOT IN (SELECT a.category_id FROM store_category_attr a WHERE a.store_id = ?)) b ON (a.id = b.category_id) WHERE a.id = ?";
		Cursor cs = null;
		try {
			DBUtils.openDB();
			cs = DBUtils.select(sql,
					new String[] { store_id, store_id, catId });
			// Reads at most the first row, then breaks.
			while (cs != null && cs.getCount() > 0 && !cs.isLast()) {
				cs.moveToNext();
				is_movable = StringUtil.parseObject2String(cs.getString(cs.getColumnIndex("is_movable")));
				break;
			}
			// Only the exact string "1" counts as movable; no row, any other value or an exception
			// gives false.
			if (is_movable.equals("1")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			DBUtils.closeDB();
		}

		return false;
	}

	/**
	 * Has no ORDER BY, so when several stores have rows for the category, the store returned
	 * depends on the database's row order.
	 */
	private static String getStoreId(String catId)
	{
		String sql = "SELECT * FROM store_category_attr where category_id = ?";
		Cursor jsonCs = null;
		try {
			DBUtils.openDB();
			jsonCs = DBUtils.select(sql, new String[] { catId });
			while (jsonCs != null && jsonCs.getCount() > 0 && !jsonCs.isLast()) {

				jsonCs.moveToNext();
				return jsonCs.getString(jsonCs.getColumnIndex("store_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsonCs != null) {
				jsonCs.close();
			}
			DBUtils.closeDB();
		}
		return "";
	}

	/**
	 * Returns the goods' cat_id, or "" when the row is missing or the query fails.
	 */
	public static String getCatId(String goodsId) {
		String sql = "SELECT * FROM goods where id = ?";
		Cursor jsonCs = null;
		try {
			// Each goods has its own database file, e.g. goodsId "abc" opens GOODS_DB_PATH +
			// "abc.sqlite".
			DBUtils.setDB(AppConstant.GOODS_DB_PATH + goodsId + ".sqlite");
			DBUtils.openDB();
			jsonCs = DBUtils.select(sql, new String[] { goodsId });
			while (jsonCs != null && jsonCs.getCount() > 0 && !jsonCs.isLast()) {

				jsonCs.moveToNext();
				return jsonCs.getString(jsonCs.getColumnIndex("cat_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsonCs != null) {
				jsonCs.close();
			}
			// Restores the main path before closing, so later methods that only call openDB query
			// the main database.
			DBUtils.setDB(AppConstant.DIR_DB_PATH_MAIN);
			DBUtils.closeDB();
		}
		return "";
	}

	/**
	 * Looks up the category's group_id in the current database; "" when not found.
	 */
	public static String getGroupId(String catId)
	{
		String sql = "select group_id from base_category where id = ?";
		Cursor jsonCs = null;
		try {
			DBUtils.openDB();
			jsonCs = DBUtils.select(sql, new String[] { catId });
			while (jsonCs != null && jsonCs.getCount() > 0 && !jsonCs.isLast()) {

				jsonCs.moveToNext();
				return jsonCs.getString(jsonCs.getColumnIndex("group_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsonCs != null) {
				jsonCs.close();
			}
			DBUtils.closeDB();
		}
		return "";
	}

	public static List<Goods> getGoodsGallery(String goodsId)
	{
		/*
		 * 查询goods_gallery下的图片信息
		 */
		String sql = "select design_thumb,angle from goods_gallery where goods_id = ?"
				+ " order by angle asc";
		Cursor jsonCs = null;
		// Created before the try, so callers get an empty list rather than null on a missing file
		// or an error.
		List<Goods> list = new ArrayList<Goods>();
		try {
			DBUtils.setDB(AppConstant.GOODS_DB_PATH + goodsId + ".sqlite");
			DBUtils.openDB();
			jsonCs = DBUtils.select(sql, new String[] { goodsId });
			// Unlike the single-row lookups, this loop reads every row, in ascending angle order,
			// and stops once the cursor is on the last row.
			while (jsonCs != null && jsonCs.getCount() > 0 && !jsonCs.isLast()) {
				jsonCs.moveToNext();
				Goods g = new Goods();
				// Both id and goods_id are set to the requested goodsId; only design_thumb and
				// angle come from the row.
				g.id = goodsId;
				g.goods_id = goodsId;
				g.design_thumb = jsonCs.getString(jsonCs
						.getColumnIndex("design_thumb"));
				
				g.angle = jsonCs.getInt(jsonCs.getColumnIndex("angle"));
				list.add(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsonCs != null) {
				jsonCs.close();
			}
			DBUtils.setDB(AppConstant.DIR_DB_PATH_MAIN);
			DBUtils.closeDB();
		}
		return list;
	}
}
