/*
 * Holds the relative paths of the server's web-service methods and builds full request URLs from
 * them. Each builder starts from one of two fixed bases (the API host, or the image host when
 * isImage is true), appends a method path, then adds query parameters. Most builders read login
 * state from Configuration, so the session id is filled only while logged in. Callers pick a
 * METHOD_ constant or pass their own path, and use the returned string as the request URL.
 */
package com.velsalix.icloudzume.application.config;

public class WebServiceConstant {
	/**
	 * Each path is appended directly after a base that already ends in a slash, so a path must not
	 * begin with one.
	 */
	public static final String METHOD_USER_LOGIN = "security/loginUser";//登陆
	public static final String METHOD_QUERY_MYCOLLECTION = "membercenter/queryMyFavorite";//查询我的收藏
	public static final String METHOD_BRAND_QUERY_HOTINFO = "online/queryHotInfo";//查询热门榜单
	public static final String METHOD_QUERY_MYMESSAGE = "membercenter/myMessage";//查询我的消息
	public static final String METHOD_QUERY_MYCOMMENT = "membercenter/queryMyComment";//查询我的评论
	public static final String METHOD_QUERY_MYTOPIC = "topic/queryMyTopic";//查询我的话题
	public static final String METHOD_LEAVE_WORDS = "common/leaveWords";//留言
	public static final String METHOD_USER_REGISTER = "security/registerUser";//注册
	public static final String METHOD_QUERY_TOPIC = "topic/queryTopic";//查询话题
	public static final String METHOD_UPDATE_ALLMESISREAD = "membercenter/updateAllMesIsRead";//消息全部已读
	public static final String METHOD_TOPIC_LOADCOLUMNS = "topic/loadColumns";//加载话题栏目
	public static final String METHOD_UPDATE_TOPIC = "topic/uploadTopic";//上传话题
	public static final String METHOD_DELETE_ONE_MYMESSAGE = "membercenter/delMyMessage";//删除消息
	public static final String METHOD_DELETE_ONE_COMMENT ="membercenter/delComment" ;//删除一条评论
	public static final String METHOD_GET_OTHE_USERINFO ="onlineScheme/getOtherDesignerUserInfo" ;//获得其它用户的信息
	public static final String METHOD_GET_CASEMODEL_LIST = "onlineScheme/queryOnlineModelScheme";//经典案例列表
	public static final String METHOD_GET_CASE_LIST = "onlineScheme/queryShareDesignScheme";//随便看看列表
	public static final String METHOD_GET_CASEDESIGN_DETAILS = "onlineScheme/designSchemeDetail";//单个案例查看详情
	public static final String METHOD_SUBMIT_COMMET = "onlineScheme/addUserComment";//添加用户评论
	public static final String METHOD_SUBMIT_GOODS_COMMET = "online/addUserComment";//添加用户商品评论
	/**
	 * Three comment endpoints share the addUserComment name and differ only in their module
	 * prefix: onlineScheme, online and common.
	 */
	public static final String METHOD_SUBMIT_USER_COMMET = "common/addUserComment";
	public static final String METHOD_SHARE_INFO = "onlineScheme/shareToSocial";//分享信息
	
