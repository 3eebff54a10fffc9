/*
 * Order reply; getPayUrl returns an empty string when payUrl is missing.
 */
package com.evvorix.model;

import org.json.JSONObject;

/**
 * 下单的应答
 */
public class PayMsg extends Msg {

	public PayMsg(JSONObject json) {
		super(json);
	}

	public String getPayUrl() {
		return json.optString("payUrl");
	}
}
