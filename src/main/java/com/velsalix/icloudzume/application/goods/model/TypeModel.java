/*
 * Reads dictionary rows from the local database into static lists, each starting with a fixed
 * first entry, and provides helpers that add values to ContentValues. Both loaders open the
 * database, run a query, walk the cursor and close the cursor and database in finally, so an
 * exception only stops reading and leaves the entries added before it.
 */
package com.velsalix.icloudzume.application.goods.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsalix.icloudzume.application.goods.entity.Category;
import com.velsalix.icloudzume.framework.database.DBUtils;

import java.util.ArrayList;

public class TypeModel {

	/**
	 * Each getAllType call clears and refills this same list, so a list returned earlier shows the
	 * new contents.
	 */
	private static ArrayList<String> typeList = null;
    private static ArrayList<Category> categoryList = null;
	public static ArrayList<String> getAllType() {
		String sql = "SELECT value FROM base_dictionary a where a.type = '003' and a.is_delete=0 and a.is_show=1 ORDER BY sort_order asc";
        typeList = (typeList == null) ? new ArrayList<String>() : typeList;
        typeList.clear();
        typeList.add("全部");
		Cursor c = null;
		try {
			DBUtils.openDB();
			c = DBUtils.select(sql, null);
			// The cursor moves before each read and the loop stops once it sits on the last row;
			// with 3 rows it reads rows 0, 1 and 2, and an empty result never enters.
			while (c != null && c.getCount() > 0 && !c.isLast()) {
	            c.moveToNext();
	            typeList.add(c.getString(c.getColumnIndex("value")));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
            if(c != null){
                c.close();
            }
            DBUtils.closeDB();
        }
		return typeList;
	}

    public static ArrayList<Category> getCategory(){
        String sql = "SELECT id,value FROM base_dictionary a where a.type_name = '房间类别' and a.is_delete=0 and a.is_show=1 ORDER BY sort_order asc";
        // Reused like typeList: the next call clears and overwrites the returned list.
        categoryList = (categoryList == null) ? new ArrayList<Category>() : categoryList;
        categoryList.clear();
        categoryList.add(new Category("全部"));
        Cursor c = null;
        try {
            DBUtils.openDB();
            c = DBUtils.select(sql, null);
            while (c != null && c.getCount() > 0 && !c.isLast()) {
                c.moveToNext();
                Category typeInfo = new Category();
                typeInfo.cat_id = c.getString(c.getColumnIndex("id"));
                typeInfo.cat_name = c.getString(c.getColumnIndex("value"));

                categoryList.add(typeInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            DBUtils.closeDB();
        }
        return categoryList;
    }

	public static void contentValuesPut(ContentValues values, String key,
                                        String value) {
		// Null or empty strings are skipped, so the key stays absent instead of being stored.
		if (value != null && !"".equals(value)) {
			values.put(key, value);
		}
	}

	/**
	 * Unlike the String overload, this always puts the value, zero included.
	 */
	public static void contentValuesPut(ContentValues values, String key,
			int value) {
		values.put(key, value);
	}


}