	public static final String METHOD_GET_CHECKCODE = "security/sendCheckCode";//发送校验验证码
	public static final String METHOD_GET_GOODS_DETAILS = "online/queryGoodsDetailByGoodsId";//查询商品详情
	public static final String METHOD_ATTENTIONDESIGNER = "common/attentionDesigner";//关注设计师
	public static final String METHOD_QUERY_MYATTENTION_AND_FANS = "membercenter/myAttentionOrFans";//获取我的关注或者粉丝列表
	public static final String METHOD_GET_ONLINECATEGORYANDBRAND = "online/getOnlineCategoryAndBrand";//查询品类和品牌数据
	/**
	 * This path has no module prefix, so the built URL places it directly under the host root.
	 */
	public static final String METHOD_GET_PRODUCE_BIG_TYPE = "prod_attrs";
	public static final String METHOD_COMMON_COLLECTION = "common/addUserFavorite";//用户收藏接口
	public static final String METHOD_DESIGN_COLLECTION = "onlineScheme/favoritesDesignScheme";//方案收藏
	public static final String METHOD_USER_RESET_PWD = "security/resetPassword";//用户找回密码
	public static final String METHOD_USER_FEEDBACK = "ipad/sendUserFeedback";//用户意见反馈
	public static final String METHOD_CHECK_MOBILE_OREMAIL = "membercenter/checkMobileOrEmail";//用户修改信息校验手机号和邮箱是否被使用
	public static final String METHOD_CHANGE_USER_PWD = "security/resetNewPassword";//修改新密码
	public static final String METHOD_SHARE_QUERY_MEMBERCENTER = "membercenter/queryMembercenter";//查询个人中心信息
	public static final String METHOD_UPDATE_USER_ICON = "membercenter/uploadCustomPhoto";//上传个人头像
	public static final String METHOD_BRAND_QUERY_OFFLINEGOODS = "online/queryOfflineGoodsBy";//查询离线品牌类别，供用户下载品牌信息
	/**
	 * Holds the same path as METHOD_BRAND_QUERY_OFFLINEGOODS, so either name yields an identical
	 * URL.
	 */
	public static final String METHOD_QUERYOFFLINEGOODS_BY = "online/queryOfflineGoodsBy";//查询离线品牌
	public static final String METHOD_ACQUIRELOCATIONINFO = "security/acquireLocationInfo";//查询定位城市信息
	public static final String METHOD_BRAND_QUERY_LIKECATNAME = "online/queryLikeCatName";//查询品牌列表
	public static final String METHOD_BRAND_INFO = "online/brandInfo";//查询品牌详情
	
	public static final String METHOD_GET_BACKBOND = "cash/acquireCashReturn";//领取返现
	public static final String METHOD_ACQUIRE_WITHDRAW = "cash/acquireWithDraw";//提现
	public static final String METHOD_GET_MYBACKBONDINFO = "cash/getMyCashReturnInfo";//获取我的返现中心信息
	public static final String METHOD_QUERYOFFLINEGOODS_BYMARK="online/queryOfflineGoodsByMark";
	public static final String METHOD_ACQUIREALLCITIES = "security/acquireAllCities";//查询所有城市
	public static final String METHOD_DELETE_ONE_BACKBOND = "cash/delMyCashReturn";//删除一条返现信息
	public static final String METHOD_UPDATE_USER_INFO = "membercenter/modifyUserInfo";//更新用户信息
	public static final String METHOD_QUERYEQUALANGLE_GALLERY = "online/queryEqualAngleGallery";//查询效果图画廊
	public static final String METHOD_UPLOAD_SCHEME = "ipad/uploadScheme";//上传方案
	public static final String METHOD_GET_MYACCOUNTINFO = "cash/getMyAccountInfo";//获取我的账户信息
	public static final String METHOD_GET_USERONLINE_PHOTOS = "membercenter/getUserOnlinePhotos";//获取效果图画廊列表
	public static final String METHOD_APPLY_FORMODIFYINFO = "membercenter/applyForModifyInfo";//申请修改信息
	public static final String METHOD_QUERY_DESIGNER = "membercenter/queryDesignerInfo";//查询设计师信息
	public static final String METHOD_GOODS_COLLECTION = "online/favoritesGoods";//商品收藏
	public static final String METHOD_DOWNLOAD_DATA = "ipad/downloadUpdateData";//下载离线数据
	public static final String METHOD_DOWNLOAD_SINGLEDESIGN_GOODS = "online/downloadSingleGoods";//下载单个商品详情
	public static final String METHOD_DOWNLOAD_SINGLEDESIGN_SCHAME = "ipad/downloadSingleDesignScheme";//下载单个方案详情
	public static final String METHOD_CHECK_DATA_UPDATE = "ipad/checkDataUpdate";//检测是否有数据更新
	/**
	 * readyUpdateData() below writes this same path as a literal instead of reading the constant,
	 * so changing the constant does not change that builder.
	 */
	public static final String METHOD_READYUPDATE_DATA = "ipad/readyUpdateData";//准备更新数据
	public static final String METHOD_CHECK_VERSION_UPDATE = "ipad/checkAppUpdate";//检测是否需要更新软件版本
	public static final String METHOD_QUERY_TOPIC_DETAILS = "topic/queryTopicDetail";//查询话题详情
	
