/*
 * Static helpers that turn text into numbers, split and substitute substrings, check phone, email
 * and empty values, read entries from JSONObject and Map, shorten strings, and read the app
 * version from the PackageManager. Many helpers return an empty string or a caller-supplied
 * default when input is null, blank or the literal text "null". The splitters feed replaceAll and
 * printSplitCharResult. paraToString drives replaceParameterToString once per placeholder, and
 * getCount chains parseJson2String into parseJson2Int. No state is kept between calls.
 */
package com.velsalix.icloudzume.framework.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	/**
	 * 将参数中的小数转换为保留小数点后n位数格式
	 * 
	 * @param value
	 *            需要处理的小数
	 * @param n
	 *            保留小数点后几位
	 * @return 处理后的数字字符串
	 */
	public static String formatDouble(double value, int n) {
		// Truncates rather than rounds by cutting the decimal text: for 3.14159 with n 2 the dot
		// is at 1, so num is 4 and "3.14" is kept.
		String tempString = value + "";
		int dotIndex;
		double tempResult;
		if (tempString.indexOf(".") != -1)
			dotIndex = tempString.indexOf(".");
		else
			dotIndex = tempString.indexOf(",");
		// NaN and Infinity have no separator and come back unchanged.
		if (dotIndex != -1) {
			// An n of 0 drops the dot and the fraction, so 7.9 gives "7".
			if (n == 0)
				return tempString.substring(0, dotIndex);
			else {
				int num = dotIndex + n + 1;
				// Clamps the cut when there are fewer than n fraction digits, so 2.5 with n 3
				// stays "2.5".
				if (num >= tempString.length())
					num = tempString.length();
				tempString = tempString.substring(0, num);
				// Reparsing means the returned text again uses Double's own formatting, so
				// trailing zeros are not padded.
				tempResult = Double.parseDouble(tempString);
				return tempResult + "";
			}
		}
		return tempString;
	}

	/**
	 * 字节转化为字符串
	 * 
	 * @param rec
	 *            数据包
	 * @return 转换后的字符串
	 */
	public static String bytesToString(byte[] rec) {
		return bytesToString(rec, "UTF-8");
	}

	/**
	 * 字节转化为字符串
	 * 
	 * @param rec
	 *            数据包
	 * @param charsetName
	 *            字符集名称
	 * @return 转换后的字符串
	 */
	public static String bytesToString(byte[] rec, String charsetName) {
		// Any decoding failure is swallowed, including an unknown charset name or a null array,
		// and yields an empty string.
		String data = "";
		try {
			data = new String(rec, charsetName);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * splitString 将输入的数据源中的字符进行分离
	 * 
	 * @param source
	 *            String 将要解析的数据源
	 * @param useChar
	 *            char 操作符
	 * @return String[] 分离后的字符串集合
	 */
	public static String[] splitString(String source, char useChar) {
		Vector<String> list = new Vector<String>();
		// Null or empty input gives a one-element array holding an empty string, not an empty
		// array.
		if (source == null || source.length() == 0)
			return new String[] { "" };
		// Only one leading and one trailing separator are stripped, so ",a,b," gives {a, b} while
		// ",,a" gives {"", a}.
		if (source.charAt(0) == useChar) {
			source = source.substring(1, source.length());
		}
		// This guards charAt when the input was only the separator; that input leaves an empty
		// string and a result of one empty element.
		if (source.length() > 0)
			if (source.charAt(source.length() - 1) == useChar) {
				source = source.substring(0, source.length() - 1);
			}
		int start = 0;
		int end = source.indexOf(useChar);
		String substring;
		// Each separator closes one piece, so adjacent separators produce empty pieces and k
		// separators give k+1 elements.
		while (end >= 0) {
			substring = source.substring(start, end);
			list.addElement(substring);
			start = end + 1;
			end = source.indexOf(useChar, start);
		}
		substring = source.substring(start, source.length());
		list.addElement(substring);
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.elementAt(i);
		}
		return result;
	}

	/**
	 * splitString 将输入的数据源中的字符进行分离
	 * 
	 * @param source
	 *            String 将要解析的数据源
	 * @param useChar
	 *            String 操作符
	 * @return String[] 分离后的字符串集合
	 */
	public static String[] splitString(String source, String useChar) {
		Vector<String> list = new Vector<String>();
		// Unlike the char version, leading and trailing separators are kept and yield empty first
		// or last elements, so ";;a" split on ";;" gives {"", a}.
		if (source == null)
			return new String[] { "" };
		int start = 0;
		int end = source.indexOf(useChar);
		String substring;
		while (end >= 0) {
			substring = source.substring(start, end);
			list.addElement(substring);
			// Advancing by the separator's length skips the whole multi-character separator before
			// searching again.
			start = end + useChar.length();
			end = source.indexOf(useChar, start);
		}
		substring = source.substring(start, source.length());
		list.addElement(substring);
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.elementAt(i);
		}
		return result;
	}

	/**
	 * splitString 将输入的数据源中的字符进行分离
	 * 
	 * @param source
	 *            String 将要解析的数据源
	 * @param useChar
	 *            String 操作符
	 * @param size
	 *            int 分成指定的个数，其它的作为元素最后的一个
	 * @return String[] 分离后的字符串集合
	 */
	public static String[] splitString(String source, String useChar, int size) {
		Vector<String> list = new Vector<String>();
		if (source == null)
			return new String[] { "" };
		int start = 0;
		int end = source.indexOf(useChar);
		String substring;
		int index = 0;
		while (end >= 0) {
			substring = source.substring(start, end);
			list.addElement(substring);
			start = end + useChar.length();
			end = source.indexOf(useChar, start);
			++index;
			// The loop stops once size-1 pieces are taken, and the rest, separators included,
			// becomes the last element. For "a,b,c,d" with "," and size 2 it ends after "a",
			// giving {a, "b,c,d"}. A size of 1 or less splits fully, because index is at least 1
			// when first checked.
			if (size > 0 && (size == (index + 1)))
				break;
		}
		substring = source.substring(start, source.length());
		list.addElement(substring);
		String[] result = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.elementAt(i);
		}
		return result;
	}

	/**
	 * splitString 将输入的数据源中的字符进行分离
	 * 
	 * @param source
	 *            String 将要解析的数据源
	 * @param useChar
	 *            String 操作符
	 * @return Vector 分离后的字符串集合
	 */
	public static Vector splitStringVec(String source, String useChar) {
		Vector<String> list = new Vector<String>();
		// Null is treated as empty text, so the result holds one empty string; the working Vector
		// itself is returned rather than copied to an array.
		if (source == null)
			source = "";
		int start = 0;
		int end = source.indexOf(useChar);
		String substring;
		while (end >= 0) {
			substring = source.substring(start, end);
			list.addElement(substring);
			start = end + useChar.length();
			end = source.indexOf(useChar, start);
		}
		substring = source.substring(start, source.length());
		list.addElement(substring);
		return list;
	}

	/**
	 * 转换成整型
	 */
	public static int String2Int(String s) {
		int numberAmount = 0;
		// Null, blank or unparsable text gives 0. Only the blank check trims, so digits with
		// surrounding spaces fail parseInt and also give 0.
		if (s == null || s.trim().equals(""))
			return numberAmount;
		// One fixed literal maps to 100 before any parsing.
		if (s.equals("永久保存"))
			return 100;
		try {
			numberAmount = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return numberAmount;
	}
	
	/**
	 * 转换成整型
	 */
	public static int String2Int(String s,int defaultValue) {
		// Follows the same rules as the one-argument version without the special literal:
		// defaultValue covers null, blank and unparsable input.
		int numberAmount = defaultValue;
		if (s == null || s.trim().equals(""))
			return numberAmount;
		try {
			numberAmount = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return numberAmount;
	}

	/**
	 * 转换成双精度实型
	 */
	public static double String2Double(String s, double defaultValue) {
		double numberAmount = defaultValue;
		if (s == null || s.trim().equals(""))
			return numberAmount;
		try {
			// Double.parseDouble trims surrounding whitespace itself, so " 2.5" parses here,
			// unlike the int and long readers.
			numberAmount = Double.parseDouble(s);
		} catch (NumberFormatException e) {
		}
		return numberAmount;
	}

	/**
	 * 转换成浮点实型
	 */
	public static float String2Float(String s, float defaultValue) {
		float numberAmount = defaultValue;
		if (s == null || s.trim().equals(""))
			return numberAmount;
		try {
			numberAmount = Float.parseFloat(s);
		} catch (NumberFormatException e) {
		}
		return numberAmount;
	}

	/**
	 * 转换成长整型
	 */
	public static long String2Long(String s, long defaultValue) {
		long numberAmount = defaultValue;
		if (s == null || s.trim().equals(""))
			return numberAmount;
		try {
			// Long.parseLong does not trim, so padded digits fall back to defaultValue.
			numberAmount = Long.parseLong(s);
		} catch (NumberFormatException e) {
		}
		return numberAmount;
	}

	/**
	 * replaceAll 将输入的数据源中的src字符进行指定字符dest替换
	 * 
	 * @param str
	 *            String 将要处理的数据源
	 * @param src
	 *            String 将要替换的字符
	 * @param dest
	 *            String 替换成指定的字符
	 * @return String 返回处理后的字符串
	 */
	public static String replaceAll(String str, String src, String dest) {
		// Joins the split pieces with dest, then removes the dest appended after the final piece.
		// For "a-b" with src "-" and dest "+", the pieces {a, b} become "a+b+" and then "a+b".
		String[] temp = splitString(str, src);
		String s = "";
		for (int i = 0; i < temp.length; i++)
			s += temp[i] + dest;
		if (s.length() > 0)
			return s.substring(0, s.length() - dest.length());
		else
			return s;
	}

	/**
	 * 将带参数的字符串赋值
	 * 
	 * @param original
	 * @param parameterStr
	 *            参数
	 * @param spliteStr
	 *            指定的格式字符
	 * @return
	 */
	public static String replaceParameterToString(String original,
			String parameterStr, String spliteStr) {
		// Consumes original from the front. Each found placeholder appends the text before it plus
		// parameterStr, then original is cut to what follows it. When no placeholder remains, the
		// rest is appended whole. For "x{1}y" with "P" this appends "xP", then "y", giving "xPy".
		StringBuffer sb = new StringBuffer(original.length() * 2);
		int i = 0;
		boolean done = false;
		while (i < original.length() && !done) {
			int start = original.indexOf(spliteStr, i);
			if (start == -1) {
				done = true;
				sb = sb.append(original);
			} else {
				sb.append(original.substring(i, start) + parameterStr);
				i = start + spliteStr.length();
			}
			// Resetting i to 0 after trimming keeps indexOf relative to the shortened text. A
			// placeholder at the very end sets done with nothing more appended.
			if (i < original.length()) {
				original = original.substring(i);
				i = 0;
			} else {
				done = true;
			}
		}
		return sb.toString();
	}

	/**
	 * 格式字符参数赋值
	 * 
	 * @param original
	 *            待处理的字符串
	 * @param parameter
	 *            参数
	 * @return
	 */
	public static String paraToString(String original, String[] parameter) {
		String spliteStr;
		for (int i = 0; i < parameter.length; i++) {
			// Placeholders are numbered from 1, so parameter[0] replaces every "{1}". Passes run
			// in order, so a value that contains "{2}" is itself replaced by the next pass.
			spliteStr = "{" + Integer.toString(i + 1) + "}";
			original = replaceParameterToString(original, parameter[i],
					spliteStr);
		}
		return original;
	}

	/**
	 * printSplitCharResult 打印用原字符做的数据源的分离后的字符
	 * 
	 * @param source
	 *            String 将要分割的数据源
	 * @param splitChar
	 *            char 分割符(实际分割符号如","分号等字符)
	 */
	public static void printSplitCharResult(String source, char splitChar) {
		String[] s = splitString(source, splitChar);
		for (int i = 0; i < s.length; i++) {

			System.out.print(s[i]);
			if (i != s.length - 1)
				System.out.print(", ");
		}
		// Elements are printed comma-separated on one line, followed by the element count.
		System.out.println("], size = " + s.length);
	}

	public static String joinArrayToString(String[] source) {
		String sourseStr = "";
		// A null array returns null, while an empty array returns an empty string.
		if (source == null || "".equals(source))
			return null;
		for (int i = 0; i < source.length; i++) {
			if (i != source.length - 1)
				sourseStr += source[i] + ",";
			else
				sourseStr += source[i];
		}
		return sourseStr;
	}

	/**
	 * 将数值型字符按小数点位置截取 convertStringToDecimal
	 * 
	 * @param source
	 *            需要处理的字符
	 * @param bitNos
	 *            保留的小数字位数之和
	 * @return String
	 */
	public static String convertStringToDecimal(String source, int bitNos) {
		String result = "";
		if (source == null || "".equals(source) || bitNos < 0)
			return result;
		if (source.indexOf(".") >= 0) {
			// bitNos counts the dot as one of the kept characters, so "3.14159" with bitNos 3
			// gives "3.14" and with bitNos 0 gives "3". Text without a dot yields an empty string.
			result = source.substring(0, Math.min(source.indexOf(".") + bitNos, source.length()));
		}
		return result;
	}

	public static String format(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
	
	/**
	 * Falls back to s only for null; an empty str is returned as it is.
	 */
	public static String format(String str,String s) {
		if (str != null) {
			return str;
		}
		return s;
	}

	/**
	 * 根据key值内的数值
	 * 
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String parseJson2String(JSONObject obj, String key)
			throws JSONException {
		String result = "";
		// Gives the empty string when the key is missing or its value reads as the text "null",
		// which includes JSON null. getString turns numbers and booleans into their text.
		if (obj != null && !"".equals(obj) && !"".equals(key)
				&& obj.has(key) && !"null".equals(obj.getString(key)))
			result = obj.getString(key);

		return result;
	}

	public static int parseJson2Int(JSONObject obj, String key)
			throws JSONException {
		int result = 0;
		if (obj != null && !"".equals(obj) && !"".equals(key)
				&& obj.has(key) && !"null".equals(obj.getString(key)))
			result = Integer.parseInt(obj.getString(key));

		return result;
	}

	public static Boolean parseJson2Boolean(JSONObject obj, String key)
			throws JSONException {
		boolean result = false;
		if (obj != null && !"".equals(obj) && !"".equals(key)
				&& obj.has(key))
			result = obj.getBoolean(key);

		return Boolean.valueOf(result);
	}
	/**
	 * check if input str is empty
	 * */
	public static boolean isEmpty(String compare) {
		// Whitespace-only text counts as empty.
		if(compare == null || "".equals(compare.trim())) {
			return true;
		}
		return false;
	}
	/**
	 * 判断手机号码格式
	 * 
	 * @param str
	 * @return
	 */

	public static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Requires exactly 11 digits, the first being 1.
		p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$"); // 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	/**
	 * 判断电话号码格式
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isPhone(String str) {
		boolean check = false;
		if (isMobile(str)) {
			check = true;
			return check;
		}

		Pattern p1 = null, p2 = null;
		Matcher m = null;
		boolean b = false;
		p1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$"); // 验证带区号的
		p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$"); // 验证没有区号的
		// Mobile numbers pass first. Otherwise length picks the pattern. Text over 9 characters
		// must be a 0, two or three nonzero digits, a hyphen and 5 to 10 digits, as in
		// "021-12345678". Shorter text must be 6 to 9 digits not starting with 0.
		if (str.length() > 9) {
			m = p1.matcher(str);
			b = m.matches();
		} else {
			m = p2.matcher(str);
			b = m.matches();
		}
		return b;
	}

	public static boolean isEmail(String email) {

		String str = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

		Pattern p = Pattern.compile(str);

		Matcher m = p.matcher(email);

		return m.matches();

	}

	/**
	 * 判断是否为空
	 * 
	 * @param string
	 * @return 如果为空则返回true,否则动返回false;
	 */
	public static boolean isEmptyString(String string) {
		// Besides null and blank text, the literal "null" counts as empty, matching the JSON and
		// Object readers.
		if (null == string || string.trim().length() == 0
				|| string.equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断价格是否为空
	 * 
	 * @param string
	 * @return 如果为空则返回true,否则动返回false;
	 */
	public static boolean isEmptyPriceString(String string) {
		// Adds "0" to the empty cases, so a zero price is treated as absent.
		if (null == string || string.trim().length() == 0
				|| string.equals("null") || string.equals("0")) {
			return true;
		}

		return false;
	}

	public static String parseObject2String(Object str) {
		String strResult = "";
		// Null, the text "null" and whitespace-only values become the empty string; other values
		// keep their toString form untrimmed.
		if (null != str && !str.toString().equals("null")
				&& str.toString().trim().length() != 0)
			strResult = str.toString();
		return strResult;
	}

	public static String parseMap2String(Map map, String key) {
		String strResult = "";
		// A null map or missing key gives the empty string; present values go through the same
		// rules.
		if (null != map && map.containsKey(key)) {
			strResult = parseObject2String(map.get(key));
		}
		return strResult;
	}

	public static String parseObjectSubStringLastFour(Object str) {
		String strResult = "";
		if (null != str && !str.toString().equals("null")
				&& str.toString().trim().length() != 0) {
			strResult = str.toString();
			// Keeps only the last four characters, so "6222001234" gives "1234"; shorter text is
			// returned whole.
			if (strResult.length() > 4)
				strResult = strResult.substring(strResult.length() - 4);
		}
		return strResult;
	}

	public static String parseObject2TimeStr(Object str) {
		String strResult = "";
		if (null != str && !str.toString().equals("null")
				&& str.toString().trim().length() != 0) {
			strResult = str.toString();
			// Text over 10 characters is cut to its first 10 and dashes become dots, so yyyy-MM-dd
			// followed by a time becomes yyyy.MM.dd. Shorter text keeps its dashes.
			if (strResult.length() > 10) {
				strResult = strResult.substring(0, 10);
				strResult = strResult.replaceAll("-", ".");
			}
		}
		return strResult;
	}

	public static String parseObjectTimeStr(Object str) {
		String strResult = "";
		if (null != str && !str.toString().equals("null")
				&& str.toString().trim().length() != 0) {
			strResult = str.toString();

			// Replaces every dash with a dot without changing the length.
			strResult = strResult.replaceAll("-", ".");

		}
		return strResult;
	}

	public static String parseObjectSubsStr(Object str, int num) {
		String strResult = "";
		if (null != str && !str.toString().equals("null")
				&& str.toString().trim().length() != 0) {
			strResult = str.toString();

			// Text longer than num is cut to num characters plus "...", so "abcdef" with num 3
			// gives "abc...".
			if (strResult.length() > num) {
				strResult = strResult.substring(0, num) + "...";

			}

		}
		return strResult;
	}

	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			// Flag 0 requests no extra package details; only versionName is read.
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = packInfo.versionName;
		
		return version;
	}
	
	public static String getVersion(Context context) {
	    PackageManager manager = context.getPackageManager();
	    PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	    String version = info.versionName;
	    // A version name longer than five characters is cut to its first five; a failed lookup
	    // returns "" instead.
	    return version.substring(0, Math.min(5, version.length()));
	  }

	/**
	 * 解析<img src="sss" alt=""/>
	 * 
	 * @param str
	 * @return JSON数组格式的字符串
	 */
	public static String parseSrcObject(String str) {
		String result = "";

		if (isEmptyString(str)) {
			result = "";
			return result;
		}
		String strResult;

		strResult = str;
		// Rewrites img tags into JSON-like objects by text substitution: "<" becomes "{", "/>"
		// becomes "},", and the src and alt attributes become "goods_brief" and "alt" keys.
		strResult = strResult.replaceAll("<", "{").replaceAll("/>", "},")
				.replaceAll("img src=", "\"goods_brief\":")
				.replaceAll(" alt=", " ,\"alt\":");

		// Drops the last character, expected to be the comma added after the final tag, before
		// wrapping the text in brackets.
		strResult = strResult.substring(0, strResult.length() - 1);
		result = "[" + strResult + "]";

		return result;
	}

	/**
	 * 解析<img src="sss" alt=""/>
	 * 
	 * @param str
	 * @return 图片地址
	 */
	public static String parserSrcStr(String str) {
		String strResult = "";

		if (isEmptyString(str)) {
			strResult = "";
			return strResult;
		}

		// Strips the fixed prefix and the exact suffix " alt="" />", so <img src="p.jpg" alt="" />
		// yields p.jpg. Text not starting with "<img src" is returned unchanged.
		if (str.startsWith("<img src")) {
			strResult = str;
			strResult = strResult.replaceAll("<img src=\"", "");
			strResult = strResult.replaceAll("\" alt=\"\" />", "");

		} else
			strResult = str;

		return strResult;
	}

	public static int getCount(JSONObject obj) {
		int countInt = 0;
		try {

			// total 字段本身是含 count 的 JSON 对象
			String total = parseJson2String(obj, "total");
			// A missing total gives an empty string, and parsing that throws JSONException, which
			// is caught so 0 is returned.
			countInt = parseJson2Int(new JSONObject(total), "count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countInt;
	}
	public static String getRandomString(int length) { // length表示生成字符串的长度
		// Characters are drawn uniformly from these 36 lowercase letters and digits with
		// java.util.Random; a length of 0 or less gives an empty string.
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
