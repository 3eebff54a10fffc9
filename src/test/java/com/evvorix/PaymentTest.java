/*
 * Robolectric tests of the payment path. A Handler on the main looper takes the game's place for
 * channel-list and order requests made through PayRequest. Other tests check that the adapter
 * shows the right icon for each channel, and that the payment screen opens the pay URL and reports
 * close as message 2. Replies are told apart by Message.what: 6 for the channel list, 7 for a
 * network failure, 8 for an order URL, 9 for a refused order.
 */
package com.evvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvorix.activity.SYGPaymentActivity;
import com.evvorix.adapter.PaymethodAdapter;
import com.evvorix.config.AppConfig;
import com.evvorix.model.PayConfig;
import com.evvorix.model.PayData;
import com.evvorix.model.PayMsg;
import com.evvorix.sdk.PayRequest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PaymentTest extends SdkTestBase {
	/**
	 * Collects every message the handler receives; emptied at the start of each request.
	 */
	private final List<Message> answers = new ArrayList<>();

	/** A game's request through PayRequest: the channel list, or an order when order is true. */
	private Message request(String paytarget, boolean order) throws InterruptedException {
		answers.clear();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// after handleMessage returns.
				answers.add(Message.obtain(msg));
			}
		};
		// paytarget is the only argument the tests vary; handler is where the replies are expected
		// to arrive.
		PayRequest.get().handleData(RuntimeEnvironment.getApplication(), 1, "key", "0", "bill1", "501", "10",
				paytarget, "alipaywap", "s1", "", "金币", "0", "role", "1", "g1", "r1", "", handler);
		// When order is true an order is placed; when false the channel list is requested.
		if (order) {
			PayRequest.get().CenterToPayRequest(null);
		} else {
			PayRequest.get().initRequest(null);
		}
		waitFor(10, () -> !answers.isEmpty());
		// Only the first reply is returned; any later ones stay in answers.
		return answers.get(0);
	}

	@Test
	public void channelListArrivesAsMessage6AndANetworkFailureAs7() throws Exception {
		Message answer = request("1", false);
		assertEquals(6, answer.what);
		PayConfig config = (PayConfig) answer.obj;
		// The server offers five channels at rate 10 with a zero balance.
		assertEquals(5, config.getPaylist().size());
		assertEquals(10, config.getRate());
		assertEquals("0", config.getMoney());

		// After the server stops, the next request cannot connect and must arrive as what 7 with
		// the connection-failure text.
		server.stop();
		answer = request("1", false);
		assertEquals(7, answer.what);
		assertEquals("网络连接失败，请检查您的网络连接", answer.obj);
	}

	@Test
	public void anOrderGivesAnUnpaidPayPageAndPlatformCoinsAreRefused() throws Exception {
		Message answer = request("5", true);
		assertEquals(8, answer.what);
		String url = ((PayMsg) answer.obj).getPayUrl();
		// The pay URL is fetched directly, and the page must carry the unpaid marker.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("未支付"));
		}
		// paytarget 2 must be refused as what 9 with the balance text.
		answer = request("2", true);
		assertEquals(9, answer.what);
		assertEquals("平台币余额不足", answer.obj);
	}

	@Test
	public void adapterShowsEachChannelNameWithTheIconForItsPaychar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<PayData> channels = ((PayConfig) request("1", false).obj).getPaylist();
		GridView grid = new GridView(app);
		PaymethodAdapter adapter = new PaymethodAdapter(app, channels);
		grid.setAdapter(adapter);
		// Expected drawable names, in the same order as the five channels the server sends.
		String[] icons = {"syg_alipay", "syg_wechat", "syg_deposit", "syg_credit", "syg_platform"};
		for (int i = 0; i < icons.length; i++) {
			// A null convertView makes the adapter inflate a new row for position i.
			View row = adapter.getView(i, null, grid);
			TextView name = row.findViewById(AppConfig.resourceId(app, "sygpayname", "id"));
			ImageView icon = row.findViewById(AppConfig.resourceId(app, "sygpayimage", "id"));
			assertEquals(channels.get(i).getPayname(), name.getText().toString());
			// The icon is matched by the resource id that its background drawable was created
			// from.
			assertEquals(AppConfig.resourceId(app, icons[i], "drawable"),
					shadowOf(icon.getBackground()).getCreatedFromResId());
		}
	}

	private SYGPaymentActivity openPayment(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SYGPaymentActivity.class).putExtra("url", url);
		// setup takes the activity through create, start and resume with the url extra set.
		return Robolectric.buildActivity(SYGPaymentActivity.class, intent).setup().get();
	}

	@Test
	public void paymentScreenOpensThePayUrlAndItsDialogButtonReportsClose() throws Exception {
		String url = ((PayMsg) request("5", true).obj).getPayUrl();
		SYGPaymentActivity payment = openPayment(url);
		// Opening the screen first starts an ACTION_VIEW intent for the url.
		Intent opened = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(url), opened.getData());
		payment.turnToActivity(10, url); // what the screen does with message 8
		// turnToActivity then starts this screen again, with the same url as its extra.
		Intent page = shadowOf(payment).getNextStartedActivity();
		assertEquals(SYGPaymentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The result dialog must not be cancelable, so only its button ends the flow.
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		TextView text = dialog.findViewById(AppConfig.resourceId(payment, "syg_result_text", "id"));
		assertEquals("支付结果请查看订单记录", text.getText().toString());
		dialog.findViewById(AppConfig.resourceId(payment, "syg_result_button", "id")).performClick();
		// Idling lets the posted what 2 message reach the game handler before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("close", lastGameMessage(2));
		assertTrue(payment.isFinishing());
	}

	@Test
	public void backKeyOnThePaymentScreenReportsClose() {
		SYGPaymentActivity payment = openPayment("http://localhost/order?id=1");
		// onKeyDown is called directly, with no key-up, and must still report close.
		payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertEquals("close", lastGameMessage(2));
	}
}
