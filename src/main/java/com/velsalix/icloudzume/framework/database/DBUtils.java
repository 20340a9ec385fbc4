/*
 * Wraps one static SQLiteDatabase handle that every method shares. openDB opens it lazily from the
 * stored path, and most single operations close it again through closeDB. Query helpers copy
 * cursor rows into String arrays or join one column into a comma string, closing both cursor and
 * handle in finally blocks. Write helpers insert, update, delete or execute SQL, report a boolean
 * or a row id, and wrap failures in DBException. A static transaction flag makes closeDB do
 * nothing until endTransaction clears it. Methods that return a Cursor or SQLiteStatement leave
 * the handle open for the caller.
 */
package com.velsalix.icloudzume.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velsalix.icloudzume.application.config.AppConstant;
import com.velsalix.icloudzume.application.config.Configuration;
import com.velsalix.icloudzume.framework.exception.DBException;

import java.util.ArrayList;
import java.util.Map;

/******************************************************************************************************************
 * @comment 数据库
 *******************************************************************************************************************/
public class DBUtils {

	/** LOG_TAG 输出LOG信息使用*/
	static final String LOG_TAG = "dbUtils";
	/**
	 * Shared by all methods; when it is null or closed, the next openDB reopens it from path.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Path used by openDB; setDB and the two-argument openOrCreateDB both change it.
	 */
	private static String path = AppConstant.DIR_DB_PATH_MAIN;
	
	/**
	 * Set by beginTransaction and cleared by endTransaction; while it is true closeDB does
	 * nothing, so helpers called inside a transaction keep the same open handle.
	 */
	private static boolean isTransaction = false;
	
	private static boolean isLog = false;

	/** 设置数据库 */
	public static void setDB(String v_path) {
		// Only affects later opens; a handle that is already open stays on its file until it is
		// closed.
		path = v_path;
	}

