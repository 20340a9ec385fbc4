/*
 * Static helpers for the goods table, all going through DBUtils. One reads rows into a shared
 * list, one replaces every row inside a transaction, and one runs a batch of SQL statements. The
 * read method reuses one static list and clears it on each call, so every caller gets the same
 * object and a later call changes what an earlier caller holds.
 */
package com.velsalix.icloudzume.application.socialcontact.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsalix.icloudzume.application.socialcontact.entity.Goods;
import com.velsalix.icloudzume.framework.database.DBUtils;
import com.velsalix.icloudzume.framework.exception.DBException;

import java.util.ArrayList;

/**
 * 商品表操作类
 */
public class ProductModel {

	/**
	 * Created on the first read and reused afterwards.
	 */
	private static ArrayList<Goods> produceList = null;

	/**
	 * 从数据库中获取商品信息
	 */
	public static ArrayList<Goods> getSubscribedProduceRecode(String selectSql) {
		Cursor cursor = null;
		produceList = (produceList == null) ? new ArrayList<Goods>()
				: produceList;
		produceList.clear();
		try {
			DBUtils.openDB();
			cursor = DBUtils.select(selectSql, null);
			cursor.getColumnNames();
			// The cursor starts before the first row, so with 3 rows it moves to positions 0, 1
			// and 2 and stops once isLast is true. That adds one new Goods per row, and no column
			// values are read into it.
			while (cursor != null && cursor.getCount() > 0
					&& !cursor.isLast()) {
				cursor.moveToNext();
				Goods produce = new Goods();
				produceList.add(produce);
			}

		} catch (Exception e) {
			// Any exception is printed, and the list is returned as far as it was filled.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			// The database is closed after every read, whether it succeeded or not.
			DBUtils.closeDB();
		}
		return produceList;
	}

	/**
	 * 批量插入商品信息
	 */
	@SuppressWarnings("static-access")
	public static void insertProduceInfo(ArrayList<Goods> produceList) {
		DBUtils.beginTransaction();
		try {
			// All existing goods rows are removed first, inside the transaction, so an insert that
			// throws rolls the delete back too; a failed delete is printed and inserting goes ahead.
			DBUtils.delete("goods", null);
		} catch (DBException e1) {
			e1.printStackTrace();
		}
		try {
			for (int i = 0; i < produceList.size(); i++) {
				ContentValues values = new ContentValues();
				Goods pro = produceList.get(i);
				// For string values the String overload leaves null or empty values out of the
				// row, while int values are always written.
				contentValuesPut(values, "id", pro.id);
                contentValuesPut(values, "original_goods_id", pro.original_goods_id);
                contentValuesPut(values, "version", pro.version);
                contentValuesPut(values, "is_lastest", pro.is_lastest);
                contentValuesPut(values, "cat_id", pro.cat_id);
                contentValuesPut(values, "goods_sn", pro.goods_sn);
                contentValuesPut(values, "goods_name", pro.goods_name);
                contentValuesPut(values, "brand_id", pro.brand_id);
                contentValuesPut(values, "goods_brief", pro.goods_brief);
                contentValuesPut(values, "goods_thumb", pro.goods_thumb);
                contentValuesPut(values, "goods_img", pro.goods_img);
                contentValuesPut(values, "original_img", pro.original_img);
	              
				DBUtils.insertBigRecord("goods",
						values);
			}
			// Reached only if no insert threw. A DBException skips this call, so endTransaction
			// ends the transaction without marking it successful.
			DBUtils.setTransactionSuccessful();
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			DBUtils.endTransaction();
		}
	}
	@SuppressWarnings("static-access")
	public static void contentValuesPut(ContentValues cv,
			String column, String value) {
		if ((value != null) && (!"".equals(value))) {
			cv.put(column, value);
		}
	}
	@SuppressWarnings("static-access")
	public static void contentValuesPut(ContentValues cv,
			String column, int value) {
		// The value is boxed and always put, zero included.
		cv.put(column, Integer.valueOf(value));
	}
	@SuppressWarnings("static-access")
	public static boolean executeSqls(ArrayList<String> sqlList)
			throws DBException {
		// Any DBException passes on to the caller.
		return DBUtils.executeSqls(sqlList);
	}
}
