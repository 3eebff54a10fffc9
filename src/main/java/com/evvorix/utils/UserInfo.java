/*
 * Locates the account file under external storage and reads it into a map keyed by line index.
 */
package com.evvorix.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * SD卡上的账号文件，每行"name:pwd:uid"，第一行最新
 */
public class UserInfo {

	public static File file() {
		return new File(Environment.getExternalStorageDirectory(), "evvorix/user.txt");
	}

	public boolean isFile() {
		return file().isFile();
	}

	/**
	 * "user0".."userN"对应文件的各行
	 */
	public Map<String, String> userMap() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A missing file gives an empty map, and an I/O error keeps the lines read so far.
			if (!isFile()) {
				return map;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file()), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// Keys are taken from the current size, so three lines become user0, user1 and
				// user2 in file order.
				map.put("user" + map.size(), line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
