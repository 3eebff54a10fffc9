/*
 * Reply to the channel-list request, giving the channels, the rate and the balance.
 */
package com.evvorix.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道列表、兑换比例和平台币余额
 */
public class PayConfig extends Msg {

	public PayConfig(JSONObject json) {
		super(json);
	}

	public boolean isResult() {
		return getResult();
	}

	public List<PayData> getPaylist() {
		List<PayData> list = new ArrayList<PayData>();
		JSONArray array = json.optJSONArray("paylist");
		// A missing paylist gives an empty list, not null, and each array element becomes one
		// PayData.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new PayData(array.optJSONObject(i)));
		}
		return list;
	}

	public int getRate() {
		return json.optInt("rate");
	}

	public String getMoney() {
		return json.optString("money");
	}
}
