/*
 * Holds one channel's code and display name copied from a JSON element; missing keys become empty
 * strings.
 */
package com.evvorix.model;

import org.json.JSONObject;

/**
 * 一个支付渠道
 */
public class PayData {
	private String paychar;
	private String payname;

	public PayData(JSONObject json) {
		paychar = json.optString("paychar");
		payname = json.optString("payname");
	}

	public String getPaychar() {
		return paychar;
	}

	public String getPayname() {
		return payname;
	}
}