	public static void openDB() {
		// Reopens only when there is no usable handle, so repeated calls within one operation or
		// transaction reuse it.
		if (db == null || (!db.isOpen())) {
			try {
				if (db != null && db.isOpen()) {
					db.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Placed in finally so a fresh read-write handle is assigned even if closing
				// failed; this open mode does not create the file, so a missing database throws
				// here.
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			}
		}
	}

	/*************************************************
	 * @Description：核对数据库是否存在
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/

	public static void checkDB() {
		try {
			// Opening through the helper creates or upgrades the file at the current version, and
			// the handle is closed right after.
			openOrCreateDB(Configuration.getSysContext(),
					AppConstant.DIR_DB_PATH_MAIN, AppConstant.CURRENT_VERSION);
			closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************************************
	 * @Description：创建或者打开数据库
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static void openOrCreateDB(Context context, String path,
			int dbVersion) {
		if (context != null) {
			final String searchString = AppConstant.DIR_DB_PATH;
			// A path that contains the directory prefix keeps only the text after it, so the
			// helper receives a name; a path without the prefix passes through unchanged.
			int pos = path.indexOf(searchString);
			String tmp = path;
			if (pos > -1) {
				tmp = path.substring(pos + searchString.length());
			}
			// Assigns the shared handle directly; with a null context nothing happens and db keeps
			// its old value.
			db = new DatabaseHelper(context, tmp, null, dbVersion)
					.getWritableDatabase();
		}
	}

	public static SQLiteDatabase openOrCreateDB(String dbPath,
			SQLiteDatabase.CursorFactory factory) {
		final String searchString = AppConstant.DIR_DB_PATH;
		int pos = dbPath.indexOf(searchString);
		String tmp = dbPath;
		if (pos > -1) {
			tmp = dbPath.substring(pos + searchString.length());
		}
		// The stripped name also becomes the path that openDB later uses; the returned database is
		// not stored in db.
		path = tmp;
		return SQLiteDatabase.openOrCreateDatabase(tmp, factory);
	}



	public static void closeDB() {
		// Skipped during a transaction so nested helpers do not close the handle under their
		// caller; setting db to null makes openDB reopen it.
		if (!isTransaction && db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

	public static ArrayList<String[]> sqlToArrayList(String sql,
			String[] selectionArgs) {
		ArrayList<String[]> finalList = null;
		Cursor cursor = null;
		try {
			openDB();
			// Any exception is printed and swallowed, so a failed query returns null rather than
			// an empty list.
			cursor = db.rawQuery(sql, selectionArgs);
			finalList = cursorToArrayList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
			} finally {
				closeDB();
			}
		}
		return finalList;
	}

	public static ArrayList<String[]> cursorToArrayList(Cursor cursor) {
		ArrayList<String[]> finalList = new ArrayList<String[]>();
		if (cursor != null) {
			try {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and an empty list is returned.
				cursor.moveToFirst();
				int columnNumber = cursor.getColumnCount();
				while (cursor.isAfterLast() == false) {
					String[] temp = new String[columnNumber];
					for (int j = 0; j < columnNumber; j++) {
						// Every column is read as text; a SQL NULL becomes a null entry in the
						// array.
						temp[j] = cursor.getString(j);
					}
					finalList.add(temp);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					// The cursor is closed here, so callers cannot reuse it, and their own close
					// checks then find it already closed.
					cursor.close();
				}
			}
		}
		return finalList;
	}

	public static String getOneFieldBySQL(String sql) throws DBException {
		String result = "";
		Cursor cursor = null;
		// Null or empty SQL skips the query and returns the empty string.
		if (sql != null && !"".equals(sql)) {
			try {
				openDB();
				cursor = db.rawQuery(sql, null);
				cursor.moveToPosition(0);
				cursor.getColumnCount();
				int row = cursor.getCount();
				// No rows gives the empty string; otherwise the result is the first column of the
				// first row, which is null for a SQL NULL.
				if (row <= 0) {
					result = "";
				} else {
					result = cursor.getString(0);

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new DBException("query", e);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
				} finally {
					closeDB();
				}
			}
		}
		return result;
	}

	public static String getOneColumnBySQL(String sql, String[] selectionArgs)
			throws DBException {
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		if (sql != null && !"".equals(sql)) {
			try {
				openDB();
				cursor = db.rawQuery(sql, selectionArgs);
				if (cursor != null) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						// Each value is preceded by a comma: rows a, b and c build ",a,b,c", and
						// the final substring drops the leading comma to give "a,b,c".
						sb.append(",").append(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new DBException("query", e);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeDB();
				}
			}
		}
		// With no rows, or with null or empty SQL, the buffer is empty and null is returned.
		return sb.length() > 0 ? sb.substring(1) : null;
	}

	/*************************************************
	 * @Description：插入数据
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean insertRecord(String TableName,
			Map<String, String> map) throws DBException {
		// A null or empty map returns false without touching the database.
		if (map == null || map.size() == 0) {
			return false;
		}
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, String> me : map.entrySet()) {
			cv.put(me.getKey(), me.getValue());
		}
		return insertRecord(TableName, cv);
	}

	/***
	 * 插入数据，不关闭数据库
	 * 
	 * @param TableName
	 * @param cv
	 * @return
	 * @throws DBException
	 */
	public static boolean insertBigRecord(String TableName, ContentValues cv)
			throws DBException {
		long _id = -1;
		try {
			openDB();
			// The handle is left open here, unlike in insertRecord; closing is left to the caller
			// or to an enclosing endTransaction.
			_id = db.insert(TableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("insert", e);
		}
		return _id > 0 ? true : false;
	}

	/*************************************************
	 * @Description：插入数据
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean insertRecord(String TableName, ContentValues cv)
			throws DBException {
		boolean ret = false;
		try {
			openDB();
			// Checked after openDB, so invalid arguments still open the handle; the finally block
			// closes it again.
			if (TableName == null || "".equals(TableName) || cv == null
					|| cv.size() == 0) {
				return false;
			}

			// insert returns the new row id, or -1 when the row could not be inserted, so only a
			// positive id counts as success.
			if (db.insert(TableName, null, cv) > 0) {// 返回行号
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("insert", e);
		} finally {
			closeDB();
		}
		return ret;
	}

	/*************************************************
	 * @Description：插入数据
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static String insertRecord(String TableName, ContentValues cv,
			String columnName) throws DBException {
		String ret = null;
		try {
			openDB();
			if (TableName == null || "".equals(TableName) || cv == null
					|| cv.size() == 0) {
				return null;
			}

			long rowID = db.insert(TableName, null, cv);
			// An empty string marks an insert that produced no row id; null marks invalid
			// arguments.
			ret = "";
			if (rowID > 0) {// 返回行号
				String sql = "select " + columnName + " from " + TableName
						+ " where rowid=" + rowID;
				// This nested call closes the shared handle in its own finally outside a
				// transaction, so the outer closeDB then finds db null and does nothing.
				ret = DBUtils.getOneFieldBySQL(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("insert", e);
		} finally {
			closeDB();
		}
		return ret;
	}

	/*************************************************
	 * @Description：查询记录
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static ArrayList<String[]> select(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) throws DBException {

		Cursor cursor = null;
		try {
			openDB();
			if (table == null || "".equals(table) || columns == null
					|| "".equals(columns)) {
				return null;
			}
			if (selection == null || "".equals(selection)
					|| selectionArgs == null || "".equals(selectionArgs)) {
			}
			cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			// cursorToArrayList closes the cursor; an empty result returns an empty list.
			return cursorToArrayList(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("query", e);
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDB();
			}
		}
	}

	/*************************************************
	 * @Description：删除
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean delete(String tableName, String whereCondition,
			String[] whereArgs) throws DBException {
		boolean ret = false;
		DBUtils.openDB();
		// Returns false when the name is null or empty or when no row matched; Android deletes
		// every row when whereCondition is null.
		if (tableName != null && !"".equals(tableName)) {
			try {
				int returnValue = db.delete(tableName, whereCondition,
						whereArgs);
				if (returnValue > 0) { // 返回影响的行数 为0就是没有删除
					ret = true;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				throw new DBException("delete", e);
			} finally {
				DBUtils.closeDB();
			}
		}
		return ret;
	}

	public static boolean delete(String tableName, String whereCondition)
			throws DBException {
		// Null arguments mean the where condition must carry its values inline.
		return delete(tableName, whereCondition, null);
	}

	/*************************************************
	 * @Description：得到表字段
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static String[] getFieldsArray(String tableName) {
		String[] tableFields = null;
		Cursor cursor = null;
		try {
			if (tableName == null || "".equals(tableName)) {
				return null;
			}

			// limit 1 keeps the query small; column names come from the result's metadata, so they
			// are available even when the table has no rows.
			String sql = " select * from " + tableName + " limit 1";
			openDB();
			cursor = db.rawQuery(sql, null);
			int colNos = cursor.getColumnCount();
			if (colNos >= 1) {
				tableFields = new String[colNos];
				for (int i = 0; i < colNos; i++) {
					tableFields[i] = cursor.getColumnName(i);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this returns whatever was assigned before the exception, null if the
			// array was never built.
			return tableFields;

		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
			} finally {
				closeDB();
			}

		}

		return tableFields;
	}

	/*************************************************
	 * @Description：添加或更新表字段
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean alterTable(String tablename, int alterType,
			String fieldDesc, String fieldType, String toName) {
		return false;
	}

	/*************************************************
	 * @Description：查询记录
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static Cursor select(String tableName, String colnames,
			String where, String orderBy, boolean desc) throws DBException {
		Cursor cr = null;
		StringBuffer sb = new StringBuffer();
		try {
			// The pieces are concatenated into the SQL text as given, with no binding: ("t",
			// "a,b", "x=1", "rowid", true) builds "SELECT a,b from t where x=1 order by rowid
			// desc".
			sb.append("SELECT ").append(colnames).append(" from ")
					.append(tableName);
			if (where != null && where.length() > 0) {
				sb.append(" where ").append(where);
			}
			if (orderBy != null && orderBy.length() > 0) {
				sb.append(" order by ").append(orderBy)
						.append(desc ? " desc" : "");
			}
			openDB();
			Log.d("DBUtils", sb.toString());
			// The cursor is returned open along with the handle; the caller must close the cursor
			// and later call closeDB.
			cr = db.rawQuery(sb.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("query", e);
		}
		return cr;
	}

	public static Cursor select(String tableName, String colnames,
			String where, boolean desc) throws DBException {
		// Sorts by SQLite's rowid, descending when desc is true.
		return select(tableName, colnames, where, "rowid", desc);
	}

	public static Cursor select(String tableName, String colnames, String where)
			throws DBException {
		return select(tableName, colnames, where, null, false);
	}

	public static Cursor select(String sql, String[] args) {
		// Uses db as it is, without openDB, so an earlier call must have left the handle open, for
		// example inside a transaction.
		return db.rawQuery(sql, args);
	}

	/**
	 * 批量执行SQL
	 * 
	 * @param sqlArray
	 * @return
	 * @throws DBException
	 */
	public static boolean executeSqls(Object[] sqlArray) throws DBException {
		if (sqlArray == null) {
			return false;
		}
		int length = sqlArray.length;

		// Inside a caller's transaction this nests in it, and leaves the flag and the handle to
		// its owner.
		boolean needTranstation = isTransaction ? false : true;
		try {
			beginTransaction();
			for (int i = 0; i < length; i++) {
				// A null entry stops the batch, and later entries are not run; String.valueOf
				// turns each object into SQL text.
				if (sqlArray[i] == null) {
					break;
				}
				db.execSQL(String.valueOf(sqlArray[i]));
			}
			// Success is marked only after every statement has run; an exception skips this, so
			// ending the transaction rolls all of them back.
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("executeSqls", e);
		} finally {
			if (needTranstation) {
				endTransaction();
			} else {
				// Ends only the inner level that beginTransaction opened inside the caller's
				// transaction.
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 *         在子库中执行一组SQL
	 * 
	 * */
	public static ArrayList<String[]> executeRetSqls(String[] sqlArray)
			throws DBException {

		if (sqlArray == null) {
			return null;
		}
		int length = sqlArray.length;
		ArrayList<String[]> returnValue = null;
		// Same nesting rule as executeSqls, except that no inner transaction is begun when one is
		// already open.
		boolean needTranstation = isTransaction ? false : true;
		try {
			if (needTranstation) {
				beginTransaction();
			}
			int i = 0;
			// All entries but the last run as statements, and the last runs as a query whose rows
			// are returned; with three entries, the first two execute and the third is queried. A
			// null entry stops the loop, leaving i on that entry.
			if (length > 1) {
				for (; i < length - 1; i++) {
					if (sqlArray[i] == null) {
						break;
					}
					db.execSQL(sqlArray[i]);
				}

			}
			// sqlToArrayList's closeDB does nothing here because the flag is set, so the
			// transaction's handle survives; query errors are swallowed there and yield null.
			returnValue = sqlToArrayList(sqlArray[i], null);
			if (needTranstation) {
				setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("executeSqls", e);
		} finally {
			if (needTranstation) {
				endTransaction();
			}
		}

		return returnValue;

	}

	/**
	 * 批量执行SQL
	 * 
	 * @throws DBException
	 */
	public static boolean executeSqls(ArrayList<String> sqls)
			throws DBException {
		if (sqls == null || sqls.size() == 0) {
			return false;
		}
		// toArray gives an Object[], which matches the overload above.
		return executeSqls(sqls.toArray());
	}

	/*************************************************
	 * @Description：更新数据库的记录
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean update(String tableName, ContentValues cv,
			String where, String[] wheres) throws DBException {
		try {
			openDB();
			// A positive affected-row count gives true; zero matched rows gives false rather than
			// an exception.
			return db.update(tableName, cv, where, wheres) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("update", e);
		} finally {
			closeDB();
		}
	}

	public static boolean update(String tableName, ContentValues cv,
			String where) throws DBException {
		return update(tableName, cv, where, null);
	}

	/*************************************************
	 * @Description：执行SQL语句
	 * @Parameters：
	 * @return
	 * @Throws：
	 *************************************************/
	public static boolean execute(String sql, Object[] bindArgs)
			throws DBException {
		try {
			openDB();
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("execute", e);
		} finally {
			closeDB();
		}
		// Returns true whenever execSQL did not throw.
		return true;
	}

	public static boolean execute(String sql) throws DBException {
		try {
			Log.d("DBUtils", sql);
			openDB();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("execute", e);
		} finally {
			closeDB();
		}
		return true;
	}

	public static boolean executeSql(String sql) throws DBException {
		try {
			Log.d("DBUtils", sql);
			openDB();
			// Unlike execute, the handle stays open afterwards, so the caller decides when to
			// close it.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("execute", e);
		}
		return true;
	}

	public static void beginTransaction() {
		openDB();
		// Opens first so the transaction runs on the shared handle; the flag then stops every
		// helper's closeDB until endTransaction.
		db.beginTransaction();
		isTransaction = true;
	}

	public static void setTransactionSuccessful() {
		// Acts on the current handle, so it must be called between beginTransaction and
		// endTransaction.
		db.setTransactionSuccessful();
	}

	/***
	 * 一个事务开始，必须要有 该方法的执行， 该方法关闭 db 否则 db 连接会被耗尽
	 */
	public static void endTransaction() {
		// If setTransactionSuccessful was not called first, ending the transaction rolls its
		// changes back.
		if (db != null && db.inTransaction()) {
			db.endTransaction();
		}
		isTransaction = false;
		// The flag is cleared first so this close actually takes effect.
		closeDB();
	}

	public static boolean isLog() {
		return isLog;
	}

	public static void setLog(boolean isLog) {
		DBUtils.isLog = isLog;
	}

	/**
	 * 
	 * @param sql
	 * @return 返回主键
	 * @throws DBException
	 */
	public static long executeInsert(String sql) throws DBException {

		SQLiteStatement statement = null;
		try {
			openDB();
			// compileStatement calls openDB again, which finds the handle already open and reuses
			// it.
			statement = compileStatement(sql);
			// This returns the new row id. The statement runs before finally closes it and the
			// handle.
			return statement.executeInsert();

		} catch (Exception e) {
			throw new DBException("executeInsert", e);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeDB();
		}
	}

	/**
	 * 
	 * @Description 查询单个field
	 * @param sql
	 * @return long
	 * @throws DBException
	 */
	public static long simpleQueryForLong(String sql) throws DBException {
		SQLiteStatement statement = null;
		try {
			openDB();
			statement = db.compileStatement(sql);
			// Reads the first column of the first row; a query that returns no rows throws, and
			// the exception is wrapped in DBException.
			return statement.simpleQueryForLong();
		} catch (Exception e) {
			throw new DBException("simpleQueryForLong", e);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeDB();
		}
	}

	/**
	 * 
	 * @Description: 返回 SQLiteStatement
	 * @throws DBException
	 * @return SQLiteStatement
	 */
	public static SQLiteStatement compileStatement(String sql)
			throws DBException {
		try {
			openDB();
			// The statement and the handle both stay open; the caller closes the statement, and
			// closeDB or endTransaction closes the handle.
			return db.compileStatement(sql);
		} catch (Exception e) {
			throw new DBException("compileStatement", e);
		}
	}

}
