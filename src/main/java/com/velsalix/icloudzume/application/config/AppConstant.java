/*
 * Holds the static strings, numbers and file paths the app shares, including the SharedPreferences
 * name and mode that Configuration uses to open its preference file. Each path field is built by
 * string concatenation when the class is first loaded, from fields declared above it, so the order
 * of declarations matters. Most path fields are not final, but reassigning one later does not
 * update the paths already derived from it.
 */
package com.velsalix.icloudzume.application.config;

import android.os.Environment;

public class AppConstant
{
	/*
	 * 设计方案定制分类
	 * */
	public static final String ROOM_COTEGORY	="房间类别"; 

	public static final String ACTIVITY_PREFERENCE = "activity_preference"; // SharedPreferences名称
	public static final String FINISH_ACTIVITY_BORADCAST_ACTION = "finish_activity";// 广播关闭某个activity
	public static final int CAMERA_REQUEST_CODE =1;
	public static final int IMAGE_REQUEST_CODE =0;
	public static final int RESULT_REQUEST_CODE =2;
	public static final String IMAGE_FILE_NAME="faceImage.jpg";
	public static final String WEBSERVER_PATH					=	"http://designerservice.company.example:80/";
	public static final String ZERO                    = "0";
	public static final String ONE                      = "1";
	public static final String SUCCESS                   = "SUCCESS";
	public static final String clientVersion                 ="1.3.02015060101";
	/**
	 * Same value as Android's Context.MODE_PRIVATE, so the preference file opened with it belongs
	 * to this app alone.
	 */
	public static final int  MODE_PRIVATE = 0;
	public static final int  SUCCESSFUL = 1;
	public static final int  FAILED = 2;
	/**
	 * TOPIC_SRC_ONE, then an image file name, then TOPIC_SRC_TWO gives one img tag between two
	 * line breaks; the $$image-path$$ marker stays in the text as it stands.
	 */
	public static final String TOPIC_SRC_ONE= "<br /><img src=\"$$image-path$$user_topic/topic_image/";
	public static final String TOPIC_SRC_TWO= "\" alt=\"\" /><br />";
	// session刷新处理
	public static final String SESSION_EXPIRE                 = "111111";
	public static final String TOKEN_EXPIRE                  = "222222";
	public static final String SESSION_ERROR                 = "999";

	public static final String IMAGE_GET_BASE_PATH			="http://images.company.example/";
	
	
	
	public static final int SYS_CONF_EXCEPTION = 0x999;
	public static final String NO_SET_MOBILE = "002057";
	/**
	 * Static fields initialize in textual order, so FILE_SPLIT and PACKAGE_PREFIX must stay above
	 * the path fields that read them.
	 */
	public static String FILE_SPLIT = "/";
	public static String PACKAGE_PREFIX = "com.velsalix.icloudzume";

	/** 第三方软件包名 */
	
	public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
	/** 第三方软件下载地址 */
	public static final String DOWNLOAD_BAIDU_MAP = "http://shouji.baidu.com/soft/item?docid=7348742&from=web_alad_6";
	public static final String DOWNLOAD_TAOBAO_CLIENT = "http://shouji.baidu.com/soft/item?docid=7458043&from=web_alad_6";
	/** 私有数据库文件存放目录 */
	public static String ROOT_BASE = Environment.getDataDirectory()
			.getAbsolutePath() + FILE_SPLIT + "data" + FILE_SPLIT; // 系统根目录
	/**
	 * Example: if the data directory is /data, ROOT_BASE is "/data/data/", ROOT_FILE becomes
	 * "/data/data/com.velsalix.icloudzume/" and DIR_DB_PATH adds "databases/" to that.
	 */
	public static String ROOT_FILE = new StringBuilder(ROOT_BASE).append(
			PACKAGE_PREFIX).append(FILE_SPLIT).toString(); // 程序根目录
	public static String DIR_DB_PATH = new StringBuilder(ROOT_FILE).append(
			"databases").append(FILE_SPLIT).toString(); // 数据库存放目录

	/** SD卡存放路径 */	
	public static String SDCARD_BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() ; // SD卡根目录
	public static String DB_PATH = SDCARD_BASE_PATH  + "/com.velsalix/Sqlitedb/"; // 数据库存放目录
	
