// Stands in for the servers the app talks to (all on 127.0.0.1): the platform HTTP API, the update
// server, the object storage, the SIP center and the helmets. Starts them all from the seed data
// in stubs/server/seed.json (read from the working directory). Also holds small HTTP helpers.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServers {
	public static final String SEED = "stubs/server/seed.json";

	static JSONObject seed;
	static Platform platform;
	static FileServers files;
	static SipCenter center;
	static List<Helmet> helmets = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers running on 127.0.0.1 (Ctrl-C to stop)");
		Runtime.getRuntime().addShutdownHook(new Thread(StubServers::stop));
		Thread.currentThread().join();
	}

	public static synchronized void start() {
		if (platform != null) {
			return;
		}
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
			JSONObject ports = seed.getJSONObject("ports");
			files = new FileServers(ports.getIntValue("update"), ports.getIntValue("oos"), seed.getJSONObject("versions"));
			center = new SipCenter(ports.getIntValue("sip"), seed.getJSONObject("center").getString("centerid"));
			platform = new Platform(ports.getIntValue("platform"), seed);
			for (Object o : seed.getJSONArray("helmets")) {
				helmets.add(new Helmet((JSONObject) o, ports.getIntValue("sip")));
			}
		} catch (Exception e) {
			stop();
			throw new RuntimeException("stand-in servers failed to start", e);
		}
	}

	public static synchronized void stop() {
		// each server takes about a second to release its port, so they are closed side by side
		List<Thread> closing = new ArrayList<>();
		List<Runnable> closes = new ArrayList<>();
		for (Helmet h : helmets) {
			closes.add(h::close);
		}
		if (center != null) closes.add(center::close);
		if (platform != null) closes.add(platform::close);
		if (files != null) closes.add(files::close);
		for (Runnable r : closes) {
			Thread t = new Thread(r, "stub-stop");
			t.start();
			closing.add(t);
		}
		for (Thread t : closing) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		helmets.clear();
		center = null;
		platform = null;
		files = null;
	}

	/** The SMS check code the platform last sent to this phone. */
	public static String checkCode(String phone) {
		return platform.checkCode(phone);
	}

	/** The content of the file the object storage received last, or null. */
	public static byte[] newestFile() {
		return files.newest();
	}

	/** Stops the SIP center alone; the other servers keep running. */
	public static synchronized void stopCenter() {
		center.close();
	}

	/** Starts the SIP center again on its port. */
	public static synchronized void startCenter() throws Exception {
		center = new SipCenter(seed.getJSONObject("ports").getIntValue("sip"), seed.getJSONObject("center").getString("centerid"));
	}

	private static Helmet helmet(String sipId) {
		for (Helmet h : helmets) {
			if (h.sipId.equals(sipId)) {
				return h;
			}
		}
		throw new IllegalArgumentException("no helmet " + sipId);
	}

	/** Number of the helmet's video/talk sessions that are up (answered, no BYE yet). */
	public static int helmetCalls(String sipId) {
		return helmet(sipId).calls.size();
	}

	/** One value of the helmet's own state (its seed fields, as changed by the app's commands). */
	public static String helmetState(String sipId, String key) {
		return helmet(sipId).get(key);
	}

	/**
	 * Takes the helmet off the SIP center, or puts it back, and returns once the center has taken
	 * it (up to 5 s, sent again each second), so that an off and an on that follow each other
	 * reach the center in order.
	 */
	public static void setHelmetOnline(String sipId, boolean online) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			if (i % 50 == 0) {
				helmet(sipId).online(online);
			}
			Thread.sleep(20);
			if (center.isOnline(sipId) == online) {
				return;
			}
		}
	}

	// ---- helpers shared by the HTTP servers ----

	static HttpServer http(int port, String path, HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http-" + port);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	static byte[] body(HttpExchange ex) throws Exception {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Query parameters, then form or JSON body fields. */
	static Map<String, String> params(HttpExchange ex, byte[] body) throws Exception {
		Map<String, String> map = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), map);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (type != null && type.startsWith("application/json") && text.startsWith("{")) {
			for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
				map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
		} else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(text, map);
		}
		return map;
	}

	static void parseForm(String s, Map<String, String> map) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			map.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Multipart form parts by name: [0] = content, [1] = file name (or null). */
	static Map<String, Object[]> multipart(HttpExchange ex, byte[] body) {
		Map<String, Object[]> parts = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			parts.put(attr(head, "name"), new Object[] { content, attr(head, "filename") });
			pos = next;
		}
		return parts;
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String contentType, byte[] data) throws Exception {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}

	static void sendJson(HttpExchange ex, Object json) throws Exception {
		send(ex, 200, "application/json;charset=UTF-8",
				JSON.toJSONString(json, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
						.getBytes(StandardCharsets.UTF_8));
	}

	static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Undoes Keys_SHA.parse: each hex digit XOR the key's digit gives back the SHA1 hex. */
	static String unmask(String str, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < key.length() && i < str.length(); i++) {
			sb.append(Integer.toHexString(Character.digit(str.charAt(i), 16) ^ Character.digit(key.charAt(i), 16)));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
