// Stands in for the platform's HTTP API (http://127.0.0.1:8380/xt-aqm-sm/...): a small working
// replacement with in-memory state loaded from the seed (users, nodes, projects with places and
// borders, members, helmets, attention, friends, tasks, messages). Replies {"success","msg","data"}.
// New messages and task steps are pushed to the users concerned through the SIP center.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.HashMap;

/**
 * Each request goes through handle, which gathers parameters from query and body, strips the
 * /xt-aqm-sm prefix and runs dispatch under the Platform's lock; the three methods the SIP center
 * calls take the same lock, so they never run alongside a request. The arrays are the seed's own,
 * so every change lands in the seed object and lasts until the process stops. The caller is
 * resolved once per request from uid, or senduid, by uid or SIP id, and is null when neither
 * matches; each handler checks what it needs. Unknown paths answer 404, and a thrown exception a
 * failure reply.
 */
class Platform {
	private static final String BASE = "/xt-aqm-sm";
	private final HttpServer server;
	/**
	 * Kept for the ports, center and node settings read while answering.
	 */
	private final JSONObject seed;
	/**
	 * Each is the seed's own array, so adds and removals change the seed itself.
	 */
	private final JSONArray users, nodes, projects, helmets, attention, friends, tasks, messages;
	/**
	 * Phone number to its latest six-digit code; a new request replaces the old code and a
	 * successful reset removes it.
	 */
	private final Map<String, String> checkCodes = new HashMap<>();
	/**
	 * One counter for message, task and feedback ids, so the first id handed out is 1001 and no
	 * two of them collide.
	 */
	private int nextId = 1000;

	Platform(int port, JSONObject seed) throws Exception {
		this.seed = seed;
		users = seed.getJSONArray("users");
		nodes = seed.getJSONArray("nodes");
		projects = seed.getJSONArray("projects");
		helmets = seed.getJSONArray("helmets");
		attention = seed.getJSONArray("attention");
		friends = seed.getJSONArray("friends");
		tasks = seed.getJSONArray("tasks");
		messages = seed.getJSONArray("messages");
		for (Object o : users) {
			JSONObject u = (JSONObject) o;
			// Passwords are kept as SHA1 hex, the form the app sends at login, so login compares
			// hashes only.
			u.put("pwdsha", StubServers.sha1(u.getString("password")));
		}
		server = StubServers.http(port, BASE, this::handle);
	}

