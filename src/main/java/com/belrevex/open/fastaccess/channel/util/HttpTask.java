/*
 * Requests run one per thread: execute() starts a new thread on run(), which calls post() and
 * parses the reply text with fastjson. Any exception on the way becomes a reply with code -1 and
 * the exception's message, so the callback sees that failure the same way as a refusal from the
 * platform. The outcome is then posted to a Handler on the main looper, so onSuccess or onFail
 * always runs on the main thread.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * One request to the FastSdk platform: the JSON body is posted on a worker thread, and the reply
 * {"code":0,"msg":..,"data":{..}} reaches the callback on the main thread. A code other than 0, or
 * a network error, goes to onFail with its message.
 */
public class HttpTask implements Runnable {

	public interface Callback {
		void onSuccess(JSONObject data);

		void onFail(String msg);
	}

	private final String url;
	private final JSONObject body;
	private final Callback callback;
	/**
	 * Bound to the main looper when the task is built, so the thread that creates the task does
	 * not matter.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpTask(String url, JSONObject body, Callback callback) {
		this.url = url;
		this.body = body;
		this.callback = callback;
	}

	public void execute() {
		// Each call starts a new thread, so calling execute twice posts the body twice.
		new Thread(this, "HttpTask").start();
	}

	@Override
	public void run() {
		JSONObject reply;
		try {
			// Connection errors, timeouts and text that fails to parse all land in the catch
			// below.
			reply = JSON.parseObject(post());
		} catch (Exception e) {
			LogUtil.i("HttpTask " + url + " failed: " + e);
			reply = new JSONObject();
			// -1 is not 0, so this reply takes the onFail branch; String.valueOf turns a null
			// exception message into the text "null".
			reply.put("code", -1);
			reply.put("msg", String.valueOf(e.getMessage()));
		}
		final JSONObject result = reply;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// fastjson's getIntValue gives 0 for a missing code, so a reply without "code"
				// counts as success.
				if (result.getIntValue("code") == 0) {
					callback.onSuccess(result.getJSONObject("data"));
				} else {
					callback.onFail(result.getString("msg"));
				}
			}
		});
	}

	private String post() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new DefaultHostnameVerifier(this));
		}
		// Ten seconds each to connect and for each read; when one runs out, the call throws and
		// ends in onFail.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		// Written as UTF-8 to match the Content-Type header; the stream is closed before the
		// response is read.
		out.write(body.toJSONString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * Hands every check to the platform's default verifier, so an https host is verified as a
	 * plain HttpsURLConnection would verify it.
	 */
	static class DefaultHostnameVerifier implements HostnameVerifier {
		final HttpTask httpTask;

		DefaultHostnameVerifier(final HttpTask task){
			httpTask = task;
		}

		/* (non-Javadoc)
		 * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
		 */
		@Override
		public boolean verify(String urlHostName, SSLSession session) {
			// Check the host name against the server certificate
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
		}
	}
}
