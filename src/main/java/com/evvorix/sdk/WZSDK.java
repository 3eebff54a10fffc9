/*
 * Entry point for the SDK's server calls. Each start method names an action path, a reply model
 * class and the form fields, and the shared post helper turns these into an ApiAsyncTask that is
 * already running. The task is returned to the caller, while the result comes later through the
 * listener, built from the reply into the class that was named.
 */
package com.evvorix.sdk;

import android.content.Context;

import com.evvorix.http.ApiAsyncTask;
import com.evvorix.http.ApiRequestListener;
import com.evvorix.model.LoginMessage;
import com.evvorix.model.Msg;
import com.evvorix.model.PayConfig;
import com.evvorix.model.PayMsg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK的HTTP接口，每个方法把参数以表单POST到AppConfig.serverUrl下的一个路径
 */
public class WZSDK {
	/**
	 * Created on the first call to get and reused after that.
	 */
	private static WZSDK instance;

	public static WZSDK get() {
		if (instance == null) {
			instance = new WZSDK();
		}
		return instance;
	}

	/**
	 * keyValues alternate name and value, so its length must be even. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last name, and a name that is not a String throws
	 * ClassCastException.
	 */
	private ApiAsyncTask post(String action, Class<?> type,
			ApiRequestListener listener, Object... keyValues) {
		// LinkedHashMap keeps the fields in argument order, so the body reads
		// appid=..&appkey=..&ver=... A repeated name keeps its first position but takes the later
		// value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Null values are sent as empty strings and other values through toString, so the int
			// appId 7 goes out as 7.
			params.put((String) keyValues[i], keyValues[i + 1] == null ? ""
					: keyValues[i + 1].toString());
		}
		ApiAsyncTask task = new ApiAsyncTask(action, params, type, listener);
		// AsyncTask.execute has to be called on the main thread so that onPostExecute is delivered
		// there.
		task.execute();
		return task;
	}

	// 登录
	public ApiAsyncTask startLogon(Context context, int appId, String appKey,
			String ver, String user, String pwd, ApiRequestListener listener) {
		return post("logon", LoginMessage.class, listener, "appid", appId,
				"appkey", appKey, "ver", ver, "user", user, "pwd", pwd);
	}

	// 注册，visitor为"1"时由服务器生成游客账号，verifycode不为空时为手机注册
	public ApiAsyncTask startRegister(Context context, int appId,
			String appKey, String ver, String user, String pwd,
			String verifycode, String visitor, ApiRequestListener listener) {
		// verifycode and visitor are always sent, as empty strings when they are null.
		return post("register", LoginMessage.class, listener, "appid", appId,
				"appkey", appKey, "ver", ver, "user", user, "pwd", pwd,
				"verifycode", verifycode, "visitor", visitor);
	}

	// 短信验证码，type "1"注册，"3"找回密码
	public ApiAsyncTask startRequestSMS(Context context, int appId,
			String appKey, String ver, String mobile, String type,
			ApiRequestListener listener) {
		return post("sms", Msg.class, listener, "appid", appId, "appkey",
				appKey, "ver", ver, "mobile", mobile, "type", type);
	}

	// 重置密码
	public ApiAsyncTask startResetPwd(Context context, int appId,
			String appKey, String ver, String mobile, String code,
			ApiRequestListener listener) {
		return post("resetpwd", Msg.class, listener, "appid", appId, "appkey",
				appKey, "ver", ver, "mobile", mobile, "code", code);
	}

	// 支付渠道列表
	public ApiAsyncTask startGetPay(Context context, int appId,
			String appKey, String ver, ApiRequestListener listener) {
		return post("getpay", PayConfig.class, listener, "appid", appId,
				"appkey", appKey, "ver", ver);
	}

	// 下单
	public ApiAsyncTask startCenterToPay(Context context, int appId,
			String appKey, String ver, String uid, String amount,
			String paytarget, String paychar, String pw, String billNo,
			String extraInfo, String subject, String serverId, String isTest,
			String rolename, String level, String roleid,
			ApiRequestListener listener) {
		// Sends sixteen fields. The level parameter goes out as the field level, and billNo,
		// extraInfo, serverId and isTest go out under lowercase names.
		return post("pay", PayMsg.class, listener, "appid", appId, "appkey",
				appKey, "ver", ver, "uid", uid, "amount", amount, "paytarget",
				paytarget, "paychar", paychar, "pw", pw, "billno", billNo,
				"extrainfo", extraInfo, "subject", subject, "serverid",
				serverId, "istest", isTest, "rolename", rolename, "level",
				level, "roleid", roleid);
	}
}
