/*
 * Base reply model that keeps the raw JSONObject; optBoolean reads a missing or non-boolean result
 * as false.
 */
package com.evvorix.model;

import org.json.JSONObject;

/**
 * 服务器的应答：result和msg
 */
public class Msg {
	protected JSONObject json;

	public Msg(JSONObject json) {
		this.json = json;
	}

	public boolean getResult() {
		return json.optBoolean("result");
	}

	public String getMsg() {
		return json.optString("msg");
	}
}
