/*
 * Runs one form POST off the main thread and builds the JSON reply into the caller's model class
 * through its JSONObject constructor. It then reports back on the main thread through
 * ApiRequestListener.
 */
package com.evvorix.http;

import android.os.AsyncTask;

import com.evvorix.config.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台POST表单到服务器，把返回的JSON解析成type，交给listener。
 * 网络失败或非200的应答交给onError，状态码为0表示没有连上。
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, Object> {
	private String action;
	private Map<String, String> params;
	private Class<?> type;
	private ApiRequestListener listener;
	/**
	 * Stays 0 unless a response code was read, which lets onError tell an unreachable server apart
	 * from a non-200 reply.
	 */
	private int statusCode;

	public ApiAsyncTask(String action, Map<String, String> params,
			Class<?> type, ApiRequestListener listener) {
		this.action = action;
		this.params = params;
		this.type = type;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... voids) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The & goes in only before the second and later pairs, giving for example
				// appid=1&ver=0. Keys and values are URL-encoded as UTF-8.
				body.append(body.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(
					AppConfig.serverUrl + "/" + action).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// type needs a public constructor that takes a JSONObject, as Msg and its subclasses
			// have. Otherwise reflection throws and the catch returns null.
			return type.getConstructor(JSONObject.class).newInstance(
					new JSONObject(bytes.toString("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null covers network, non-200, JSON and reflection failures alike, so a malformed body
		// after a 200 reaches onError with 200.
		if (result == null) {
			listener.onError(statusCode);
		} else {
			listener.onSuccess(result);
		}
	}
}
