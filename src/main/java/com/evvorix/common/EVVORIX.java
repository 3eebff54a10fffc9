/*
 * Holds the game's callback Handler and rewrites the external-storage account file so that the
 * login in AppConfig.loginMap becomes its first line.
 */
package com.evvorix.common;

import android.content.Context;
import android.os.Handler;

import com.evvorix.config.AppConfig;
import com.evvorix.utils.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class EVVORIX {
	/** 游戏设置的回调：what=1登录结果LoginMessageinfo，what=2支付结果String */
	public static Handler handler;

	/**
	 * 把AppConfig.loginMap中的账号写到SD卡账号文件的第一行，同名的旧行去掉
	 */
	public static void saveUserToSd(Context context) {
		String user = AppConfig.loginMap.get("user");
		Map<String, String> map = new UserInfo().userMap();
		File file = UserInfo.file();
		file.getParentFile().mkdirs();
		try {
			// Opening without append empties the file, so the old lines must already be in map,
			// which is read above.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(user + ":" + AppConfig.loginMap.get("pwd") + ":"
					+ AppConfig.loginMap.get("uid") + "\n");
			for (int i = 0; i < map.size(); i++) {
				// The check needs the colon: when user is alice, a line alice:... is dropped but a
				// line alicex:... is kept.
				if (!map.get("user" + i).startsWith(user + ":")) {
					writer.write(map.get("user" + i) + "\n");
				}
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