	void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = StubServers.body(ex);
			Map<String, String> p = StubServers.params(ex, body);
			// /xt-aqm-sm/UserMgr/login becomes /UserMgr/login, the form the switch matches.
			String path = ex.getRequestURI().getPath().substring(BASE.length());
			Object reply;
			// The lock covers only the state work; reading the body and sending happen outside it.
			synchronized (this) {
				reply = dispatch(path, p, ex, body);
			}
			if (reply == null) {
				StubServers.send(ex, 404, null, new byte[0]);
			} else {
				StubServers.sendJson(ex, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the reply was already sent, this second send throws and is ignored.
				StubServers.sendJson(ex, fail("服务器错误"));
			} catch (Exception ignored) {
			}
		}
	}

	private Object dispatch(String path, Map<String, String> p, HttpExchange ex, byte[] body) {
		// senduid is used only when uid is missing or empty.
		JSONObject u = user(first(p, "uid", "senduid"));
		switch (path) {
		// ---- users ----
		case "/UserMgr/login": {
			JSONObject who = byName(p.get("username"));
			String pwd = p.get("password");
			if (who == null) {
				return fail("用户不存在");
			}
			// The hash is compared ignoring case; an unknown name and a wrong password give
			// different messages.
			return pwd != null && pwd.equalsIgnoreCase(who.getString("pwdsha")) ? ok(userItem(who, true)) : fail("密码错误");
		}
		case "/UserMgr/register": {
			String name = first(p, "username", "usercode");
			// A missing name and a taken one get the same failure.
			if (name == null || name.isEmpty() || byName(name) != null) {
				return fail("用户名已存在");
			}
			// The new uid is one above the largest, e.g. 4 after uids 1 to 3, which gives SIP id
			// 34020000001310000004, SIP password sip4 and SIP port 5073.
			int uid = maxInt(users, "uid") + 1;
			JSONObject nu = new JSONObject();
			nu.put("uid", uid);
			nu.put("username", name);
			nu.put("nickname", name);
			nu.put("realname", name);
			nu.put("telephone", p.get("telephone"));
			nu.put("pwdsha", password(p.get("password"), p.get("pwdkey")));
			nu.put("sip", String.format("3402000000131%07d", uid));
			nu.put("spassword", "sip" + uid);
			nu.put("sipport", 5069 + uid);
			// node() falls back to the first node, so an unknown or missing cid puts the user
			// there.
			nu.put("cid", node(p.get("cid")).getIntValue("cid"));
			nu.put("rolename", "施工人员");
			nu.put("createtime", StubServers.now());
			users.add(nu);
			return ok(userItem(nu, false));
		}
		case "/UserMgr/getCheckCode": {
			String phone = p.get("phone");
			// Six digits with leading zeros kept, e.g. 42 gives 000042; the code is printed rather
			// than texted, and checkCode lets the SIP center read it.
			String code = String.format("%06d", new Random().nextInt(1000000));
			checkCodes.put(phone, code);
			System.out.println("[platform] check code for " + phone + ": " + code);
			return ok(null);
		}
		case "/UserMgr/findUserPassword": {
			// The telephone is matched as user name or phone; the code must equal the last one
			// sent and is removed once used.
			JSONObject who = byName(p.get("telephone"));
			String code = checkCodes.get(p.get("telephone"));
			if (who == null || code == null || !code.equals(p.get("ckeckcode"))) {
				return fail("验证码错误");
			}
			checkCodes.remove(p.get("telephone"));
			who.put("pwdsha", password(p.get("password"), p.get("newpwdKey")));
			return ok(null);
		}
		case "/UserMgr/editPassword":
			// String.valueOf turns a missing oldPassword into the text "null", which never matches
			// a stored hash.
			if (u == null || !String.valueOf(p.get("oldPassword")).equalsIgnoreCase(u.getString("pwdsha"))) {
				return fail("原密码错误");
			}
			u.put("pwdsha", password(p.get("newPassword"), p.get("newPwdkey")));
			return ok(null);
		case "/UserMgr/updateUser":
			if (u == null) {
				return fail("用户不存在");
			}
			// Only listed fields that are present change; usertype is stored but userItem always
			// reports 1.
			for (String k : Arrays.asList("nickname", "email", "realname", "telephone", "userpicurl", "address", "sex", "age", "licenseid", "usertype")) {
				if (p.get(k) != null) {
					u.put(k, p.get(k));
				}
			}
			return ok(userItem(u, false));
		case "/UserMgr/uploadImg": {
			Map<String, Object[]> parts = StubServers.multipart(ex, body);
			// A part named avatar is preferred, otherwise the first part is taken.
			Object[] file = parts.containsKey("avatar") ? parts.get("avatar") : parts.isEmpty() ? null : parts.values().iterator().next();
			if (file == null) {
				return fail("没有上传文件");
			}
			// The bytes live in the file server, and the URL returned downloads them from its
			// object-storage port.
			String url = StubServers.files.store((byte[]) file[0], (String) file[1]);
			if (u != null) {
				u.put("userpicurl", url);
			}
			JSONObject d = new JSONObject();
			d.put("userpicurl", url);
			return ok(d);
		}
		case "/UserMgr/getUserByTel": {
			JSONObject who = byName(p.get("telephone"));
			return who == null ? fail("该用户未注册") : ok(userItem(who, false));
		}
		case "/UserMgr/getUserByProjectId": {
			JSONArray list = new JSONArray();
			JSONObject project = project(p.get("projectId"));
			if (project != null) {
				// Member ids with no matching user are skipped by members().
				for (JSONObject m : members(project)) {
					JSONObject person = new JSONObject();
					for (String k : Arrays.asList("uid", "rolename", "telephone", "sip", "username", "realname")) {
						person.put(k, m.get(k));
					}
					list.add(person);
				}
			}
			return ok(list);
		}
		case "/Node/getNodes":
			return ok(nodes);
		// ---- addresses of the other servers ----
		case "/File/getOOSUploadPath": {
			JSONObject d = new JSONObject();
			d.put("url_cmd", StubServers.files.oosUrl);
			d.put("url_snd", StubServers.files.oosUrl);
			d.put("url_cfm", StubServers.files.oosUrl);
			return ok(d);
		}
		case "/APK/getUpgradeUrl": {
			JSONObject d = new JSONObject();
			// Only scheme, host and port of the update server are given.
			d.put("upgradeURL", "http://127.0.0.1:" + seed.getJSONObject("ports").getIntValue("update"));
			return ok(d);
		}
		// ---- projects ----
		case "/Project/getProjectMsg": {
			// The user's projects are grouped into one page per type, in order of first
			// appearance: types 1, 2, 1 give two pages, the first holding two projects.
			JSONArray pages = new JSONArray();
			for (JSONObject pr : projectsOf(u)) {
				JSONObject page = null;
				for (Object o : pages) {
					if (((JSONObject) o).getIntValue("type") == pr.getIntValue("type")) {
						page = (JSONObject) o;
					}
				}
				if (page == null) {
					page = new JSONObject();
					page.put("type", pr.getIntValue("type"));
					page.put("project", new JSONArray());
					pages.add(page);
				}
				// isAttention is added by projectInfo and checks the user's follows whatever their
				// type.
				page.getJSONArray("project").add(projectInfo(pr, u, "startTime", "endTime", "type", "projectName", "projectLocal", "projectId", "local", "weather"));
			}
			return ok(pages);
		}
		case "/Project/getProjectById": {
			JSONObject pr = project(p.get("projectId"));
			return pr == null ? fail("项目不存在") : ok(projectInfo(pr, u, "projectId", "projectName", "startTime", "endTime", "type", "local",
					"surplusTime", "builder", "supervistor", "supervistorManager", "projectManager", "projectLocal"));
		}
		case "/Attention/getAttention": {
			List<Object> list = new ArrayList<>();
			for (Object o : attention) {
				JSONObject a = (JSONObject) o;
				JSONObject pr = project(a.getString("linkid"));
				// type defaults to "0"; follows whose project no longer exists are skipped.
				if (u != null && a.getIntValue("uid") == u.getIntValue("uid") && pr != null && a.getString("type").equals(p.getOrDefault("type", "0"))) {
					JSONObject f = projectInfo(pr, u, "projectLocal", "projectId", "startTime", "endTime", "projectName", "weather", "type");
					f.put("discrible", pr.getString("discrible"));
					list.add(f);
				}
			}
			return ok(page(list, p));
		}
		case "/Attention/addAttention":
		case "/Attention/deleteAttention": {
			if (u == null || project(p.get("linkid")) == null) {
				return fail("参数错误");
			}
			// Removing first keeps adds from duplicating a row and lets deleting a missing row
			// still succeed.
			attention.removeIf(o -> ((JSONObject) o).getIntValue("uid") == u.getIntValue("uid")
					&& ((JSONObject) o).getString("linkid").equals(p.get("linkid")) && ((JSONObject) o).getString("type").equals(p.getOrDefault("type", "0")));
			if (path.endsWith("addAttention")) {
				JSONObject a = new JSONObject();
				a.put("uid", u.getIntValue("uid"));
				a.put("linkid", p.get("linkid"));
				a.put("type", p.getOrDefault("type", "0"));
				attention.add(a);
			}
			return ok(null);
		}
		case "/Position/getProjectLocal": {
			JSONObject pr = project(p.get("projectId"));
			return pr == null ? fail("项目不存在") : ok(pr.getJSONArray("border"));
		}
		case "/Position/setProjectLocal":
		case "/Position/deleteProjectLocal": {
			JSONObject pr = project(p.get("projectId"));
			if (pr == null) {
				return fail("项目不存在");
			}
			// data must be a JSON array in text; delete stores an empty array and keeps the key.
			pr.put("border", path.endsWith("setProjectLocal") ? JSON.parseArray(p.get("data")) : new JSONArray());
			return ok(null);
		}
		// ---- helmets ----
		case "/UserDevice/showResultByDept": {
			JSONObject dept = new JSONObject();
			dept.put("rid", 1);
			// A single department with rid 1, named after the user's department field.
			dept.put("name", u == null ? "" : u.getString("department"));
			JSONArray list = new JSONArray();
			// A helmet appears under its project; one with projectId 0 belongs to no project and
			// is left out.
			for (JSONObject pr : projectsOf(u)) {
				JSONObject info = new JSONObject();
				info.put("id", pr.getIntValue("projectId"));
				info.put("name", pr.getString("projectName"));
				info.put("address", pr.getString("projectLocal"));
				info.put("deptname", dept.getString("name"));
				JSONArray devs = new JSONArray();
				for (Object o : helmets) {
					if (((JSONObject) o).getIntValue("projectId") == pr.getIntValue("projectId")) {
						devs.add(userDev((JSONObject) o));
					}
				}
				info.put("userDev", devs);
				list.add(info);
			}
			dept.put("list", list);
			// The one department is paged like a list, so currentPage 2 returns an empty list.
			return ok(page(new ArrayList<Object>(Arrays.asList(dept)), p));
		}
		case "/UserDevice/getUserDeviceList": {
			List<Object> list = new ArrayList<>();
			// Helmets follow the user's projects in project order.
			for (JSONObject pr : projectsOf(u)) {
				for (Object o : helmets) {
					if (((JSONObject) o).getIntValue("projectId") == pr.getIntValue("projectId")) {
						list.add(userDev((JSONObject) o));
					}
				}
			}
			return ok(page(list, p));
		}
		case "/UserDevice/getDeviceInfo": {
			JSONObject h = helmet(p.get("devid"));
			if (h == null) {
				return fail("设备不存在");
			}
			JSONObject d = new JSONObject();
			d.put("id", h.getString("devid"));
			d.put("devid", h.getString("devid"));
			d.put("devname", h.getString("name"));
			d.put("createtime", h.getString("createtime"));
			d.put("updatetime", h.getString("createtime"));
			d.put("devmodel", h.getString("devmodel"));
			d.put("devserial", h.getString("devserial"));
			d.put("devmac", h.getString("devmac"));
			d.put("devnumber", h.getString("deviceId"));
			d.put("devip", "127.0.0.1");
			d.put("devport", h.getString("httpport"));
			d.put("devchannel", 1);
			// 0 means online and 2 offline, as the SIP center reports it.
			d.put("devstatus", StubServers.center.isOnline(h.getString("sip")) ? 0 : 2);
			d.put("uid", h.getString("uid"));
			return ok(d);
		}
		case "/UserDevice/refreshDeviceStatus":
			if (u != null) {
				// Asks the center to send presence to this user's SIP id; the reply does not wait
				// for it.
				StubServers.center.sendPresence(u.getString("sip"));
			}
			return ok(null);
		case "/UserDevice/addDevice": {
			JSONObject h = helmet(p.get("devcode"));
			if (h == null || u == null) {
				return fail("设备不存在");
			}
			// A free helmet is bound to the user's first project; one already bound keeps its
			// project, and a user without projects leaves it free.
			if (h.getIntValue("projectId") == 0 && !projectsOf(u).isEmpty()) {
				h.put("projectId", projectsOf(u).get(0).getIntValue("projectId"));
			}
			JSONObject d = new JSONObject();
			for (String k : Arrays.asList("devid", "deviceId", "devserial", "devmac", "devmodel", "sip")) {
				d.put(k, h.getString(k));
			}
			d.put("deviceName", h.getString("name"));
			d.put("devip", "127.0.0.1:" + h.getIntValue("httpport"));
			d.put("centerId", seed.getJSONObject("center").getString("centerid"));
			d.put("centerip", "127.0.0.1");
			// status is a boolean here, unlike devstatus in getDeviceInfo.
			d.put("status", StubServers.center.isOnline(h.getString("sip")));
			return ok(d);
		}
		case "/UserDevice/deleteDevice":
		case "/UserDevice/unBoundDevice": {
			JSONObject h = helmet(p.get("devid"));
			if (h == null) {
				return fail("设备不存在");
			}
			// Both paths only unbind; the helmet stays listed and can be added again.
			h.put("projectId", 0);
			return ok(null);
		}
		// ---- friends ----
		case "/Friend/getFriends": {
			List<Object> list = new ArrayList<>();
			for (Object o : friends) {
				if (u != null && ((JSONObject) o).getIntValue("uid") == u.getIntValue("uid")) {
					list.add(friendInfo((JSONObject) o));
				}
			}
			return ok(page(list, p));
		}
		case "/Friend/addFriend": {
			JSONObject other = byName(p.get("telephone"));
			if (u == null || other == null) {
				return fail("该用户未注册");
			}
			// other == u compares identity, which works because byName and user return the stored
			// objects themselves.
			if (friendRow(u.getIntValue("uid"), other.getIntValue("uid")) != null || other == u) {
				return fail("已经是好友或已发出邀请");
			}
			// Two rows: the requester's with isreceive 0 and the target's with 2.
			addFriendRow(u, other, 0, p.getOrDefault("remark", ""));
			addFriendRow(other, u, 2, "");
			return ok(null);
		}
		case "/Friend/inviteFriend":
			return byName(p.get("telephone")) != null ? fail("该用户已注册") : ok(null);
		case "/Friend/confirmFriend": {
			JSONObject row = friendById(p.get("id"));
			if (row == null) {
				return fail("好友请求不存在");
			}
			// The mirror row has uid and fid swapped; accepting sets both to 1, refusing sets this
			// row to 3 and the mirror to 4.
			JSONObject mirror = friendRow(Integer.parseInt(row.getString("fid")), row.getIntValue("uid"));
			boolean accept = "true".equals(p.get("flag"));
			row.put("isreceive", accept ? 1 : 3);
			row.put("updatetime", StubServers.now());
			if (mirror != null) {
				mirror.put("isreceive", accept ? 1 : 4);
				mirror.put("updatetime", StubServers.now());
			}
			return ok(null);
		}
		case "/Friend/deleteFriend": {
			String fid = p.get("fid");
			if (u == null || fid == null) {
				return fail("参数错误");
			}
			// Removes the row in both directions, so neither side still lists the other.
			friends.removeIf(o -> {
				JSONObject r = (JSONObject) o;
				return (r.getIntValue("uid") == u.getIntValue("uid") && fid.equals(r.getString("fid")))
						|| (r.getString("uid").equals(fid) && r.getString("fid").equals(u.getString("uid")));
			});
			return ok(null);
		}
		case "/Friend/setFriendRemark": {
			JSONObject row = friendById(p.get("id"));
			if (row == null) {
				return fail("好友不存在");
			}
			row.put("remark", p.get("remark"));
			return ok(null);
		}
		// ---- messages ----
		case "/Message/createAlarmMessage": {
			JSONObject pr = project(p.get("projectid"));
			JSONObject m = new JSONObject();
			// Pre-increment, so ids start at 1001.
			m.put("messageid", String.valueOf(++nextId));
			for (String k : Arrays.asList("type", "alerttype", "grade", "contenttype", "projectid")) {
				// Missing or non-numeric numbers are stored as 0.
				m.put(k, toInt(p.get(k)));
			}
			for (String k : Arrays.asList("title", "content", "projectname", "fileurl")) {
				m.put(k, p.getOrDefault(k, ""));
			}
			m.put("senduserid", u == null ? "" : u.getString("uid"));
			m.put("sendusername", u == null ? "" : u.getString("realname"));
			m.put("sendtime", StubServers.now());
			JSONArray to = new JSONArray();
			// Recipients are the project's members, or every user when projectid names no project.
			for (JSONObject r : pr != null ? members(pr) : objects(users)) {
				to.add(r.getIntValue("uid"));
			}
			m.put("to", to);
			m.put("readBy", new JSONArray());
			messages.add(m);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Notify><commandname>commonMessage</commandname>");
			for (String k : Arrays.asList("messageid", "type", "alerttype", "grade", "title", "content", "contenttype", "senduserid",
					"sendusername", "sendtime", "projectid", "projectname", "fileurl")) {
				// Every value is escaped by StubServers.xml before it goes into the Notify body.
				xml.append('<').append(k).append('>').append(StubServers.xml(m.getString(k))).append("</").append(k).append('>');
			}
			xml.append("</Notify>");
			for (Object id : to) {
				// Each recipient gets the same XML at its SIP id through the center.
				StubServers.center.push(user(String.valueOf(id)).getString("sip"), xml.toString());
			}
			JSONObject d = new JSONObject();
			d.put("messageid", m.getString("messageid"));
			return ok(d);
		}
		case "/Message/getCommonMessage": {
			List<Object> list = new ArrayList<>();
			for (JSONObject m : messagesOf(u)) {
				// type is compared as text; without it every message of the user is listed.
				if (p.get("type") == null || p.get("type").equals(m.getString("type"))) {
					list.add(commonMsg(m, u));
				}
			}
			// Only the page's list is returned, without totalPage or currentPage.
			return ok(page(list, p).getJSONArray("list"));
		}
		case "/Message/getPreviewMessage": {
			JSONArray list = new JSONArray();
			// One preview per type 0, 2, 3 and 4; type 3 counts tasks waiting for this user, the
			// others unread messages.
			for (int type : new int[] { 0, 2, 3, 4 }) {
				JSONObject pv = new JSONObject();
				pv.put("type", type);
				int unread = 0;
				String first = "";
				String time = "";
				if (type == 3) {
					for (Object o : tasks) {
						JSONObject t = (JSONObject) o;
						if (u != null && awaits(t, u.getString("uid"))) {
							unread++;
							// first and time end as the last match in array order; for messages
							// that is the oldest, since messagesOf sorts newest first.
							first = t.getString("hash");
							time = t.getString("createtime");
						}
					}
				} else {
					for (JSONObject m : messagesOf(u)) {
						if (m.getIntValue("type") == type) {
							// With no user messagesOf is empty, so this loop never runs and u is
							// never read.
							unread += m.getJSONArray("readBy").contains(u.getIntValue("uid")) ? 0 : 1;
							first = m.getString("title");
							time = m.getString("sendtime");
						}
					}
				}
				pv.put("unReadCount", unread);
				pv.put("firstMessage", first);
				pv.put("time", time);
				list.add(pv);
			}
			return ok(list);
		}
		case "/Message/changeMessageStatus":
			for (JSONObject m : messagesOf(u)) {
				// The user is added to readBy only once; with no user messagesOf is empty and
				// nothing changes.
				if (m.getString("messageid").equals(p.get("id")) && !m.getJSONArray("readBy").contains(u.getIntValue("uid"))) {
					m.getJSONArray("readBy").add(u.getIntValue("uid"));
				}
			}
			return ok(null);
		// ---- tasks ----
		case "/Task/query": {
			List<Object> list = new ArrayList<>();
			for (Object o : tasks) {
				JSONObject t = (JSONObject) o;
				// A task is visible to its sender and to every listed receiver.
				boolean mine = u != null && (u.getString("uid").equals(t.getString("sendUid")) || receivers(t).contains(u.getString("uid")));
				// Empty filters match everything, so only given ids narrow the list.
				if (mine && (empty(p.get("projectid")) || p.get("projectid").equals(t.getString("projectId")))
						&& (empty(p.get("taskId")) || p.get("taskId").equals(t.getString("taskId")))) {
					list.add(t);
				}
			}
			return ok(page(list, p));
		}
		case "/Task/assign": {
			JSONObject to = user(p.get("receiveUid"));
			JSONObject pr = project(p.get("projectId"));
			// The receiver, hash and content are required; an unknown projectId is accepted and
			// leaves projectName empty.
			if (u == null || to == null || empty(p.get("hash")) || empty(p.get("content"))) {
				return fail("参数错误");
			}
			JSONObject t = new JSONObject();
			t.put("taskId", String.valueOf(++nextId));
			t.put("sendUid", u.getString("uid"));
			t.put("sendname", u.getString("realname"));
			t.put("projectId", p.get("projectId"));
			t.put("projectName", pr == null ? "" : pr.getString("projectName"));
			t.put("completeDate", p.get("completeDate"));
			t.put("createtime", StubServers.now());
			t.put("sendDate", p.getOrDefault("sendDate", StubServers.now()));
			t.put("content", p.get("content"));
			t.put("hash", p.get("hash"));
			t.put("type", p.getOrDefault("type", "1"));
			// statu 1 means waiting to be received.
			t.put("statu", "1");
			t.put("accessory", list(p.get("accessory")));
			JSONObject r = new JSONObject();
			r.put("receiveSipId", to.getString("sip"));
			r.put("receiveUid", to.getString("uid"));
			r.put("realname", to.getString("realname"));
			// Exactly one receiver, the one named by receiveUid.
			t.put("receivers", new JSONArray(new ArrayList<Object>(Arrays.asList(r))));
			t.put("receive", new JSONArray());
			t.put("feedback", new JSONArray());
			tasks.add(t);
			// Only the receiver is told of the new task.
			pushTask(t, to);
			JSONObject d = new JSONObject();
			d.put("taskId", t.getString("taskId"));
			return ok(d);
		}
		case "/Task/taskReceive":
		case "/Task/feedback":
		case "/Task/appraise": {
			JSONObject t = task(p.get("taskId"));
			// Each step applies only in its own stage: taskReceive needs statu 1, feedback 2 and
			// appraise 3, and each moves statu up one, so a task goes 1, 2, 3 and ends at 4.
			String stage = path.endsWith("taskReceive") ? "1" : path.endsWith("feedback") ? "2" : "3";
			if (t == null || u == null || !stage.equals(t.getString("statu"))) {
				return fail("任务不存在或状态不符");
			}
			if (stage.equals("1")) {
				JSONObject r = new JSONObject();
				r.put("receiveSipId", u.getString("sip"));
				r.put("receiveUid", u.getString("uid"));
				r.put("realname", u.getString("realname"));
				r.put("rcomment", p.get("rcomment"));
				r.put("planDate", p.get("planDate"));
				r.put("recvDate", p.getOrDefault("recvDate", StubServers.now()));
				// Each receive appends a record; the one receiver fills it once, since statu then
				// moves on.
				t.getJSONArray("receive").add(r);
			} else if (stage.equals("2")) {
				JSONObject f = new JSONObject();
				f.put("taskId", t.getString("taskId"));
				f.put("feedBackId", String.valueOf(++nextId));
				f.put("uid", u.getString("uid"));
				f.put("realname", u.getString("realname"));
				f.put("completeDate", p.get("completeDate"));
				f.put("content", p.get("content"));
				f.put("feedbackDate", p.getOrDefault("feedbackDate", StubServers.now()));
				f.put("hash", t.getString("hash"));
				f.put("accessory", list(p.get("accessory")));
				t.getJSONArray("feedback").add(f);
			} else {
				JSONObject a = new JSONObject();
				a.put("uid", u.getString("uid"));
				a.put("realname", u.getString("realname"));
				a.put("appraiseDate", p.getOrDefault("appraiseDate", StubServers.now()));
				a.put("taskId", t.getString("taskId"));
				a.put("review", p.get("review"));
				a.put("hash", t.getString("hash"));
				// Appraisal is a single object that replaces any earlier one.
				t.put("appraisal", a);
			}
			t.put("statu", String.valueOf(Integer.parseInt(stage) + 1));
			// After an appraisal every receiver is told; after a receive or a feedback the sender
			// is.
			if (stage.equals("3")) {
				for (String id : receivers(t)) {
					pushTask(t, user(id));
				}
			} else {
				pushTask(t, user(t.getString("sendUid")));
			}
			return ok(null);
		}
		default:
			// Null makes handle answer 404.
			return null;
		}
	}

	// ---- what the SIP center asks ----

	/** The code last sent by SMS to this phone (what the user reads on it). */
	synchronized String checkCode(String phone) {
		// Null when no code was requested or the last one has been used.
		return checkCodes.get(phone);
	}

	synchronized boolean isUser(String sip) {
		for (Object o : users) {
			// Matched against users only; a helmet's SIP id gives false.
			if (sip.equals(((JSONObject) o).getString("sip"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helmet ids come first, then users', in seed order.
	 */
	synchronized List<String> allSipIds() {
		List<String> ids = new ArrayList<>();
		for (Object o : helmets) {
			ids.add(((JSONObject) o).getString("sip"));
		}
		for (Object o : users) {
			ids.add(((JSONObject) o).getString("sip"));
		}
		return ids;
	}

	// ---- helpers ----

	private static JSONObject ok(Object data) {
		// The ordered JSONObject keeps success, msg and data in that order.
		JSONObject o = new JSONObject(true);
		o.put("success", true);
		o.put("msg", "成功");
		// A null data is sent as an empty object, never as null.
		o.put("data", data == null ? new JSONObject() : data);
		return o;
	}

	private static JSONObject fail(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("success", false);
		o.put("msg", msg);
		o.put("data", new JSONObject());
		return o;
	}

	/** {totalPage, currentPage, list} for the requested page (pageSize 20 unless given). */
	private static JSONObject page(List<Object> all, Map<String, String> p) {
		// 45 items at pageSize 20 give totalPage 3; currentPage 3 holds items 40 to 44, and
		// currentPage 5 starts past the end and yields an empty list.
		int size = toInt(p.get("pageSize"));
		size = size <= 0 ? 20 : size;
		int current = Math.max(1, toInt(p.get("currentPage")));
		JSONObject o = new JSONObject();
		// No items give totalPage 0.
		o.put("totalPage", (all.size() + size - 1) / size);
		o.put("currentPage", current);
		int from = Math.min(all.size(), (current - 1) * size);
		// The sublist is copied so the page does not depend on the list it came from.
		o.put("list", new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
		return o;
	}

	private static String first(Map<String, String> p, String... names) {
		for (String n : names) {
			if (!empty(p.get(n))) {
				return p.get(n);
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * null, blank or non-numeric input gives 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "a,b" gives ["a","b"]; pieces are not trimmed.
	 */
	private static JSONArray list(String csv) {
		JSONArray a = new JSONArray();
		if (!empty(csv)) {
			a.addAll(Arrays.asList(csv.split(",")));
		}
		return a;
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : a) {
			l.add((JSONObject) o);
		}
		return l;
	}

	/** SHA1 hex as the app makes it: masked with a Keys_SHA key when one is given, else sent plain. */
	private static String password(String sent, String key) {
		if (sent == null) {
			return null;
		}
		// A 40-digit hex value with a key is unmasked by StubServers.unmask; anything else is
		// hashed here, so a hash sent without a key is hashed again.
		return !empty(key) && sent.matches("[0-9a-fA-F]{40}") ? StubServers.unmask(sent.toLowerCase(), key) : StubServers.sha1(sent);
	}

	private static int maxInt(JSONArray a, String key) {
		// An empty array gives 0, so the first id assigned is 1.
		int max = 0;
		for (Object o : a) {
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		}
		return max;
	}

	/** By uid or sip id. */
	private JSONObject user(String id) {
		for (Object o : users) {
			JSONObject u = (JSONObject) o;
			// The uid is compared as text, so "4" matches a user stored with uid 4.
			if (id != null && (id.equals(u.getString("uid")) || id.equals(u.getString("sip")))) {
				return u;
			}
		}
		return null;
	}

	/** By user name or telephone. */
	private JSONObject byName(String name) {
		for (Object o : users) {
			JSONObject u = (JSONObject) o;
			if (name != null && (name.equals(u.getString("username")) || name.equals(u.getString("telephone")))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject node(String cid) {
		for (Object o : nodes) {
			if (((JSONObject) o).getString("cid").equals(cid)) {
				return (JSONObject) o;
			}
		}
		// Any cid matching no node gets the first node.
		return nodes.getJSONObject(0);
	}

	private JSONObject userItem(JSONObject u, boolean withNode) {
		JSONObject o = new JSONObject();
		for (String k : Arrays.asList("uid", "username", "nickname", "realname", "email", "telephone", "userpicurl", "department",
				"address", "createtime", "licenseid")) {
			o.put(k, u.get(k));
		}
		// userid and usercode repeat uid and username under the names the app also reads.
		o.put("userid", u.getString("uid"));
		o.put("usercode", u.getString("username"));
		o.put("usertype", 1);
		// Online state is asked of the SIP center each time, not stored.
		o.put("isonline", StubServers.center.isOnline(u.getString("sip")) ? 1 : 0);
		// Only login sends the SIP account and center details.
		if (withNode) {
			JSONObject node = node(u.getString("cid"));
			JSONObject d = new JSONObject();
			d.put("userid", u.getString("uid"));
			d.put("sip", u.getString("sip"));
			d.put("spassword", u.getString("spassword"));
			d.put("sipport", u.getIntValue("sipport"));
			for (String k : Arrays.asList("cid", "centerid", "centerip", "centerport", "centername")) {
				d.put(k, node.get(k));
			}
			o.put("detailUserNode", d);
		}
		return o;
	}

	private JSONObject project(String id) {
		for (Object o : projects) {
			if (((JSONObject) o).getString("projectId").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private List<JSONObject> members(JSONObject project) {
		List<JSONObject> l = new ArrayList<>();
		for (Object id : project.getJSONArray("members")) {
			if (user(String.valueOf(id)) != null) {
				l.add(user(String.valueOf(id)));
			}
		}
		return l;
	}

	private List<JSONObject> projectsOf(JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : projects) {
			// contains compares with an Integer, so member uids must be numbers in the seed;
			// members() accepts either.
			if (u != null && ((JSONObject) o).getJSONArray("members").contains(u.getIntValue("uid"))) {
				l.add((JSONObject) o);
			}
		}
		return l;
	}

	private JSONObject projectInfo(JSONObject pr, JSONObject u, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, pr.get(k));
		}
		boolean followed = false;
		for (Object a : attention) {
			JSONObject at = (JSONObject) a;
			// A follow of the project counts whatever its type.
			followed |= u != null && at.getIntValue("uid") == u.getIntValue("uid") && at.getString("linkid").equals(pr.getString("projectId"));
		}
		o.put("isAttention", followed ? 1 : 0);
		return o;
	}

	/** By devid, deviceId, sip id or serial. */
	private JSONObject helmet(String id) {
		for (Object o : helmets) {
			JSONObject h = (JSONObject) o;
			for (String k : Arrays.asList("devid", "deviceId", "sip", "devserial")) {
				// Keys are tried in this order for each helmet, and the first helmet with any
				// match wins.
				if (id != null && id.equals(h.getString(k))) {
					return h;
				}
			}
		}
		return null;
	}

	private JSONObject userDev(JSONObject h) {
		JSONObject d = new JSONObject();
		for (String k : Arrays.asList("devid", "deviceId", "name", "sip", "spassword", "devserial", "devmac", "isconfig", "uid")) {
			d.put(k, h.get(k));
		}
		JSONObject wearer = user(h.getString("uid"));
		d.put("username", wearer == null ? "" : wearer.getString("username"));
		d.put("realname", wearer == null ? "" : wearer.getString("realname"));
		d.put("nickname", wearer == null ? "" : wearer.getString("nickname"));
		d.put("devip", "127.0.0.1:" + h.getIntValue("httpport"));
		d.put("centerId", seed.getJSONObject("center").getString("centerid"));
		d.put("centerip", "127.0.0.1");
		JSONObject pr = project(h.getString("projectId"));
		// An unbound helmet reports 0, 0; a bound one the project's location.
		d.put("latitude", pr == null ? 0 : pr.getJSONObject("local").getDoubleValue("latitude"));
		d.put("longitude", pr == null ? 0 : pr.getJSONObject("local").getDoubleValue("longitude"));
		boolean online = StubServers.center.isOnline(h.getString("sip"));
		d.put("status", online);
		d.put("live", online);
		d.put("isshow", true);
		return d;
	}

	private JSONObject friendRow(int uid, int fid) {
		for (Object o : friends) {
			JSONObject r = (JSONObject) o;
			// fid is held as text, so the uid is turned into text to compare.
			if (r.getIntValue("uid") == uid && String.valueOf(fid).equals(r.getString("fid"))) {
				return r;
			}
		}
		return null;
	}

	private JSONObject friendById(String id) {
		for (Object o : friends) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private void addFriendRow(JSONObject u, JSONObject f, int isreceive, String remark) {
		JSONObject r = new JSONObject();
		// One above the largest id; addFriend's second row sees the first, so the two rows get
		// consecutive ids.
		r.put("id", maxInt(friends, "id") + 1);
		r.put("uid", u.getIntValue("uid"));
		r.put("fid", f.getString("uid"));
		r.put("isreceive", isreceive);
		r.put("remark", remark);
		r.put("createtime", StubServers.now());
		r.put("updatetime", StubServers.now());
		friends.add(r);
	}

	private JSONObject friendInfo(JSONObject r) {
		JSONObject o = new JSONObject();
		for (String k : Arrays.asList("id", "uid", "fid", "remark", "isreceive", "createtime", "updatetime")) {
			o.put(k, r.get(k));
		}
		JSONObject f = user(r.getString("fid"));
		if (f != null) {
			o.put("fname", f.getString("realname"));
			o.put("username", f.getString("username"));
			o.put("telephone", f.getString("telephone"));
			o.put("userpicurl", f.getString("userpicurl"));
			o.put("isOnline", StubServers.center.isOnline(f.getString("sip")) ? 1 : 0);
		}
		return o;
	}

	private List<JSONObject> messagesOf(JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : messages) {
			if (u != null && ((JSONObject) o).getJSONArray("to").contains(u.getIntValue("uid"))) {
				l.add((JSONObject) o);
			}
		}
		// Times are compared as text, newest first, which matches time order only when all use one
		// fixed-width format.
		l.sort((a, b) -> b.getString("sendtime").compareTo(a.getString("sendtime")));
		return l;
	}

	private JSONObject commonMsg(JSONObject m, JSONObject u) {
		// The clone is a copy, so removing to and readBy leaves the stored message whole.
		JSONObject o = (JSONObject) m.clone();
		o.remove("to");
		o.remove("readBy");
		// readStatus is 1 once this user is in readBy.
		o.put("readStatus", m.getJSONArray("readBy").contains(u.getIntValue("uid")) ? 1 : 0);
		return o;
	}

	private JSONObject task(String id) {
		for (Object o : tasks) {
			if (((JSONObject) o).getString("taskId").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static List<String> receivers(JSONObject t) {
		List<String> l = new ArrayList<>();
		for (Object o : t.getJSONArray("receivers")) {
			l.add(((JSONObject) o).getString("receiveUid"));
		}
		return l;
	}

	/** Whether the task waits for this user: receivers accept and feed back, the sender appraises. */
	private static boolean awaits(JSONObject t, String uid) {
		String s = t.getString("statu");
		// Statu 1 or 2 waits on the receivers, 3 on the sender; 4 and anything else wait on no
		// one.
		return ("1".equals(s) || "2".equals(s)) ? receivers(t).contains(uid) : "3".equals(s) && uid.equals(t.getString("sendUid"));
	}

	/** taskMessage push, as SipCallback and the task screens read it. */
	private void pushTask(JSONObject t, JSONObject to) {
		// A user that cannot be found is skipped.
		if (to == null) {
			return;
		}
		// The type element carries the task's stage (statu) and tasktype its kind; a null hash,
		// content or sendname is passed to StubServers.xml as is.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Notify><commandname>taskMessage</commandname><taskId>" + t.getString("taskId") + "</taskId><hash>" + StubServers.xml(t.getString("hash")) + "</hash><content>"
				+ StubServers.xml(t.getString("content")) + "</content><type>" + t.getString("statu") + "</type><tasktype>" + t.getString("type")
				+ "</tasktype><projectid>" + t.getString("projectId") + "</projectid><senduserid>" + t.getString("sendUid")
				+ "</senduserid><sendusername>" + StubServers.xml(t.getString("sendname")) + "</sendusername><sendtime>" + StubServers.now()
				+ "</sendtime></Notify>";
		StubServers.center.push(to.getString("sip"), xml);
	}
}
