/*
 * Carries order and role details between components as a Parcelable. The fields have no setters
 * and are filled only in CREATOR, so values arrive through a Parcel and are read back through the
 * getters.
 */
package com.evvorix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏以"syg_pay_info"传给支付界面的订单信息
 */
public class PaymentInfo implements Parcelable {
	private int appid;
	private String appKey, agent, serverid, billno, amount, extrainfo,
			subject, uid, istest, rolename, rolelevel, roleid;

	/**
	 * createFromParcel must read in exactly the order that writeToParcel writes: one int, then
	 * twelve strings. A new field must take the same position in both methods, or every later
	 * value shifts into the wrong field.
	 */
	public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
		@Override
		public PaymentInfo createFromParcel(Parcel in) {
			PaymentInfo info = new PaymentInfo();
			// appid is the only int; every other value, amount included, travels as a string.
			info.appid = in.readInt();
			info.appKey = in.readString();
			info.agent = in.readString();
			info.serverid = in.readString();
			info.billno = in.readString();
			info.amount = in.readString();
			info.extrainfo = in.readString();
			info.subject = in.readString();
			info.uid = in.readString();
			info.istest = in.readString();
			info.rolename = in.readString();
			info.rolelevel = in.readString();
			info.roleid = in.readString();
			return info;
		}

		@Override
		public PaymentInfo[] newArray(int size) {
			return new PaymentInfo[size];
		}
	};

	/**
	 * Mirrors the read order in CREATOR field for field; flags are ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appid);
		dest.writeString(appKey);
		dest.writeString(agent);
		dest.writeString(serverid);
		dest.writeString(billno);
		dest.writeString(amount);
		dest.writeString(extrainfo);
		dest.writeString(subject);
		dest.writeString(uid);
		dest.writeString(istest);
		dest.writeString(rolename);
		dest.writeString(rolelevel);
		dest.writeString(roleid);
	}

	/**
	 * 0 declares that no file descriptors are among the contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getAppid() {
		return appid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAgent() {
		return agent;
	}

	public String getServerid() {
		return serverid;
	}

	public String getBillno() {
		return billno;
	}

	public String getAmount() {
		return amount;
	}

	public String getExtrainfo() {
		return extrainfo;
	}

	public String getSubject() {
		return subject;
	}

	public String getUid() {
		return uid;
	}

	public String getIstest() {
		return istest;
	}

	public String getRolename() {
		return rolename;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public String getRoleid() {
		return roleid;
	}
}
