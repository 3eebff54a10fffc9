/*
 * Small helpers that read the channel tag from the manifest metadata and keep the last game user
 * in the private game_user preferences, copied into AppConfig.
 */
package com.evvorix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evvorix.config.AppConfig;
import com.evvorix.model.LoginMessage;

public class Utils {
	private static final String GAME_FILE = "game_user";

	/**
	 * 渠道号：应用清单中meta-data "agent"的值
	 */
	public static String getAgent(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Any metadata type is turned into text with toString; a missing bundle or key gives
			// an empty string.
			return meta == null || meta.get("agent") == null ? "" : meta.get("agent").toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 读出上次登录游戏的用户，放回AppConfig
	 */
	public static String getSeferencegame(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GAME_FILE, Context.MODE_PRIVATE);
		// AppConfig is overwritten only when a uid was saved; otherwise the current AppConfig.uid
		// is returned as it is, which may be null.
		if (sp.contains("uid")) {
			AppConfig.uid = sp.getString("uid", "");
			AppConfig.userName = sp.getString("uname", "");
		}
		return AppConfig.uid;
	}

	/**
	 * 保存登录游戏的用户
	 */
	public static void saveSeferencegameuser(Context context, LoginMessage result) {
		// Stores uid and uname from the login reply; commit writes synchronously.
		context.getSharedPreferences(GAME_FILE, Context.MODE_PRIVATE).edit()
				.putString("uid", result.getUid())
				.putString("uname", result.getUname()).commit();
	}
}
