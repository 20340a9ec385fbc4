/*
 * Static holder for app settings kept in one private SharedPreferences file, plus an in-memory
 * counter of notification IDs and a network check. setSysContext must run before the other
 * members, because the first getter or setter opens the preference file lazily from that context
 * and the network check asks it for the connectivity service. After checkPreference, each getter
 * reads one fixed key with a default and each setter writes one key and commits at once, so values
 * survive restarts. The notification counter and its ID list live only in memory and are cleared
 * by reset.
 */
package com.velsalix.icloudzume.application.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/*
 * 应用配置，基于SharedPreferences保存和读取配置数据
 * */

public class Configuration
{
    /**
     * Shared by every static member; it stays null until setSysContext is called.
     */
    static Context               mContext;
    private static boolean       currentNetStatus;
    /**
     * Created only by initProperties, holding two empty lists under err_type and err_level.
     */
    static Properties            properties;
    /**
     * Opened once by checkPreference and then reused by every accessor, so a later context change
     * does not reopen it.
     */
    private static SharedPreferences   mySharedPreference=null;
    /**
     * Next notification ID to hand out; it starts at 1 and reset puts it back to 1.
     */
    static int                   notify_id    = 1;
    /**
     * Every ID handed out since the last reset, in the order issued; reset sets it to null and
     * generateNotifycationID creates it again.
     */
    static ArrayList<Integer>    notifIds     = new ArrayList<Integer>();

    /*************************************************************
     * sysContext 当前应用程序运行环境 
     *************************************************************/
    /**
     * 
     * @return 当前应用的Context
     */
    public static Context getSysContext()
    {
        return mContext;
    }

    /**
     * 设置当前最上层的可以操作的context 
     * @param mContext
     */
    public static void setSysContext(Context mContext )
    {
        // The preference file is not reopened here, so a context set after the first accessor call
        // only affects getSysContext and the network check.
        Configuration.mContext = mContext;
    }

    /**
     * Opens the file under the AppConstant name and mode only on the first call; it throws
     * NullPointerException if setSysContext has not supplied a context yet.
     */
    private static void checkPreference(){
        if(Configuration.mySharedPreference==null)
        {                     
            Configuration.mySharedPreference = Configuration.mContext.getSharedPreferences(AppConstant.ACTIVITY_PREFERENCE, AppConstant.MODE_PRIVATE);
        }
    }        
    
    /**
     * Does not call checkPreference, so it answers false for every key until some other accessor
     * has opened the preference file.
     */
    public static boolean containKey( String key){
        
        if( mySharedPreference ==null){
            return false;
        }
        return mySharedPreference.contains(key);
    }
    /**
     * Returns "" both for a missing key and for a stored empty string, so callers cannot tell
     * these two cases apart.
     */
    public static String getSpecifiedPreferenceString( String Key ){
        String result="";
        checkPreference();
        if(mySharedPreference != null){
            result = mySharedPreference.getString(Key, "");
        }
        return result;
    }
    
