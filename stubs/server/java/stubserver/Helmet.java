// Stands in for one safety-helmet camera (a device): a SIP user agent on its own UDP port that
// registers with the SIP center, answers the control MESSAGEs of the app's EncodeControl from its
// own state (refusing a bit rate above its "maxbitrate"), answers INVITE with an SDP and keeps the
// session until its BYE, and goes offline and back on restart; plus the helmet's own
// web server (vb.htm: armclock login, Wi-Fi read/write, restart) on its loopback HTTP port,
// taking user admin with any password.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Builds on SipNode, whose request, response, uri, body, userOf, provider and sendStateful it
 * uses, and registers for an hour as soon as it is built. The seed object conf doubles as the
 * device's mutable state: control MESSAGEs read it through copy and write it through set, the web
 * handler reads and writes the same keys, and both hold the Helmet's lock while doing so. Control
 * replies go out as a new MESSAGE to the asking user, not inside the 200 OK. Delayed work, namely
 * restarts and firmware updates, runs on the single timer thread, one task after another.
 */
class Helmet extends SipNode {
	/**
	 * Matches a flat <name>value</name> element whose closing name equals the opening one; an
	 * element holding other tags never matches as a whole, so only leaf values of the Control XML
	 * are read, e.g. <seq>7</seq> gives seq=7.
	 */
	private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	/**
	 * The seed's own JSON object, changed in place; guarded by this.
	 */
	private final JSONObject state;
	/**
	 * Local UDP port of the SIP center: the target of REGISTER and of every control reply.
	 */
	private final int centerPort;
	private final HttpServer web;
	/**
	 * One thread, so scheduled re-registrations and updates run in the order they become due.
	 */
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	/** Call-IDs of the INVITE sessions answered and not yet ended by a BYE. */
	final Set<String> calls = ConcurrentHashMap.newKeySet();

	Helmet(JSONObject conf, int centerPort) throws Exception {
		super("stub-helmet", conf.getString("sip"), conf.getIntValue("sipport"), true);
		this.state = conf;
		this.centerPort = centerPort;
		web = StubServers.http(conf.getIntValue("httpport"), "/", this::handleWeb);
		// Expires 3600 registers for an hour; register(0) is how the helmet goes offline.
		register(3600);
	}

	@Override
	void close() {
		// The timer stops first so a pending re-registration cannot fire after the SIP node is
		// closed.
		timer.shutdownNow();
		web.stop(0);
		super.close();
	}

