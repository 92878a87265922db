// Stand-in for the product's cloud service, which can't be had: HTTP on 8080 for the app's account, device and
// update calls, state in memory, replies computed from each request (the relay is CloudRelay).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the product's cloud service, which can't be had: a plain server that keeps its state in
 * memory and computes every reply from the request and that state (no canned answers).
 * HTTP (default port 8080, JDK httpserver) serves the R1 / J-R1-admin endpoints that the app calls on
 * server.example, login.server.example, api.example and update.example (stubs/hosts maps them to loopback);
 * the command relay (default TCP 3478, cmd-proxy.example / proxy.server.example) is {@link CloudRelay}.
 * Replies carry "rc" (200 = done, anything else = refused, as the app checks) and "msg", plus "data".
 * Start in-process with {@link #start()} / {@link #stop()}, or alone: {@code java standin.CloudServer [httpPort] [relayPort]}
 * (or the system properties cloud.httpPort / cloud.relayPort).
 */
public class CloudServer {

	/** An account of the service: HTTP profile plus the relay's credentials and bindings. */
	static class User {
		final String name;
		byte[] hmac;                 // HmacSHA256(key = name, password) as registered on the relay
		String nickname = "";
		String imgUrl = "";
		String ftpPwd;
		int id;                      // relay id (srid), 0 until registered
		final Map<String, byte[]> bound = new LinkedHashMap<String, byte[]>(); // box uuid -> encrypted key
		User(String name) { this.name = name; }
	}

	/** One uploaded talkback file. */
	static class Upload {
		String robotUuid, fileName;
		long time;
		int downloadNum;
		final Set<String> downloadedBy = new LinkedHashSet<String>(); // uid = username + robotUuid
	}

	private static CloudServer running;

	final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> accounts = new HashMap<String, String>(); // deviceId / QQ openId -> account
	private final List<Upload> uploads = new ArrayList<Upload>();
	private final Map<String, Long> downloadRecords = new HashMap<String, Long>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> childInfos = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	private final Map<Integer, Integer> firmware = new HashMap<Integer, Integer>();
	private final SecureRandom random = new SecureRandom();
	private int nextAccount = 1;
	private int nextId = 1;

	private HttpServer http;
	private CloudRelay relay;

	public static CloudServer start() throws IOException {
		return start(8080, 3478);
	}

	public static synchronized CloudServer start(int httpPort, int relayPort) throws IOException {
		CloudServer s = new CloudServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 16);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-http");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		s.relay = new CloudRelay(s, relayPort);
		running = s;
		return s;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.relay.close();
			running = null;
		}
	}

	public int httpPort() { return http.getAddress().getPort(); }

	public int relayPort() { return relay.port(); }

	/** Feedback received so far, in order. */
	public synchronized List<JSONObject> feedback() { return new ArrayList<JSONObject>(feedback); }

	/** The nickname stored for a user, null for an unknown one. */
	public synchronized String nickname(String username) {
		User u = users.get(username);
		return u == null ? null : u.nickname;
	}

	/** The child info last saved for a box serial number, null if none. */
	public synchronized JSONObject childInfo(String serial) { return childInfos.get(serial); }

	/** Publishes a parenting article; it gets the next id. */
	public synchronized void publishArticle(String title, String brief, String html, String picLink) throws JSONException {
		articles.add(new JSONObject().put("id", String.valueOf(articles.size() + 1)).put("title", title)
				.put("brief", brief).put("content_html", html).put("pic_link", picLink));
	}

	/** Publishes a box firmware version for an update type. */
	public synchronized void publishFirmware(int type, int version) { firmware.put(type, version); }

	synchronized int newId() { return nextId++; }

	synchronized String newFtpPwd() { return String.format("%08d", random.nextInt(100000000)); }

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
		int status = 200;
		JSONObject reply;
		try {
			JSONObject body = post ? new JSONObject(read(ex.getRequestBody())) : null;
			synchronized (this) {
				reply = route(path, post, q, body);
			}
			if (reply == null) {
				status = 404;
				reply = result(404, "no such endpoint: " + path, null);
			}
		} catch (JSONException | RuntimeException e) {
			reply = path.endsWith("childInfos/save") ? result(3001, "child info not saved: " + e.getMessage(), null)
					: result(400, "bad request: " + e.getMessage(), null);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject route(String path, boolean post, Map<String, String> q, JSONObject b) throws JSONException {
		switch (path) {
		case "/R1/user/deviceIdLogin":
			return account(need(q, "deviceId"));
		case "/R1/user/qqLogin": {
			String sign = md5(need(q, "openId") + need(q, "accessToken") + need(q, "timestamp"));
			if (!sign.equalsIgnoreCase(need(q, "md5"))) {
				return result(401, "md5 does not match", null);
			}
			return account("qq:" + q.get("openId"));
		}
		case "/R1/user/get": {
			JSONArray found = new JSONArray();
			for (String name : need(q, "usernames").split(",")) {
				User u = users.get(name.trim());
				if (u != null) {
					found.put(profile(u));
				}
			}
			return result(found.length() > 0 ? 200 : 404, found.length() > 0 ? "success" : "no such user", found);
		}
		case "/R1/user/update": {
			User u = users.get(mustPost(post, b).getString("username"));
			if (u == null) {
				return result(404, "no such user", null);
			}
			u.nickname = b.optString("nickname", u.nickname);
			u.imgUrl = b.optString("imgUrl", u.imgUrl);
			return result(200, "success", profile(u));
		}
		case "/R1/user/joinGroup": {
			String name = mustPost(post, b).getString("username"), robot = b.getString("robotUuid");
			if (!users.containsKey(name)) {
				return result(404, "no such user", null);
			}
			Set<String> members = groups.get(robot);
			if (members == null) {
				groups.put(robot, members = new LinkedHashSet<String>());
			}
			members.add(name);
			return result(200, "success", new JSONObject().put("robotUuid", robot).put("members", new JSONArray(members)));
		}
		case "/R1/file/upload": {
			Upload up = new Upload();
			up.robotUuid = mustPost(post, b).getString("robotUuid");
			up.fileName = b.getString("fileName");
			up.downloadNum = b.optInt("downloadNum");
			up.time = fileTime(up.fileName);
			uploads.add(up);
			return result(200, "success", new JSONObject().put("fileName", up.fileName).put("time", up.time));
		}
		case "/R1/file/download": {
			String robot = mustPost(post, b).getString("robotUuid"), uid = b.getString("username") + robot;
			JSONArray names = b.getJSONArray("fileNames"), done = new JSONArray();
			for (Upload up : uploads) {
				for (int i = 0; i < names.length(); i++) {
					if (up.robotUuid.equals(robot) && up.fileName.equals(names.getString(i)) && up.downloadedBy.add(uid)) {
						done.put(up.fileName);
					}
				}
			}
			return result(done.length() > 0 ? 200 : 404, done.length() > 0 ? "success" : "no such file", done);
		}
		case "/R1/file/getDownloadFileNames": {
			String robot = need(q, "robotUuid"), uid = need(q, "uid");
			Long since = downloadRecords.get(uid);
			JSONArray names = new JSONArray();
			for (Upload up : uploads) {
				if (up.robotUuid.equals(robot) && up.time > (since == null ? 0 : since) && !up.downloadedBy.contains(uid)) {
					names.put(up.fileName);
				}
			}
			return result(200, "success", names);
		}
		case "/R1/downloadRecord/get": {
			Long t = downloadRecords.get(need(q, "uid"));
			return t == null ? result(404, "no download record", null)
					: result(200, "success", new JSONObject().put("uid", q.get("uid")).put("latestDownloadTime", t));
		}
		case "/R1/downloadRecord/update": {
			String uid = mustPost(post, b).getString("uid");
			downloadRecords.put(uid, b.getLong("latestDownloadTime"));
			return result(200, "success", new JSONObject().put("uid", uid).put("latestDownloadTime", downloadRecords.get(uid)));
		}
		case "/J-R1-admin/feedback/save": {
			JSONObject f = new JSONObject(mustPost(post, b).getJSONObject("feedback").toString());
			if (f.optString("content").isEmpty() || (f.optString("email").isEmpty() && f.optString("phone").isEmpty())) {
				return result(400, "feedback needs content and an email or phone", null);
			}
			f.put("id", feedback.size() + 1).put("time", System.currentTimeMillis());
			feedback.add(f);
			return result(200, "success", f);
		}
		case "/J-R1-admin/childInfos/save": {
			JSONObject c = mustPost(post, b).getJSONObject("child_info");
			Integer.parseInt(c.getString("age"));
			Integer.parseInt(c.getString("gender"));
			childInfos.put(c.getString("serial_number"), c);
			return result(200, "success", c);
		}
		case "/R1/learning/parenting/get": {
			int from = Integer.parseInt(need(q, "startArticleId")), n = Integer.parseInt(need(q, "pageNum"));
			boolean newer = !"1".equals(q.get("type"));
			JSONArray page = new JSONArray();
			for (int i = 0; i < articles.size() && page.length() < n; i++) {
				JSONObject a = articles.get(newer ? i : articles.size() - 1 - i);
				int id = Integer.parseInt(a.getString("id"));
				if (newer ? id > from : id < from) {
					page.put(a);
				}
			}
			return result(200, page.length() > 0 ? "success" : "no articles", new JSONObject().put("articles", page));
		}
		case "/R1/robot/update": {
			int current = Integer.parseInt(need(q, "currentVersion"));
			Integer latest = firmware.get(Integer.parseInt(need(q, "type")));
			boolean newer = latest != null && latest > current;
			return result(newer ? 200 : 304, newer ? "new firmware" : "firmware is up to date",
					new JSONObject().put("version", newer ? latest : current));
		}
		default:
			return null;
		}
	}

	/** The account of a phone or QQ identity: an 11-digit user name followed by a 6-digit password. */
	private JSONObject account(String identity) throws JSONException {
		String account = accounts.get(identity);
		if (account == null) {
			String name = String.format("1%010d", nextAccount++);
			account = name + String.format("%06d", random.nextInt(1000000));
			accounts.put(identity, account);
			users.put(name, new User(name));
		}
		return result(200, "success", new JSONObject().put("account", account));
	}

	private static JSONObject profile(User u) throws JSONException {
		return new JSONObject().put("username", u.name).put("nickname", u.nickname).put("imgUrl", u.imgUrl);
	}

	private static JSONObject result(int rc, String msg, Object data) {
		try {
			JSONObject o = new JSONObject().put("rc", rc).put("msg", msg);
			return data == null ? o : o.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject mustPost(boolean post, JSONObject body) throws JSONException {
		if (!post || body == null) {
			throw new JSONException("POST with a JSON body expected");
		}
		return body;
	}

	private static String need(Map<String, String> q, String key) throws JSONException {
		String v = q.get(key);
		if (v == null || v.isEmpty()) {
			throw new JSONException("missing " + key);
		}
		return v;
	}

	/** The time in a talkback file name ("user-n-1700000000000.pcm"); now when the name carries none. */
	private static long fileTime(String name) {
		String last = name.substring(name.lastIndexOf('-') + 1);
		int dot = last.indexOf('.');
		try {
			return Long.parseLong(dot < 0 ? last : last.substring(0, dot));
		} catch (NumberFormatException e) {
			return System.currentTimeMillis();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					try {
						q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (IOException | IllegalArgumentException e) {
						q.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
			}
		}
		return q;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloud.httpPort", 8080),
				args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("cloud.relayPort", 3478));
		System.out.println("stand-in cloud: HTTP on 127.0.0.1:" + s.httpPort() + ", relay on 127.0.0.1:" + s.relayPort());
	}
}