    /**
     * Every entry goes into one editor and is written by a single commit, so the whole batch is
     * saved together; an empty map commits with nothing changed.
     */
    public static void commitPreferenceData( HashMap<String , String> datas,int caller )
    {
        checkPreference();
        if ( Configuration.mySharedPreference != null)//caller表示调用者
        {
        	SharedPreferences.Editor editor = Configuration.mySharedPreference.edit();
            Iterator<Map.Entry<String, String>> iter = datas.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String , String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                editor.putString(key, val);
            }
            // commit writes synchronously on the calling thread, and its success result is not
            // checked here.
            editor.commit();
        }
    }
    
    /**
     * After this, getAllNotifycationIDS returns null until the next ID is generated, and numbering
     * starts again at 1.
     */
    public static void reset()
    {
        if (notifIds != null)
        {
            notifIds.clear();
            notifIds = null;
        }
        notify_id = 1;
    }
    /**
     * Each setter of this form opens one editor, writes one key and commits immediately, so the
     * value is on disk when the call returns.
     */
    public static void setEmailSecrecy( boolean isSecrecy )
    {
    	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putBoolean("isEmailSecrecy", isSecrecy);
        editor.commit();
    }
    
    public static boolean getEmailSecrecy() 
    {
    	checkPreference();
        // A flag that has never been written reads as false.
        return Configuration.mySharedPreference.getBoolean("isEmailSecrecy", false);
    }
    public static void setPhoneSecrecy( boolean isSecrecy )
    {
    	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putBoolean("isPhoneSecrecy", isSecrecy);
        editor.commit();
    }
    
    public static boolean getPhoneSecrecy() 
    {
    	checkPreference();
        return Configuration.mySharedPreference.getBoolean("isPhoneSecrecy", false);
    }
    
    public static void setQqSecrecy( boolean isSecrecy )
    {
    	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putBoolean("isQqSecrecy", isSecrecy);
        editor.commit();
    }
    
    public static boolean getQqSecrecy() 
    {
    	checkPreference();
        return Configuration.mySharedPreference.getBoolean("isQqSecrecy", false);
    }
    
    public static String getURL() 
    {
        checkPreference();
        // When no url has been stored, falls back to the same address as
        // AppConstant.WEBSERVER_PATH; setURL overrides it for all later calls.
        return mySharedPreference.getString("url", "http://designerservice.company.example:80/");
    }
    public static void setURL(String url) 
    {
    	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("url", url);
        editor.commit();
    }
    
    /** 得到用户ID **/
     
    public static String getUserID() 
    {
        	checkPreference();
           // An empty string means no user ID has been saved yet.
           return mySharedPreference.getString("user_id", "");
    }
     
    /** 设置用户ID **/
     
    public static void setUserID(String user_id)
     {
    	  	checkPreference();
            SharedPreferences.Editor editor = mySharedPreference.edit();
            editor.putString("user_id", user_id);
            editor.commit();
     }
     

    /** 得到用户昵称 **/
    
    public static String getUserName() 
    {
        	checkPreference();
           return mySharedPreference.getString("user_name", "");
    }
    
    /** 设置用户昵称 **/
    
	public static void setUserName( String user_name)
    {
	  	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("user_name", user_name);
        editor.commit();
    }
    
    /** 得到用户token **/
    
    public static String getToken() 
    {
        	checkPreference();
           return mySharedPreference.getString("token", "");
    }
    
    /** 设置用户token **/
    
	public static void setToken( String token)
    {
	  	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("token", token);
        editor.commit();
    }
    
	/** 得到SessionId **/
	
	public static String getSessionId() 
    {
        	checkPreference();
           return mySharedPreference.getString("sessionId", "");
    }
	
	/** 设置SessionId **/
	public static void setSessionId( String sessionId)
    {
       	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("sessionId", sessionId);
        editor.commit();
    }
	
	/** 设置城市名称 **/
	
	public static void setCityName( String cityName)
    {
	  	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("cityName", cityName);
        editor.commit();
    }
	
	/** 获取城市名称 **/
	
	public static String getCityName() 
		{
	        	checkPreference();
	           return mySharedPreference.getString("cityName", "");
	    }
	
	/** 设置城市编码 **/
	
	public static void setCityCode(String cityCode)
    {
	  	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("cityCode", cityCode);
        editor.commit();
    }
	
	/** 获取城市编码 **/
	
	public static String getCityCode() 
		{
	        	checkPreference();
	           return mySharedPreference.getString("cityCode", "");
	    }
	
	/** 设置GPS城市编码 **/
	
	public static void setGpsCityCode(String gpsCityCode)
    {
	  	checkPreference();
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString("gpsCityCode", gpsCityCode);
        editor.commit();
    }
	
	/** 设置GPS城市名称 **/
	public static void setGpsCityName( String gpsCityName)
	    {
		  	checkPreference();
	        SharedPreferences.Editor editor = mySharedPreference.edit();
	        editor.putString("gpsCityName", gpsCityName);
	        editor.commit();
	    }
	
	 /** 得到GPS定位城市名称 **/
	
	 public static String getGpsCityName() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("gpsCityName", "");
	    }
	 /** 得到GPS定位城市编码 **/
	
	 public static String getGpsCityCode() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("gpsCityCode", "");
	    }
	 
	 /** 得到数据更新时间 **/
     
	    public static String getTime() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("data_update_time", "");
	    }
	     
	    /** 设置数据更新时间 **/
	     
	    public static void setTime(String date)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("data_update_time", date);
	            editor.commit();
	     }
	    

	    /** 得到用户是否已经登录 true:已经登录，false：没有登录 **/
     
	    public static boolean getIsLogin() 
	    {
	        	checkPreference();
	           // Defaults to false, so a fresh install reads as logged out until setIsLogin(true)
	           // is committed.
	           return mySharedPreference.getBoolean("isLogin", false);
	    }
	    
	    /** 设置用户是否已经登录 **/
	    
	    public static void setIsLogin(Boolean isLogin)
	    {
	    	 	// The Boolean argument is unboxed for putBoolean, so passing null throws
	    	 	// NullPointerException before anything is written.
	    	 	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putBoolean("isLogin", isLogin);
	            editor.commit();
	     }  
	    
	    /** 得到用户账号 **/
	     
	    public static String getUserNumber() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("user_number", "");
	    }
	     
	    /** 设置用户账号 **/
	     
	    public static void setUserNumber(String user_number)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("user_number", user_number);
	            editor.commit();
	     }
	    
	    /** 得到是否自动登录 **/
	     
	    public static boolean getAutoLogin() 
	    {
	        	checkPreference();
	           return mySharedPreference.getBoolean("auto_login", false);
	    }
	     
	    /** 设置是否自动登录 **/
	     
	    public static void setAutoLogin(boolean auto_login)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putBoolean("auto_login", auto_login);
	            editor.commit();
	     }
	    
	    /** 得到当前是否处于调试状态 **/
        
	    public static boolean getDebugState() 
	    {
	        	checkPreference();
	           // Unlike the other flags, this one defaults to true when the debug key has never
	           // been written.
	           return mySharedPreference.getBoolean("debug", true);
	    }
	    
	    /** 得到线路ID **/
     
	    public static String getLineID() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("line_id", "");
	    }
	     
	    /** 设置线路ID **/
	     
	    public static void setLineID(String line_id)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("line_id", line_id);
	            editor.commit();
	     }
	    
	    /** 得到消息服务器IP地址 **/
     
	    public static String getMSGIP()
	    {
	        	checkPreference();
	        	return mySharedPreference.getString("MSG_IP", "");
	    }
	    
	    
	    /** 得到消息服务器端口 **/
     
	    public static int getMSGPort() 
	    {
	        	checkPreference();
	           // The port is stored as text: a missing key parses as 0, and stored text that is
	           // not a whole number makes parseInt throw NumberFormatException.
	           return Integer.parseInt(mySharedPreference.getString("MSG_PORT", "0"));
	    }
	    
	    
	     
	    /** 得到保存数据的天数 **/
	     
	    public static String getSaveDate() 
	    {
	        	checkPreference();
	           // The day count is kept as text and defaults to "30", so callers must parse it
	           // themselves.
	           return mySharedPreference.getString("save_date", "30");
	    }
	     
	    /** 设置保存数据的天数 **/
	     
	    public static void setSaveDate(String save_date)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("save_date", save_date);
	            editor.commit();
	     }
	    
	    /** 设置站点轮廓状态 **/
	    
	    public static void setRuleOutlineSet( String rule_outline_set )
	    {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("rule_out_line", rule_outline_set);
	            editor.commit();
	    }
	    
	    /** 得到站点轮廓状态 **/
	    
	    public static String getRuleOutlineSet()
	    {
	    	checkPreference();
	        return mySharedPreference.getString("rule_out_line", "");
	    }
	    /** 得到是否交班状态 **/
	     
	    public static String getShiftSet() 
	    {
	        	checkPreference();
	           // Reads the is_login key, which is separate from the isLogin flag read by
	           // getIsLogin.
	           return mySharedPreference.getString("is_login", "");
	    }
	     
	    /** 设置交班状态 **/
	     
	    public static void setShiftSet(String shiftSet)
	     {
	    	  	checkPreference();
	            SharedPreferences.Editor editor = mySharedPreference.edit();
	            editor.putString("is_login", shiftSet);
	            editor.commit();
	     }
	    
	    /** 获得待登录班次信息 **/
	     
	    public static String getSegID() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("seg_id", "");
	    }
	    
	    /** 获得待登录班次名称信息 **/
	    
	    public static String getSegName() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("seg_name", "");
	    }
	    
	    /** 得到title名称 **/
	    
	    public static String getTitle() 
	    {
	        	checkPreference();
	           return mySharedPreference.getString("title_name", "");
	    }
	    
	    /**
	    *获取最近设置的监控视频通道名
	    */
	    public static String getLatestSurveillanceVideoDevice(){
	    	checkPreference();
	        return mySharedPreference.getString("LatestVideoDevice", "");	
	    }
	    
	    /**
	    *保存最近设置的监控视频通道名
	    */
	    public static void setLatestSurveillanceVideoDevice(String device_name){
	    	checkPreference();
	    	SharedPreferences.Editor editor = mySharedPreference.edit();
	        editor.putString("LatestVideoDevice", device_name);
	        editor.commit();
	    }
	    
	    /**
	    * 保存当前系统的语言
	    * @param languageTag 当前系统语言的
	    */
	    public static void setSystemLanguage(int languageTag){
	    	checkPreference();
	    	SharedPreferences.Editor editor = mySharedPreference.edit();
	    	editor.putInt("system_language", languageTag);
	    	editor.commit();
	    }
	    
	    /**
	    * 获取当前系统的语言
	    * @return 当前系统的语言
	    */
	    public static int getSystemLanguage(){
	    	checkPreference();
	        // Returns 0 when no language has been saved yet.
	        return mySharedPreference.getInt("system_language", 0);
	    }
	    /**
		    * 设置密码
		    */
		    public static void setPassword(String passwordStr){
		    	checkPreference();
		    	SharedPreferences.Editor editor = mySharedPreference.edit();
		        editor.putString("user_password", passwordStr);
		        editor.commit();
		    }
		    
		    /**
		    *得到密码
		    */
		    public static String getPassword(){
		    	checkPreference();
		        return mySharedPreference.getString("user_password", "");	
		    }
	    
	    /**
	    *获取最近设置的监控摄像头名
	    */
	    public static String getLatestSurveillanceCamera(){
	    	checkPreference();
	        return mySharedPreference.getString("LatestCamera", "");	
	    }
	    
	    /**
	    *保存最近设置的监控摄像头名
	    * @param camera_no 摄像头编号
	    */
	    public static void setLatestSurveillanceCameraNo(String camera_no){
	    	checkPreference();
	    	SharedPreferences.Editor editor = mySharedPreference.edit();
	        editor.putString("CameraNo", camera_no);
	        editor.commit();
	    }

	    
	    
	    /*************************************************************
	     * NotiFycation IDS 用于后台程序管理的Notifycation消息
	     *************************************************************/
	    /**
	     * 
	     * @return 当前ID，并将ID加一作为下一个ID
	     */
	    public static int generateNotifycationID ()
	    {
	        // Example: with notify_id at 1, temp is 1, the list receives 1 and notify_id becomes
	        // 2, so the next call returns 2.
	        int temp = notify_id;
	        if( notifIds == null){
	            notifIds = new ArrayList<Integer>();
	        }
	        notifIds.add(notify_id++);
	        return temp ;
	    }
	    /**
	     * @return 已生成的所有Notifycation ID
	     */
	    public static ArrayList<Integer>getAllNotifycationIDS()
	    {
	        // Returns the stored list itself, so a caller that changes it changes the recorded
	        // IDs; it is null right after reset.
	        return notifIds;
	    }
	    
	    
	    /*************************************************************
	     * NetStatus 监测当前网络环境
	     *************************************************************/
        /**
         * 获取当前网络是否可用的接口
         * @return
         */
	    public static boolean getCurrentNetsAvailable()
	    {
	        // Needs a context from setSysContext; a missing active network and one that is not
	        // available both give false.
	        ConnectivityManager cManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo info = cManager.getActiveNetworkInfo();  
	        if(null != info && info.isAvailable() )
	        {
	            currentNetStatus = true;
	        }
	        else
	        {
	            currentNetStatus = false;
	        }
	        
	        // The result is also stored in currentNetStatus and overwritten on every call.
	        return currentNetStatus;
	    }

	    // 初始化SharedPreferences和错误信息集合
	    private static void initProperties()
	    {
	        // Without a context nothing happens and properties stays null; otherwise the
	        // preference file is reopened and properties is replaced with fresh empty err_type and
	        // err_level lists.
	        if (mContext != null)
	        {
	            mySharedPreference = mContext.getSharedPreferences(AppConstant.ACTIVITY_PREFERENCE,
	                    AppConstant.MODE_PRIVATE);
	            properties = new Properties();
	            // 错误类型
	            properties.put("err_type", new ArrayList());
	            // 错误等级
	            properties.put("err_level", new ArrayList());

	        }

	    }

	    // properties未初始化时进行初始化
	    private static void ifSystemBroken()
	    {
	        // If no context is set yet, initProperties leaves properties null, so a later call
	        // tries again.
	        if (properties == null)
	        {
	            initProperties();
	        }
	    }
	}
