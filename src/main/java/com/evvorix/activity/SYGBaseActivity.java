/*
 * Base activity that gives each SDK screen a short toast helper and hands a message code and
 * payload on to PayRequest.sendData.
 */
package com.evvorix.activity;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.evvorix.sdk.PayRequest;

/**
 * 所有界面的基类
 */
public class SYGBaseActivity extends Activity {
	public int appId;

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void sendData(int what, Object obj, Handler handler) {
		PayRequest.sendData(what, obj, handler);
	}
}