	/**
	 * Each of these directories ends in a slash, so callers append a bare file name, as
	 * SHARE_DESIGN_SCHEME_PATH does with its json name.
	 */
	public static String GOODS_DB_PATH = DB_PATH+"GoodsDb/"; // 空间、产品库的存放目录
	
	public static String CASE_FILES_EDIT_PATH= SDCARD_BASE_PATH  + "/com.velsalix/CaseEditFiles/"; //设计方案编辑中数据缓存存储目录
	public static String CASE_FILES_EDIT_GOODS_PATH= CASE_FILES_EDIT_PATH + "Goods/"; //设计方案编辑中传递产品信息的目录
	public static String CASE_FILES_EDIT_GOODSIMG_PATH= CASE_FILES_EDIT_PATH + "GoodsImg/"; //设计方案编辑中传递产品图片信息的目录
	
	
	// 设计方案列表显示所在的目录
	public static String CASE_LIST_FILE_PATH = SDCARD_BASE_PATH + "/com.velsalix/CaseListFile/";
	
	
	public static String CASE_FILES_PATH = SDCARD_BASE_PATH + "/com.velsalix/CaseFiles/"; //设计方案中数据缓存存储目录
	public static String GOODS_FILES_PATH = SDCARD_BASE_PATH + "/com.velsalix/GoodsDetailsFiles/"; //产品、空间详情中数据缓存存储目录
	public static String COMMUNITY_FILES_PATH = SDCARD_BASE_PATH + "/com.velsalix/CommunityFiles/"; //社区页面中数据缓存存储目录

    public static String SHARE_DESIGN_SCHEME_NAME = "queryShareDesignScheme.json"; //个人空间专用设计方案
    public static String SHARE_DESIGN_SCHEME_PATH = CASE_LIST_FILE_PATH + SHARE_DESIGN_SCHEME_NAME; //个人空间专用设计方案文件存储路径

	
	public static String INDIVIDUAL_CENTER_PATH = SDCARD_BASE_PATH  + "/com.velsalix/IndividualCenterFiles/"; //个人中心根目录
	public static String INDIVIDUAL_CENTER_FILENAME = "individualCenter.json"; //个人中心动态显示
	
	public static final String DATABASE_NAME = "zume.dat";
	public static String DB_NAME = "zume100.sqlite"; // 数据库名称
	public static String DB_NAME_ZIP = "zume100.zip"; // 数据库压缩包名称
	public static String APK_NAME = "zume100.apk"; // 更新软件名称
	
	public static int CURRENT_VERSION=1;
	/**
	 * Full file path made of DB_PATH followed by DB_NAME; it points into the external storage
	 * folder, not into DIR_DB_PATH under the private data directory.
	 */
	public static String DIR_DB_PATH_MAIN = DB_PATH + DB_NAME; // 数据库存放详细路径


	/** SD卡存放数据库路径 */
	public static String SDCARD_ROOT_BASE = Environment
			.getExternalStorageDirectory().getPath(); // SD卡根目录
	/**
	 * Builds a zume/data/databases/ tree under external storage that is a different folder from
	 * DB_PATH, and DIR_SDCARD_DB_FILE_PATH puts DB_NAME inside it.
	 */
	public static String DIR_SDCARD_DB_PATH = SDCARD_ROOT_BASE + FILE_SPLIT
			+ "zume" + FILE_SPLIT + "data" + FILE_SPLIT + "databases"
			+ FILE_SPLIT; // SD卡数据库存放目录
	public static String DIR_SDCARD_DB_FILE_PATH = DIR_SDCARD_DB_PATH
			+ DB_NAME; // SD卡数据库存放详细路径

	public static final String[] COLORS = {"全部","红色","橙色","黄色","绿色","蓝色","紫色","白色","粉色","黑色","棕色","灰色","米色","其他"};

	/** 定义页面之间跳转时的数据量处理 */
	public static final int CONTROL_VALUE		=	30;
	
	
	public static final String IMAGEINFO_X =  "150";
	public static final String IMAGEINFO_Y =  "200";
	
	public static final double screen_ratio = 1.333335;
	
	public static final String IPAD_DOWNLOAD_URL = "https://itunes.apple.com/cn/app/zhu-meng-jia/id929040086?mt=8&uo=4";
	
	public static final String ALLTYPE		=	"003";
	
}
