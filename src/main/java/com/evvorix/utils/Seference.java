/*
 * Keeps a newest-first list of saved accounts in a private SharedPreferences file, with keys
 * numbered from 1. Reading walks account_1, account_2 and so on until a gap, and saving rewrites
 * the whole file.
 */
package com.evvorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地保存的账号，SharedPreferences "account_file_name"中的account_N、password_N、uid_N，N=1为最新
 */
public class Seference {
	private static final String FILE = "account_file_name";
	private Context context;
	private SharedPreferences sp;

	public Seference(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Becomes true after any save, because saveAccount always writes slot 1.
	 */
	public boolean isExitData() {
		return sp.contains("account_1");
	}

	/**
	 * Reads from any named preferences file, not only this class's file, and returns an empty
	 * string when the key is missing.
	 */
	public String getPreferenceData(String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public String getContentPW(String key) {
		return sp.getString(key, "");
	}

	public List<HashMap<String, String>> getContentList() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Stops at the first missing index, so entries after a gap are not returned.
		for (int i = 1; sp.contains("account_" + i); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("account", sp.getString("account_" + i, ""));
			map.put("password", sp.getString("password_" + i, ""));
			map.put("uid", sp.getString("uid_" + i, ""));
			list.add(map);
		}
		return list;
	}

	/**
	 * 把账号存为第1个，同名的旧账号去掉，其余依次后移
	 */
	public void saveAccount(String user, String pwd, String uid) {
		List<HashMap<String, String>> list = getContentList();
		// clear removes every key before the rewrite, so slots left over from a longer list
		// disappear. The list was read first, so no account that should stay is lost.
		SharedPreferences.Editor editor = sp.edit().clear();
		int n = 1;
		editor.putString("account_1", user).putString("password_1", pwd).putString("uid_1", uid);
		for (HashMap<String, String> map : list) {
			// Example: with [alice, bob] saved, saving alice again gives 1 alice with the new
			// values and 2 bob.
			if (!map.get("account").equals(user)) {
				n++;
				editor.putString("account_" + n, map.get("account"))
						.putString("password_" + n, map.get("password"))
						.putString("uid_" + n, map.get("uid"));
			}
		}
		// commit writes synchronously, and the Editor applies clear before the puts whatever order
		// they were called in.
		editor.commit();
	}
}
