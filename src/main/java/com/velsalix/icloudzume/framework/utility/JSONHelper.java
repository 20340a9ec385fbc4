package com.velsalix.icloudzume.framework.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ProductName: iCloudZUME
 * @Description: JSON 与实体类之间的转换。实体的 public 字段与 JSON 的键同名。
 */

public class JSONHelper {

	/**
	 * Parses a JSON object into a new c. For HashMap.class the result is a HashMap of the keys,
	 * whose nested objects and arrays stay JSONObject/JSONArray, so their toString() is JSON text.
	 * For an entity each public field takes the value of the key of the same name: String, int
	 * and boolean fields (and their boxed types) are converted; a nested object
	 * or array going into a String field is stored as its JSON text; fields of other types, keys
	 * that are missing or null, and values that do not convert are left as they were.
	 * 
	 * @return null for null, "" or "null"
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseObject(String json, Class<T> c) throws JSONException {
		if (isEmpty(json)) {
			return null;
		}
		JSONObject obj = new JSONObject(json);
		if (Map.class.isAssignableFrom(c)) {
			return (T) toMap(obj);
		}
		return toEntity(obj, c);
	}

	/**
	 * Parses a JSON array into an ArrayList of entities made as parseObject makes them.
	 * 
	 * @param listClass
	 *            the collection type the callers name (List.class); the result is always an
	 *            ArrayList
	 * @return null for null, "" or "null"
	 */
	public static <T> List<T> parseCollection(String json, Class<?> listClass, Class<T> c)
			throws JSONException {
		if (isEmpty(json)) {
			return null;
		}
		JSONArray array = new JSONArray(json);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (item == JSONObject.NULL) {
				list.add(null);
			} else {
				list.add(toEntity((JSONObject) item, c));
			}
		}
		return list;
	}

	/**
	 * Writes an entity or a collection (of entities or plain values) as JSON text. Of an
	 * entity, the public non-static fields are written; null values and values of types JSON cannot
	 * hold (for instance Bitmap) are left out.
	 */
	public static String toJSON(Object obj) {
		Object value = toJSONValue(obj);
		return value == null ? "" : value.toString();
	}

	private static boolean isEmpty(String json) {
		return json == null || json.trim().length() == 0 || json.trim().equals("null");
	}

	private static HashMap<String, Object> toMap(JSONObject obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.opt(key));
		}
		return map;
	}

	private static <T> T toEntity(JSONObject obj, Class<T> c) throws JSONException {
		T entity;
		try {
			entity = c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + c.getName() + ": " + e);
		}
		for (Field field : c.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			String name = field.getName();
			if (obj.isNull(name)) {
				continue;
			}
			try {
				setField(entity, field, obj, name);
			} catch (JSONException e) {
				// A value of the wrong kind leaves the field as it was.
			} catch (IllegalAccessException e) {
				// Public fields are always accessible.
			}
		}
		return entity;
	}

	private static void setField(Object entity, Field field, JSONObject obj, String name)
			throws JSONException, IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			Object value = obj.get(name);
			field.set(entity, value.toString());
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, obj.getInt(name));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, obj.getBoolean(name));
		}
	}

	private static Object toJSONValue(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				Object itemValue = toJSONValue(item);
				array.put(itemValue == null ? JSONObject.NULL : itemValue);
			}
			return array;
		}
		String className = value.getClass().getName();
		if (className.startsWith("android.") || className.startsWith("java.")
				|| value.getClass().isArray()) {
			return null;
		}
		JSONObject obj = new JSONObject();
		for (Field field : value.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				put(obj, field.getName(), toJSONValue(field.get(value)));
			} catch (IllegalAccessException e) {
				// Public fields are always accessible.
			}
		}
		return obj;
	}

	/** Leaves out null values and numbers JSON cannot hold (NaN, infinity). */
	private static void put(JSONObject obj, String name, Object value) {
		if (value == null) {
			return;
		}
		try {
			obj.put(name, value);
		} catch (JSONException e) {
			// NaN or infinite number: left out.
		}
	}
}
