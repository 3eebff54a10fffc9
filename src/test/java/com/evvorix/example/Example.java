/*
 * Demonstrates the SDK end to end against an external server, since it neither extends SdkTestBase
 * nor starts one. It sets AppConfig and installs an EVVORIX.handler that prints replies, logs in
 * through the syg_directly button and waits for the login screen to finish. It then requests an
 * order through PayRequest with its own reply handler. When that reply is code 8, it opens the pay
 * screen on the returned URL and closes the result dialog.
 */
package com.evvorix.example;

import static com.evvorix.SdkTestBase.waitFor;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvorix.activity.SYGLoginActivity;
import com.evvorix.activity.SYGPaymentActivity;
import com.evvorix.common.EVVORIX;
import com.evvorix.config.AppConfig;
import com.evvorix.model.LoginMessageinfo;
import com.evvorix.model.PayMsg;
import com.evvorix.sdk.PayRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game's part, under Robolectric, against a running server (-Dserver=..., default http://localhost:8080):
 * it logs a player in on the SDK's login screen, places an order through PayRequest and opens the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private Message order;

	@Test
	public void game() throws Exception {
		AppConfig.appId = 1;
		AppConfig.appKey = "demo-key";
		// The address comes from the "server" system property and defaults to localhost:8080; a
		// server must already be listening there.
		AppConfig.serverUrl = System.getProperty("server", "http://localhost:8080");
		EVVORIX.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					LoginMessageinfo info = (LoginMessageinfo) msg.obj;
					System.out.println("login: " + info.getResult() + " " + info.getMsg() + " uid=" + info.getUid());
				} else {
					System.out.println("payment: " + msg.obj);
				}
			}
		};
		SYGLoginActivity login = Robolectric.buildActivity(SYGLoginActivity.class).setup().get();
		// the player taps 游客试玩
		login.findViewById(AppConfig.resourceId(login, "syg_directly", "id")).performClick();
		waitFor(15, login::isFinishing);

		// AppConfig.uid is read only here, after the login wait, so it reflects whatever the login
		// left behind.
		PayRequest.get().handleData(login, AppConfig.appId, AppConfig.appKey, "0", "bill-1", AppConfig.uid, "6",
				"5", "alipaywap", "1", "", "60金币", "0", "hero", "1", AppConfig.uid, "role-1", "",
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// A copy is kept because the original message is recycled after handling;
						// waitFor below polls this field.
						order = Message.obtain(msg);
					}
				});
		PayRequest.get().CenterToPayRequest(null);
		waitFor(15, () -> order != null);
		// Only code 8 is treated as success and cast to PayMsg. Any other reply is printed and the
		// test returns without failing.
		if (order.what != 8) {
			System.out.println("order refused: " + order.obj);
			return;
		}
		String url = ((PayMsg) order.obj).getPayUrl();
		System.out.println("pay page: " + url);
		Robolectric.buildActivity(SYGPaymentActivity.class, new Intent().putExtra("url", url)).setup();
		// the player closes the result dialog
		ShadowDialog.getLatestDialog().findViewById(AppConfig.resourceId(login, "syg_result_button", "id")).performClick();
		// Since the condition is already true, this only idles the main looper once more, so work
		// posted by the click runs before the test ends.
		waitFor(5, () -> true);
	}
}