	private void register(int expires) {
		try {
			// From and To are both this helmet's sipId, sent to the center's port; a failure is
			// only printed.
			Request r = request(Request.REGISTER, uri(null, centerPort), sipId, null);
			r.addHeader(hf.createExpiresHeader(expires));
			sendStateful(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locked like control and the web handler, which change state.
	 */
	synchronized String get(String key) {
		return state.getString(key);
	}

	/** Goes offline (unregisters) or back online. */
	void online(boolean on) {
		register(on ? 3600 : 0);
	}

	/** Goes offline and comes back after a moment, as a rebooting device does. */
	void restart() {
		// Offline 0.5 s after the call and back at 4 s, so the helmet is away about 3.5 s; both
		// run on the one timer thread in that order.
		timer.schedule(() -> register(0), 500, TimeUnit.MILLISECONDS);
		timer.schedule(() -> register(3600), 4, TimeUnit.SECONDS);
	}

	public void processRequest(RequestEvent e) {
		Request req = e.getRequest();
		try {
			String method = req.getMethod();
			// An ACK completes an INVITE handshake and takes no response.
			if (Request.ACK.equals(method)) {
				return;
			}
			ServerTransaction st = e.getServerTransaction();
			// A request may arrive without a server transaction; one is made so a response can be
			// sent.
			if (st == null) {
				st = provider.getNewServerTransaction(req);
			}
			String callId = ((javax.sip.header.CallIdHeader) req.getHeader("Call-ID")).getCallId();
			if (Request.INVITE.equals(method)) {
				// The 200 carries the SDP answer; the call is recorded only once that send
				// succeeds, so a failed send leaves calls unchanged.
				st.sendResponse(response(req, Response.OK, answer(body(req))));
				calls.add(callId);
			} else {
				if (Request.BYE.equals(method)) {
					calls.remove(callId);
				}
				// Every method other than INVITE gets a 200 with no body; for a MESSAGE that 200
				// goes first and the command's reply follows as a separate request.
				st.sendResponse(response(req, Response.OK, null));
				if (Request.MESSAGE.equals(method)) {
					// The From user is the default target of the reply when the command names no
					// userid.
					control(body(req), userOf(((javax.sip.header.FromHeader) req.getHeader("From")).getAddress().getURI()));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void processResponse(ResponseEvent e) {
	}

	/** Answers each offered m= line with the same media and first format, in the opposite direction. */
	private String answer(String offer) {
		// The session name is the helmet's configured name; HOST serves as both origin and
		// connection address.
		StringBuilder sb = new StringBuilder("v=0\r\no=" + sipId + " 0 0 IN IP4 " + HOST + "\r\ns=" + state.getString("name")
				+ "\r\nc=IN IP4 " + HOST + "\r\nt=0 0\r\n");
		// Prefixing a newline lets the first m= line split like the others; blocks[0] is the
		// offer's session part and is skipped.
		String[] blocks = ("\n" + offer).split("\r?\nm=");
		for (int i = 1; i < blocks.length; i++) {
			String[] lines = blocks[i].split("\r?\n");
			String[] f = lines[0].split(" ");
			// f[0] is the media type and f[3] the first payload format; with fewer fields 96 is
			// assumed. An offer line "video 9000 RTP/AVP 96 98" is answered with format 96 only.
			String fmt = f.length > 3 ? f[3] : "96";
			// Ports step by 2 per m= line: with mediaport 20000 the first stream gets 20000 and
			// the second 20002.
			sb.append("m=").append(f[0]).append(' ').append(state.getIntValue("mediaport") + 2 * (i - 1)).append(" RTP/AVP ").append(fmt).append("\r\n");
			// The direction mirrors the offer: recvonly becomes sendonly, and with no direction
			// attribute the answer is sendrecv.
			String dir = "sendrecv";
			for (String l : lines) {
				// Only the rtpmap of the chosen format is copied; fmtp and all other attributes
				// are left out.
				if (l.startsWith("a=rtpmap:" + fmt + " ")) {
					sb.append(l).append("\r\n");
				} else if (l.equals("a=recvonly")) {
					dir = "sendonly";
				} else if (l.equals("a=sendonly")) {
					dir = "recvonly";
				} else if (l.equals("a=inactive")) {
					dir = "inactive";
				}
			}
			sb.append("a=").append(dir).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Parses the command, updates state and builds the reply, all under the Helmet's lock.
	 */
	private synchronized void control(String xml, String from) throws Exception {
		Map<String, String> in = new LinkedHashMap<>();
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			// &amp; is decoded last so "&amp;lt;" yields "&lt;" and not "<".
			in.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
		}
		String cmd = in.get("commandname");
		// A body that is not Control XML is dropped after its 200 has already been sent.
		if (cmd == null || !xml.contains("<Control>")) {
			return;
		}
		Map<String, String> out = new LinkedHashMap<>();
		boolean restart = false;
		switch (cmd) {
		case "getNetconf":
			out.put("commandname", "getNetconfResponse");
			// copy writes state.getString(k), so a key the seed lacks gives a null value.
			copy(out, "netmode", "dev_conf", "ssid", "psk");
			break;
		case "getMediaStat":
			out.put("commandname", "MediaStatResponse");
			copy(out, "stat", "total_space", "free_space");
			break;
		case "getVersion":
			out.put("commandname", "getVersionResponse");
			copy(out, "version");
			break;
		case "getVideoParams":
			out.put("commandname", "getVideoParamsRes");
			copy(out, "resolution", "framerate", "bitrate");
			break;
		case "getAudioParam":
			out.put("commandname", "getVolumeParamRes");
			copy(out, "outvolume");
			break;
		case "getRecordParam":
			out.put("commandname", "getRecordParamRes");
			copy(out, "starttime", "endtime", "updatemode");
			break;
		// Only outvolume is taken; set leaves keys the command omits unchanged.
		case "audioconf":
			set(in, out, "audioResponse", "outvolume");
			break;
		case "setVideoParams":
			// a bit rate above the helmet's maximum (seed "maxbitrate") is refused and nothing changes
			if (state.containsKey("maxbitrate") && in.get("bitrate") != null
					&& Integer.parseInt(in.get("bitrate")) > state.getIntValue("maxbitrate")) {
				// With maxbitrate 2048 a request for 4096 gets this 400 and resolution and
				// framerate stay as they were too.
				out.put("commandname", "setVideoParamsRes");
				out.put("response", "400");
				break;
			}
			set(in, out, "setVideoParamsRes", "resolution", "framerate", "bitrate");
			break;
		case "UpdateParam":
			set(in, out, "UpdateParamResponse", "starttime", "endtime", "updatemode");
			break;
		case "netconf":
			if (in.get("ssid") != null) {
				// The ssid arrives URL-encoded inside the XML, e.g. "Site%20A", and is stored
				// decoded as "Site A".
				in.put("ssid", URLDecoder.decode(in.get("ssid"), "UTF-8"));
			}
			// a Wi-Fi network's WPA key is 8 to 63 characters: a shorter one is refused
			if ("1".equals(in.get("netmode")) && in.get("psk") != null && !in.get("psk").isEmpty() && in.get("psk").length() < 8) {
				// Only netmode 1 is checked, and an empty psk is let through.
				out.put("commandname", "netconfResponse");
				out.put("response", "400");
				break;
			}
			set(in, out, "netconfResponse", "netmode", "ssid", "psk");
			break;
		case "format":
			// Formatting frees all space: free_space becomes total_space and stat becomes ok.
			state.put("free_space", state.getString("total_space"));
			state.put("stat", "ok");
			out.put("commandname", "formatResponse");
			out.put("response", "200");
			break;
		case "restart":
			out.put("commandname", "restartstatus");
			out.put("response", "200");
			// The restart is deferred until the reply MESSAGE below has been sent.
			restart = true;
			break;
		case "update":
			out.put("commandname", "updateResponse");
			// Without url the reply is 400 and nothing runs; with one the 200 is sent first while
			// the download waits on the timer thread.
			out.put("response", in.get("url") == null ? "400" : "200");
			if (in.get("url") != null) {
				String url = in.get("url");
				timer.execute(() -> update(url));
			}
			break;
		default:
			// An unknown command returns before any reply is built.
			return;
		}
		// Every reply names this helmet by its SIP id and echoes the request's seq, empty when it
		// had none.
		out.put("deviceid", sipId);
		out.put("seq", in.get("seq") == null ? "" : in.get("seq"));
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><Control>");
		for (Map.Entry<String, String> e : out.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(StubServers.xml(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		sb.append("</Control>");
		// A non-empty userid in the command wins over the From user; the reply goes to that user
		// at the center's port, with To set to the same user.
		String user = in.get("userid") != null && !in.get("userid").isEmpty() ? in.get("userid") : from;
		sendStateful(request(Request.MESSAGE, uri(user, centerPort), user, sb.toString()));
		if (restart) {
			restart();
		}
	}

	/**
	 * Copies stored values unchanged into the reply, in the order given.
	 */
	private void copy(Map<String, String> out, String... keys) {
		for (String k : keys) {
			out.put(k, state.getString(k));
		}
	}

	/**
	 * Writes only the keys the command carries, without checking them, then marks the reply
	 * successful with 200.
	 */
	private void set(Map<String, String> in, Map<String, String> out, String reply, String... keys) {
		for (String k : keys) {
			if (in.get(k) != null) {
				state.put(k, in.get(k));
			}
		}
		out.put("commandname", reply);
		out.put("response", "200");
	}

	/** Fetches the package and takes the version it names, then reboots into it. */
	private void update(String url) {
		// Only version.txt matters; a package without it still leads to the restart, with the
		// version unchanged.
		try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if ("version.txt".equals(e.getName())) {
					byte[] buf = new byte[256];
					// A single read of at most 256 bytes; Math.max turns the -1 of an empty entry
					// into length 0.
					int n = zip.read(buf);
					synchronized (this) {
						state.put("version", new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim());
					}
				}
			}
			// The restart follows every package that downloads without error, so the helmet drops
			// off and re-registers after each update.
			restart();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleWeb(HttpExchange ex) {
		try {
			StubServers.body(ex);
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String user = auth != null && auth.startsWith("Basic ")
					? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0] : null;
			if (!ex.getRequestURI().getPath().equals("/vb.htm")) {
				StubServers.send(ex, 404, null, new byte[0]);
				return;
			}
			if (!"admin".equals(user)) {
				// The challenge realm is the device serial.
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + state.getString("devserial") + "\"");
				StubServers.send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = new LinkedHashMap<>();
			// Each query key is one command, and the LinkedHashMap keeps reply lines in query
			// order, e.g. getssid=&getpsk= answers two lines in that order.
			StubServers.parseForm(ex.getRequestURI().getRawQuery(), q);
			StringBuilder sb = new StringBuilder();
			boolean restart = false;
			synchronized (this) {
				for (Map.Entry<String, String> e : q.entrySet()) {
					String k = e.getKey();
					switch (k) {
					case "armclock":
						sb.append("OK armclock=").append(StubServers.now()).append('\n');
						break;
					case "ipcamrestartcmd":
						sb.append("OK ipcamrestartcmd\n");
						restart = true;
						break;
					case "getnetip2":
					case "getnetmask2":
					case "getgateway2":
						// the static network settings written, or its own address until then
						String net = state.getString(k.substring(3));
						sb.append("OK ").append(k).append('=').append(net != null ? net : k.equals("getnetmask2") ? "255.0.0.0" : HOST).append('\n');
						break;
					case "getssid":
					case "getpsk":
						sb.append("OK ").append(k).append('=').append(state.getString(k.substring(3))).append('\n');
						break;
					case "getwifimode":
						// wifimode is kept under netmode, the key the SIP netconf command also
						// uses, so both interfaces see one setting.
						sb.append("OK getwifimode=").append(state.getString("netmode")).append('\n');
						break;
					case "ssid":
					case "psk":
					case "netip2":
					case "netmask2":
					case "gateway2":
						state.put(k, e.getValue());
						sb.append("OK ").append(k).append('\n');
						break;
					case "wifimode":
						state.put("netmode", e.getValue());
						sb.append("OK wifimode\n");
						break;
					// An id key produces no line at all.
					case "id":
						break;
					default:
						// Any other key is answered OK and changes nothing.
						sb.append("OK ").append(k).append('\n');
					}
				}
			}
			// The response goes out before restart() schedules the helmet's drop, and the restart
			// waits until after the lock is released.
			StubServers.send(ex, 200, "text/plain;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
			if (restart) {
				restart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
