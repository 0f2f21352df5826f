/*
 * Holds process-wide static settings, a token that is read from the database once and then cached,
 * and a debug logger.
 */
package com.melvovio.app.utils;

import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;

import com.melvovio.app.utils.database.DB;

public class App {
	static public String id = "300000594";
	static public String typeid = "300000594";
	static public String notify = "";
	public static boolean tablet = false;
	public static int notifycolor = Color.WHITE;
	public static int defaultnoticolor = Color.argb(170, 34, 34, 34);
	
	public static Camera camera;
	
	static private String token;
	
	/**
	 * The first call reads the token from the "app" row matching id and caches it; a null stored
	 * token stays null, so every later call queries again.
	 */
	public static String getToken(){
		if(token == null){
			TCObject ret = DB.getFirstObject("app", "id", id);
			token = ret.get("token");
		}
		return token;
	}
	
	static public class Dev {
		static private final String TAG = "FRD";
		public static boolean logRequests = true;
		
		static public void log(String log){
			log("LOG", log);
		}
		
		/**
		 * The tag is "FRD_" plus the title, so the one-argument form logs under "FRD_LOG".
		 */
		static public void log(String title, String log){
			Log.d(TAG+"_"+title, log);			
		}
	}

}
