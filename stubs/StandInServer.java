/*
 * Stand-in for the SDK's sign-in and billing server, for tests and the example; not the real service.
 * Accounts, SMS codes and orders live in memory. An "SMS" is printed on the console. Orders are never
 * paid: nothing here bills anyone.
 * Run: java stubs/StandInServer.java PORT
 */
package com.evvorix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
	/** name -> {password, uid} */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	/** phone -> the last SMS sent to it */
	public final Map<String, String> sms = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Set<String> orders = ConcurrentHashMap.newKeySet();
	private final AtomicInteger ids = new AtomicInteger(10000);
	private final Random random = new Random();
	private final HttpServer server;

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]));
		System.out.println("stand-in server on http://localhost:" + s.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String query = ex.getRequestURI().getRawQuery();
		String body = switch (ex.getRequestURI().getPath()) {
			case "/logon" -> logon(f.get("user"), f.get("pwd"), base);
			case "/register" -> register(f, base);
			case "/sms" -> sendCode(f.get("mobile"));
			case "/resetpwd" -> resetPwd(f.get("mobile"), f.get("code"));
			case "/getpay" -> json("result", true, "msg", "", "rate", 10, "money", 0, "paylist", new StringBuilder("["
					+ channel("alipaywap", "支付宝") + "," + channel("wechat", "微信支付") + ","
					+ channel("deposit", "储蓄卡") + "," + channel("credit", "信用卡") + ","
					+ channel("platform", "平台币") + "]"));
			case "/pay" -> pay(f, base);
			case "/order" -> query != null && orders.contains(form(query).get("id"))
					? "<html><body>订单 " + form(query).get("id") + "：未支付</body></html>" : null;
			default -> null;
		};
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body != null && body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String logon(String user, String pwd, String base) {
		String[] account = accounts.get(user);
		if (account == null) {
			return json("result", false, "msg", "账号不存在");
		}
		if (!account[0].equals(pwd)) {
			return json("result", false, "msg", "密码错误");
		}
		return loginAnswer(user, account, "登录成功", base);
	}

	private String register(Map<String, String> f, String base) {
		String user = f.get("user");
		String pwd = f.get("pwd");
		String code = f.getOrDefault("verifycode", "");
		if ("1".equals(f.get("visitor"))) {
			user = "guest" + ids.incrementAndGet();
			pwd = digits();
		} else if (!code.isEmpty() && !code.equals(codes.get(user))) {
			return json("result", false, "msg", "验证码错误");
		}
		String[] account = {pwd, String.valueOf(ids.incrementAndGet())};
		if (accounts.putIfAbsent(user, account) != null) {
			return json("result", false, "msg", "账号已存在");
		}
		codes.remove(user);
		return loginAnswer(user, account, "注册成功", base);
	}

	private String sendCode(String mobile) {
		String code = digits();
		codes.put(mobile, code);
		send(mobile, "验证码：" + code);
		return json("result", true, "msg", "验证码已发送");
	}

	private String resetPwd(String mobile, String code) {
		String[] account = accounts.get(mobile);
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			return json("result", false, "msg", "验证码错误");
		}
		if (account == null) {
			return json("result", false, "msg", "该手机号未注册");
		}
		codes.remove(mobile);
		account[0] = digits();
		send(mobile, "新密码：" + account[0]);
		return json("result", true, "msg", "新密码已通过短信发送");
	}

	private String pay(Map<String, String> f, String base) {
		if ("2".equals(f.get("paytarget"))) {
			// the platform-coin balance is always 0
			return json("result", false, "msg", "平台币余额不足");
		}
		String id = String.valueOf(ids.incrementAndGet());
		orders.add(id);
		return json("result", true, "msg", "订单已创建", "payUrl", base + "/order?id=" + id);
	}

	private String loginAnswer(String user, String[] account, String msg, String base) {
		return json("result", true, "msg", msg, "uid", account[1], "uname", user, "pwd", account[0],
				"time", String.valueOf(System.currentTimeMillis() / 1000), "gametoken", UUID.randomUUID().toString(),
				"userurl", base + "/user", "orderurl", base + "/orders", "libaourl", base + "/libao");
	}

	private void send(String phone, String text) {
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
	}

	private String digits() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private static String channel(String paychar, String payname) {
		return json("paychar", paychar, "payname", payname);
	}

	/** Strings are quoted; numbers, booleans and a StringBuilder (raw JSON) are written as they are. */
	private static String json(Object... kv) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			out.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":").append(v instanceof String
					? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
		}
		return out.append('}').toString();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
