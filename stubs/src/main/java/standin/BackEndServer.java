// Stand-in for the two back ends, the GB account/payment server (/gb/) and the FastSdk platform (/fs/):
// one small in-memory HTTP server on 127.0.0.1: POST a JSON object, reply {"code":0,"msg":..,"data":{..}}, code 1 when
// refused. Its registered app and product are read from stubs/backend.properties; a GB account registers by its first login.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class BackEndServer {
	private static BackEndServer running;

	private final HttpServer http;
	private final Properties data = new Properties();
	private final Map<String, User> byAccount = new HashMap<>(), byId = new HashMap<>();
	private final Map<String, JSONObject> orders = new HashMap<>();
	private final Set<String> usedTokens = new HashSet<>(), cpOrderIds = new HashSet<>();
	private final Map<String, Long> uids = new HashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	private final Map<String, List<JSONObject>> recs = new HashMap<>();
	private int orderSeq;

	private static class User {
		String id, name, password, token, serverId = "";
		int paid;
	}

	private static class Refused extends Exception {
		Refused(String msg) { super(msg); }
	}

	private BackEndServer(int port, File dataFile) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server, or returns the one already running in this JVM. */
	public static synchronized BackEndServer start(int port, File dataFile) {
		if (running == null) {
			try {
				running = new BackEndServer(port, dataFile);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		start(18613, new File("stubs/backend.properties"));
		System.out.println("[backend] listening on http://127.0.0.1:18613");
	}

	public void stop() {
		http.stop(0);
		synchronized (BackEndServer.class) {
			if (running == this) running = null;
		}
	}

	/** Copies of what was recorded: "server", "order", "fsorder" or "bi". */
	public synchronized List<JSONObject> records(String kind) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : recs.getOrDefault(kind, Collections.<JSONObject>emptyList()))
			out.add(JSON.parseObject(o.toJSONString()));
		return out;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		JSONObject reply = new JSONObject(true);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
			JSONObject req = null;
			try {
				req = JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
			} catch (RuntimeException ignored) {
			}
			JSONObject d;
			synchronized (this) {
				d = dispatch(path, req == null ? new JSONObject() : req, req != null && "POST".equals(ex.getRequestMethod()));
			}
			if (d == null) status = 404;
			reply.put("code", 0);
			reply.put("msg", "ok");
			reply.put("data", d);
		} catch (Refused e) {
			reply.put("code", 1);
			reply.put("msg", e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			e.printStackTrace();
		}
		System.out.println("[backend] " + path + " -> " + (status == 200 ? reply.get("code") : status));
		byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (status != 200) out = new byte[0];
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	/** Answers one request: its data, or null for an unknown path. */
	private JSONObject dispatch(String path, JSONObject q, boolean okRequest) throws Refused {
		JSONObject d = new JSONObject(true);
		if (!path.matches("/gb/(init|fans|news|login|password|user|server|order|verify)|/fs/(login|order|bi)")) return null;
		if (!okRequest) throw new Refused("expected a POST with a JSON object");
		switch (path) {
		case "/gb/init":
			String id = app(q);
			check(data.getProperty("app." + id + ".secret").equals(q.getString("clientSecret")), "密鑰錯誤");
			check(data.getProperty("app." + id + ".gameCode", "").equals(q.getString("gameCode")), "遊戲代碼錯誤");
			d.put("appName", data.getProperty("app." + id + ".name", ""));
			break;
		case "/gb/fans":
			d.put("url", data.getProperty("app." + app(q) + ".fansUrl", ""));
			break;
		case "/gb/news":
			JSONArray news = new JSONArray();
			for (String s : data.getProperty("app." + app(q) + ".news", "").split("\\|"))
				if (!s.trim().isEmpty()) news.add(s.trim());
			d.put("news", news);
			break;
		case "/gb/login":
			String account = need(q, "account"), pwd = need(q, "password");
			User u = byAccount.get(account);
			if (u == null) {
				u = new User();
				u.id = String.valueOf(10001 + byAccount.size());
				u.name = account;
				u.password = pwd;
				byAccount.put(account, u);
				byId.put(u.id, u);
			}
			check(u.password.equals(pwd), "密碼錯誤");
			u.token = UUID.randomUUID().toString();
			d.put("userId", u.id);
			d.put("userName", u.name);
			d.put("token", u.token);
			break;
		case "/gb/password":
			u = session(q);
			check(u.password.equals(q.getString("oldPassword")), "舊密碼錯誤");
			u.password = need(q, "newPassword");
			break;
		case "/gb/user":
			u = session(q);
			d.put("userId", u.id);
			d.put("userName", u.name);
			d.put("serverId", u.serverId);
			d.put("orders", u.paid);
			break;
		case "/gb/server":
			u = session(q);
			u.serverId = need(q, "serverId");
			record("server", new JSONObject(true).fluentPut("userId", u.id).fluentPut("serverId", u.serverId));
			d.put("serverId", u.serverId);
			break;
		case "/gb/order":
			u = session(q);
			long amount = positive(q, "amount", true);
			need(q, "sku");
			JSONObject o = new JSONObject(true);
			o.putAll(q);
			o.remove("token");
			o.put("userId", u.id);
			o.put("amount", amount);
			o.put("orderId", "GB" + (++orderSeq));
			o.put("paid", false);
			orders.put(o.getString("orderId"), o);
			record("order", o);
			d.put("orderId", o.getString("orderId"));
			break;
		case "/gb/verify":
			u = session(q);
			o = orders.get(q.getString("orderId"));
			check(o != null && u.id.equals(o.getString("userId")), "訂單不存在");
			check(o.getString("sku").equals(q.getString("sku")), "商品不符");
			String pt = need(q, "purchaseToken");
			check(!usedTokens.contains(pt), "購買憑證已使用");
			check(!o.getBooleanValue("paid"), "訂單已驗證");
			usedTokens.add(pt);
			o.put("paid", true);
			o.put("purchaseToken", pt);
			o.put("purchaseOrderId", q.getString("purchaseOrderId"));
			u.paid++;
			d.put("orderId", o.getString("orderId"));
			d.put("amount", o.getIntValue("amount"));
			break;
		case "/fs/login":
			String channel = product(q);
			u = byId.get(need(q, "channelUid"));
			check(u != null && u.token != null, "channelUid 未登入");
			String key = channel + "/" + u.id;
			Long uid = uids.get(key);
			if (uid == null) uids.put(key, uid = (long) uids.size() + 1);
			String at = UUID.randomUUID().toString();
			accessTokens.put(String.valueOf(uid), at);
			d.put("uid", uid);
			d.put("accessToken", at);
			break;
		case "/fs/order":
			if (q.get("uid") != null) { // an order may come before any login; a given uid needs its token
				at = accessTokens.get(q.getString("uid"));
				check(at != null && at.equals(q.getString("accessToken")), "accessToken 無效");
			}
			positive(q, "amount", false);
			String cp = need(q, "cpOrderId");
			check(cpOrderIds.add(cp), "cpOrderId 重複");
			o = new JSONObject(true);
			o.putAll(q);
			o.remove("accessToken");
			record("fsorder", o);
			d.put("cpOrderId", cp);
			break;
		case "/fs/bi":
			channel = product(q);
			o = new JSONObject(true).fluentPut("productId", q.getString("productId")).fluentPut("channel", channel);
			o.put("metric", need(q, "metric"));
			o.put("data", q.getString("data"));
			record("bi", o);
			d.put("count", recs.get("bi").size());
			break;
		}
		return d;
	}

	private static void check(boolean ok, String msg) throws Refused {
		if (!ok) throw new Refused(msg);
	}

	private static String need(JSONObject q, String key) throws Refused {
		String v = q.getString(key);
		check(v != null && !v.trim().isEmpty(), "缺少 " + key);
		return v;
	}

	/** A positive amount (a whole number when integer is set). */
	private static long positive(JSONObject q, String key, boolean integer) throws Refused {
		try {
			BigDecimal v = new BigDecimal(need(q, key).trim());
			if (v.signum() > 0 && (!integer || v.stripTrailingZeros().scale() <= 0)) return v.longValue();
		} catch (NumberFormatException ignored) {
		}
		throw new Refused(key + " 無效");
	}

	/** The known clientId of the request. */
	private String app(JSONObject q) throws Refused {
		String id = q.getString("clientId");
		check(id != null && data.getProperty("app." + id + ".secret") != null, "未知的應用");
		return id;
	}

	/** The channel of the known productId, which must equal the request's channel. */
	private String product(JSONObject q) throws Refused {
		String ch = data.getProperty("product." + q.getString("productId") + ".channel");
		check(ch != null, "未知的產品");
		check(ch.equals(q.getString("channel")), "渠道不符");
		return ch;
	}

	private User session(JSONObject q) throws Refused {
		User u = byId.get(q.getString("userId"));
		check(u != null && u.token != null && u.token.equals(q.getString("token")), "登入已失效");
		return u;
	}

	private void record(String kind, JSONObject o) {
		recs.computeIfAbsent(kind, k -> new ArrayList<>()).add(o);
	}
}
