/*
 * Keeps one payment's parameters in a shared singleton and runs two WZSDK requests, forwarding
 * each outcome to a caller-supplied Handler as a Message. handleData must run first, because both
 * request methods read the context, credentials, order and role fields and the Handler that it
 * stores. initRequest fetches the pay configuration and CenterToPayRequest submits the payment,
 * and sendData relays each listener callback with a numeric what code.
 */
package com.evvorix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvorix.http.ApiAsyncTask;
import com.evvorix.http.ApiRequestListener;
import com.evvorix.model.PayConfig;
import com.evvorix.model.PayMsg;

public class PayRequest {
	private static PayRequest instance;
	private Handler handler;
	private String appKey="";
	private int appId;
	private Context context;
	private String paytarget,paychar,ver;
	private String serverId="",billNo="",amount="",extraInfo="";
	private String subject="",uid="",isTest="",onlyPay="",cardType="",pt="";
	private String rolename,level,roleid, pw;
	private PayRequest(){
		
	}
	/**
	 * Creates the instance on the first call and returns the same object afterwards, so each
	 * handleData call overwrites the previous payment's values.
	 */
	public static PayRequest get(){
		if(instance==null){
			instance=new PayRequest();
	}
		return instance;
	}
    public void handleData(Context context,int appId,String appkey, String ver,String billNo, String uid,String amount, String paytarget,String paychar, 
    		String serverId, String extraInfo, String subject, String isTest, String rolename,String level,String gameuid,String roleid,String pw,Handler handler){
    	this.context=context;
    	this.appId = appId;
		this.ver = ver;
		this.appKey=appkey;
    	this.paytarget=paytarget;
    	this.serverId= serverId;
		this.billNo=billNo;
		this.amount=amount;
		this.paychar=paychar;
		this.extraInfo=extraInfo;
		this.subject=subject;
		this.uid=uid;
		this.isTest=isTest;
		this.handler=handler;
		this.rolename=rolename;
		this.level=level;
		this.roleid=roleid;
		this.pw=pw;

    }
	/*发送信息请求*/
	public static void sendData(int what, Object obj, Handler mHandler) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
	/**
	 * 请求获取渠道列表
	 */
	public void initRequest(ApiAsyncTask task) {
		WZSDK.get().startGetPay(context,appId,appKey,ver, new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				PayConfig pConfig = (PayConfig)obj;
				// On success, what 6 carries the whole PayConfig. Otherwise, what 7 carries a
				// string: the server's msg or, from onError, a fixed network-failure text.
				if (pConfig.isResult()){
					sendData(6,obj,handler);
				} else {
					sendData(7,"" +pConfig.getMsg(),handler);
				}
			}

			@Override
			public void onError(int statusCode) {
				sendData(7, "网络连接失败，请检查您的网络连接",handler);
			}
		});
	}
	
	/**
	 * 请求进行充值
	 */
	public void CenterToPayRequest(ApiAsyncTask task){
		WZSDK.get().startCenterToPay(context, appId, appKey, ver, uid, amount, paytarget, paychar, pw, billNo, extraInfo, subject, serverId, isTest,rolename,level, roleid,
				new ApiRequestListener() {
			@Override
			public void onSuccess(Object obj) {
				// A paytarget of "5" reports success as what 8, and any other value as what 18.
				// Failures in either branch and network errors share what 9 with a message string.
				// paytarget must not be null.
				if(paytarget.equals("5")){
					PayMsg paMsg = (PayMsg) obj;
					if (paMsg.getResult()) {
						sendData(8, obj, handler);
					} else {
						sendData(9, "" + paMsg.getMsg(),handler);
					}
				}else{
					PayMsg paMsg = (PayMsg) obj;
					if (paMsg.getResult()) {
						sendData(18, obj, handler);
					} else {
						sendData(9, "" + paMsg.getMsg(),handler);
					}
				}
				
			}
			@Override
			public void onError(int statusCode) {
				sendData(9, "网络连接失败，请检查您的网络连接",handler);
			}
		});
	}
}
