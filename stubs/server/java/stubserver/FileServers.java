// Stands in for two outside servers: the app update server (http://127.0.0.1:8010/safehat:
// getVersion answers a bare AppVersion JSON, download serves the package) and the object storage
// (http://127.0.0.1:8090/oos/file.htm: generateVideoId, uploadFile, downloadFile). Files are kept in memory.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves both sites from one object. Update requests pick an entry of versions by their "type"
 * parameter, and object-storage requests are routed on the query's "method" parameter. Uploads and
 * store() share one map from a numeric id string to {bytes, file name}. Every id comes from one
 * counter seeded with the start time, so later ids are larger, which newest() relies on. A handler
 * that throws only prints the exception and sends nothing itself.
 */
class FileServers {
	private final HttpServer update;
	private final HttpServer oos;
	/**
	 * Keyed by client type; each value is sent unchanged by getVersion and must hold versionName
	 * for download.
	 */
	private final JSONObject versions;
	final String oosUrl;
	/**
	 * Id to {byte[] content, String file name}, the layout that downloadFile, newest and store all
	 * cast to.
	 */
	private final Map<String, Object[]> stored = new ConcurrentHashMap<>();
	/**
	 * Seeded with the clock so ids differ from one run to the next; incrementAndGet makes every
	 * new id unique and larger than the ones before.
	 */
	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	FileServers(int updatePort, int oosPort, JSONObject versions) throws Exception {
		this.versions = versions;
		oosUrl = "http://127.0.0.1:" + oosPort + "/oos/file.htm";
		update = StubServers.http(updatePort, "/safehat", this::handleUpdate);
		oos = StubServers.http(oosPort, "/oos", this::handleOos);
	}

	void close() {
		update.stop(0);
		oos.stop(0);
	}

	private void handleUpdate(HttpExchange ex) {
		try {
			Map<String, String> p = StubServers.params(ex, StubServers.body(ex));
			// A request without type is treated as android.
			String type = p.containsKey("type") ? p.get("type") : "android";
			JSONObject version = versions.getJSONObject(type);
			String path = ex.getRequestURI().getPath();
			// An unknown type gives 404 for every path, getVersion included.
			if (version == null) {
				StubServers.send(ex, 404, null, new byte[0]);
			} else if (path.endsWith("/getVersion")) {
				StubServers.sendJson(ex, version);
			} else if (path.endsWith("/download")) {
				// the package: a zip whose version.txt names the version it installs
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// try-with-resources closes the zip before out is read, so the zip's trailing
				// directory is already written into the bytes sent.
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					zip.putNextEntry(new ZipEntry("version.txt"));
					zip.write(version.getString("versionName").getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
				// Type android with versionName 1.2 names the file android-1.2.zip.
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + type + "-" + version.getString("versionName") + ".zip");
				StubServers.send(ex, 200, "application/octet-stream", out.toByteArray());
			} else {
				StubServers.send(ex, 404, null, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleOos(HttpExchange ex) {
		try {
			// Read up front because uploadFile parses it as multipart.
			byte[] body = StubServers.body(ex);
			Map<String, String> p = new HashMap<>();
			// Only the query string is parsed, so method and videoFileId must be in the URL even
			// for an upload.
			StubServers.parseForm(ex.getRequestURI().getRawQuery(), p);
			JSONObject reply = new JSONObject();
			String method = String.valueOf(p.get("method"));
			if ("generateVideoId".equals(method)) {
				reply.put("result", "0");
				// The id is only reserved; nothing is stored under it until uploadFile uses it.
				reply.put("videoFileId", String.valueOf(nextId.incrementAndGet()));
			} else if ("uploadFile".equals(method)) {
				Map<String, Object[]> parts = StubServers.multipart(ex, body);
				String id = p.get("videoFileId");
				// Here result is the number 1 or 0, while generateVideoId answers the string "0".
				if (id == null || id.isEmpty() || parts.isEmpty()) {
					reply.put("result", 1);
				} else {
					// Only the first part is kept, and a second upload under the same id replaces
					// the first.
					stored.put(id, parts.values().iterator().next());
					reply.put("result", 0);
				}
			} else if ("downloadFile".equals(method)) {
				Object[] file = stored.get(p.get("videoFileId"));
				if (file == null) {
					StubServers.send(ex, 404, null, new byte[0]);
				} else {
					StubServers.send(ex, 200, contentType((String) file[1]), (byte[]) file[0]);
				}
				// downloadFile answers with the raw file, so it returns before the JSON reply
				// below.
				return;
			} else {
				reply.put("result", 1);
			}
			StubServers.sendJson(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The file stored last, or null. */
	byte[] newest() {
		String last = null;
		for (String id : stored.keySet()) {
			// Ids are compared as numbers; as strings "999" would beat "1000".
			last = last == null || Long.parseLong(id) > Long.parseLong(last) ? id : last;
		}
		return last == null ? null : (byte[]) stored.get(last)[0];
	}

	/** Keeps a file (used for avatars) and returns its download address. */
	String store(byte[] data, String name) {
		String id = String.valueOf(nextId.incrementAndGet());
		stored.put(id, new Object[] { data, name });
		return oosUrl + "?method=downloadFile&videoFileId=" + id;
	}

	private static String contentType(String name) {
		// A missing name, or any ending other than .png or .mp4, is served as JPEG.
		String n = name == null ? "" : name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "image/jpeg";
	}
}
