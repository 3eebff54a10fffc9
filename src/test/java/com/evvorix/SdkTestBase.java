/*
 * Shared Robolectric fixture for SDK tests. Before each test it starts a StandInServer on a
 * loopback port, points the static AppConfig at it with an empty, logged-out state, and installs
 * an EVVORIX.handler that records every message in game. The helpers act on views found by
 * resource name and pump the main looper until a reply arrives, which loginOnScreen then reads
 * back.
 */
package com.evvorix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.evvorix.activity.SYGLoginActivity;
import com.evvorix.common.EVVORIX;
import com.evvorix.config.AppConfig;
import com.evvorix.model.LoginMessageinfo;
import com.evvorix.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in in-process, points AppConfig at it and records what the game's handler gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected StandInServer server;
	protected final List<Message> game = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick any free port, and port() reports the chosen one for the URL.
		server = new StandInServer(0);
		AppConfig.serverUrl = "http://localhost:" + server.port();
		AppConfig.appId = 1;
		AppConfig.appKey = "key";
		// AppConfig is static and survives between tests, so these resets keep one test's login
		// from leaking into the next.
		AppConfig.tempMap.clear();
		AppConfig.loginMap.clear();
		AppConfig.isFirst = false;
		AppConfig.uid = null;
		EVVORIX.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles the delivered message after handleMessage returns, so a copy
				// is kept instead.
				game.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	public static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
		// Each 20 ms round idles the main looper so posted handler messages are delivered. The
		// final idle and check make a timeout fail with "timed out" rather than return quietly.
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends android.view.View> T view(Activity activity, String name) {
		return activity.findViewById(AppConfig.resourceId(activity, name, "id"));
	}

	protected static void type(Activity activity, String name, String text) {
		((TextView) view(activity, name)).setText(text);
	}

	protected static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	protected static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	protected static SYGLoginActivity openLogin() {
		return Robolectric.buildActivity(SYGLoginActivity.class).setup().get();
	}

	/** Logs in on a new login screen and returns what the game's handler got. */
	protected LoginMessageinfo loginOnScreen(String user, String pwd) throws InterruptedException {
		SYGLoginActivity login = openLogin();
		type(login, "syg_edit_user", user);
		type(login, "syg_edit_pwd", pwd);
		// The size is taken before the click, so the wait ends only on a message that arrives
		// after it.
		int before = game.size();
		click(login, "syg_login");
		waitFor(10, () -> game.size() > before);
		// If the new message has a code other than 1, this returns an older login reply or null.
		return (LoginMessageinfo) lastGameMessage(1);
	}

	/**
	 * Scanning from the end makes the newest message with that code win.
	 */
	protected Object lastGameMessage(int what) {
		for (int i = game.size() - 1; i >= 0; i--) {
			if (game.get(i).what == what) {
				return game.get(i).obj;
			}
		}
		return null;
	}
}
