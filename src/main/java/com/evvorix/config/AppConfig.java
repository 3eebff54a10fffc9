/*
 * Process-wide static settings and session state that the screens and the network layer share,
 * read and written with no locking.
 */
package com.evvorix.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的全局配置，游戏在打开登录界面前设置appId、appKey和服务器地址
 */
public class AppConfig {
	public static int appId;
	public static String appKey = "";
	/** 服务器地址，例如 http://host:port */
	public static String serverUrl = "";

	public static boolean isShow;
	public static boolean isFirst;

	public static Map<String, String> tempMap = new HashMap<String, String>();
	public static Map<String, String> loginMap = new HashMap<String, String>();
	public static Map<String, String> initMap = new HashMap<String, String>();

	public static String gametoken, time, uid, userName;
	public static String USERURL, ORDERURL, libaourl, FPWD;
	public static String Sessid = "";

	/**
	 * Looks up a resource by name and type through getIdentifier, which returns 0 when nothing
	 * matches.
	 */
	public static int resourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * Overwrites the three keys that EVVORIX.saveUserToSd later writes to the account file.
	 */
	public static void saveMap(String user, String pwd, String uid) {
		loginMap.put("user", user);
		loginMap.put("pwd", pwd);
		loginMap.put("uid", uid);
	}
}
