/*
 * Wraps the login or registration reply JSON. Each getter reads one field with optString, so a
 * missing field gives an empty string, not an exception; result and msg come from Msg.
 */
package com.evvorix.model;

import org.json.JSONObject;

/**
 * 登录和注册的应答
 */
public class LoginMessage extends Msg {

	public LoginMessage(JSONObject json) {
		super(json);
	}

	public String getUid() {
		return json.optString("uid");
	}

	public String getUname() {
		return json.optString("uname");
	}

	public String getPwd() {
		return json.optString("pwd");
	}

	public String getTime() {
		return json.optString("time");
	}

	public String getGametoken() {
		return json.optString("gametoken");
	}

	public String getUserurl() {
		return json.optString("userurl");
	}

	public String getOrderurl() {
		return json.optString("orderurl");
	}

	public String getLibaourl() {
		return json.optString("libaourl");
	}
}