	/**
	 * 获取webservice地址
	 * @param isImage true表示图片服务器
	 * @param methordStr webservice调用字符串
	 */
	public static String getWebServiceStr(boolean isImage,String methordStr){
		StringBuffer sb = new StringBuffer();
        // isImage only switches the base; the method path and the parameters that follow are the
        // same for both hosts.
        sb.append(isImage ? "http://images.furnish-service.example/" : "http://api.furnish-service.example:80/");
        // The sessionId key is always present, and its value is empty when Configuration reports
        // no login. Example: while logged out, getWebServiceStr(false, METHOD_USER_LOGIN) gives
        // the API base followed by
        // security/loginUser?sessionId=&dbScheme=publish&source=androidPhone and then the
        // clientVersion pair.
        sb.append(methordStr).append("?sessionId=").append(Configuration.getIsLogin()?Configuration.getSessionId():"");
        sb.append("&dbScheme=publish");
        sb.append("&source=androidPhone");
        // The client version string is written literally in every builder, so changing it means
        // editing each method.
        sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
	
	/**
	 * Same shape as getWebServiceStr, but it sends a filePath parameter carrying fileDownLoadPath
	 * in place of dbScheme=publish.
	 */
	public static String getDownloadServiceStr(boolean isImage,String methordStr,String fileDownLoadPath){
		StringBuffer sb = new StringBuffer();
        sb.append(isImage ? "http://images.furnish-service.example/" : "http://api.furnish-service.example:80/");
        sb.append(methordStr).append("?sessionId=").append(Configuration.getIsLogin()?Configuration.getSessionId():"");
        // The path is appended as given, so callers must supply a value already fit for a query
        // string. A null argument is written by StringBuffer as the text null.
        sb.append("&filePath=").append(fileDownLoadPath);
        sb.append("&source=androidPhone");
        sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
	
	
	/**
	 * 获取登录webservice字符串
	 */
	public static String getLoginServiceStr(String methordStr){
		// Builds the login URL without consulting Configuration. The sessionId value is always
		// empty and no dbScheme is sent.
		StringBuffer sb = new StringBuffer();
        sb.append("http://api.furnish-service.example:80/");
        sb.append(methordStr).append("?sessionId=");
        sb.append("&source=androidPhone");
        sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
		
	}
	

	/**
	 * 获取商品详情地址
	 */
	public static String getGoodsDetails(String goodsId,String cityCode,String cityName){
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.furnish-service.example:80/");
		sb.append(METHOD_GET_GOODS_DETAILS);
		// Unlike the other builders, this one always targets METHOD_GET_GOODS_DETAILS and puts
		// dbScheme before sessionId.
		sb.append("?dbScheme=publish&sessionId=").append(Configuration.getIsLogin()?Configuration.getSessionId():"");
		// goodsId, cityCode and cityName are appended as they are. For example, a null cityName
		// produces cityName=null, and a name with spaces or non-ASCII characters enters the URL
		// unencoded.
		sb.append("&goodsId=").append(goodsId);
		sb.append("&cityCode=").append(cityCode);
		sb.append("&cityName=").append(cityName);
		sb.append("&source=androidPhone");
		sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
	

	/**
	 * Builds a URL for a caller-chosen method with a designSchemeId parameter, filling sessionId
	 * only while logged in. getSingleGoods below has the same shape, with goodsId in place of
	 * designSchemeId.
	 */
	public static String getSingleDesignSchame(String methordStr,String designSchemeId){
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.furnish-service.example:80/");
		sb.append(methordStr);
		sb.append("?sessionId=").append(Configuration.getIsLogin()?Configuration.getSessionId():"");
		sb.append("&designSchemeId=").append(designSchemeId);
		sb.append("&source=androidPhone");
		sb.append("&dbScheme=publish");
		sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
	
	public static String getSingleGoods(String methordStr,String goodsId){
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.furnish-service.example:80/");
		sb.append(methordStr);
		sb.append("?sessionId=").append(Configuration.getIsLogin()?Configuration.getSessionId():"");
		sb.append("&goodsId=").append(goodsId);
		sb.append("&source=androidPhone");
		sb.append("&dbScheme=publish");
		sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
	
	/**
	 * Takes no arguments and never reads Configuration, so this URL carries no sessionId key at
	 * all. It sends scheme=publish rather than dbScheme, and leaves appType empty.
	 */
	public static String readyUpdateData(){
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.furnish-service.example:80/");
		sb.append("ipad/readyUpdateData");
		sb.append("?scheme=publish");
		sb.append("&appType=");
		sb.append("&source=androidPhone");
		sb.append("&clientVersion=").append("1.3.02015060101");
		return sb.toString();
	}
}
