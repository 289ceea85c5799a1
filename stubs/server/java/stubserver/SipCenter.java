// Stands in for the SIP center (a server that commands machines): registrar on UDP 127.0.0.1:5060,
// stateless relay of MESSAGE/INVITE/ACK/BYE/CANCEL to the registered contact of the request-URI
// user, presence (SUBSCRIBE answered with NOTIFY; onresinout MESSAGEs when someone goes on/offline)
// and the pushes the platform asks for (commonMessage, taskMessage).
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

class SipCenter extends SipNode {
	/** sipId → { contact URI, expiry millis } */
	private final Map<String, Object[]> bindings = new ConcurrentHashMap<>();
	/** subscriber sipId → the SUBSCRIBE it sent (for its NOTIFYs) */
	private final Map<String, Request> subscribers = new ConcurrentHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	SipCenter(int port, String centerId) throws Exception {
		super("stub-center", centerId, port, false);
		timer.scheduleWithFixedDelay(this::expire, 5, 5, TimeUnit.SECONDS);
	}

	@Override
	void close() {
		timer.shutdownNow();
		super.close();
	}

	boolean isOnline(String id) {
		return id != null && bindings.containsKey(id);
	}

	public void processRequest(RequestEvent e) {
		Request req = e.getRequest();
		try {
			String method = req.getMethod();
			String target = userOf(req.getRequestURI());
			if (Request.REGISTER.equals(method)) {
				register(req);
			} else if (Request.SUBSCRIBE.equals(method)) {
				subscribe(req);
			} else if (sipId.equals(target) || target == null) {
				// addressed to the center itself (e.g. sendLocal, OPTIONS keep-alive)
				if (!Request.ACK.equals(method)) {
					provider.sendResponse(response(req, Response.OK, null));
				}
			} else if (bindings.containsKey(target)) {
				relay(req, (SipURI) bindings.get(target)[0]);
			} else if (!Request.ACK.equals(method)) {
				provider.sendResponse(response(req, Response.TEMPORARILY_UNAVAILABLE, null));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Stateless forward: new request URI, our Via on top (branch derived from the incoming one). */
	private void relay(Request req, SipURI contact) throws Exception {
		Request fwd = (Request) req.clone();
		fwd.setRequestURI((SipURI) contact.clone());
		ViaHeader top = (ViaHeader) req.getHeader(ViaHeader.NAME);
		fwd.addFirst(hf.createViaHeader(HOST, port, "udp", "z9hG4bK-sc" + Integer.toHexString(top.getBranch().hashCode())));
		MaxForwardsHeader max = (MaxForwardsHeader) fwd.getHeader(MaxForwardsHeader.NAME);
		if (max != null) {
			max.decrementMaxForwards();
		}
		provider.sendRequest(fwd);
	}

	public void processResponse(ResponseEvent e) {
		if (e.getClientTransaction() != null) {
			return; // answer to one of our own requests
		}
		try {
			Response res = (Response) e.getResponse().clone();
			ViaHeader top = (ViaHeader) res.getHeader(ViaHeader.NAME);
			if (top == null || top.getPort() != port) {
				return;
			}
			res.removeFirst(ViaHeader.NAME);
			if (res.getHeader(ViaHeader.NAME) != null) {
				provider.sendResponse(res);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void register(Request req) throws Exception {
		String id = userOf(((ToHeader) req.getHeader(ToHeader.NAME)).getAddress().getURI());
		if (id == null || id.equals(sipId)) {
			id = userOf(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI());
		}
		ContactHeader contact = (ContactHeader) req.getHeader(ContactHeader.NAME);
		ExpiresHeader exp = (ExpiresHeader) req.getHeader(ExpiresHeader.NAME);
		int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires() : exp != null ? exp.getExpires() : 3600;
		Response res = response(req, Response.OK, null);
		if (contact != null) {
			res.addHeader((ContactHeader) contact.clone());
		}
		res.addHeader(hf.createExpiresHeader(expires));
		provider.sendResponse(res);
		if (expires == 0 || contact == null) {
			if (bindings.remove(id) != null) {
				presenceChanged(id, 0);
			}
			subscribers.remove(id);
			return;
		}
		final String who = id;
		String callId = ((javax.sip.header.CallIdHeader) req.getHeader("Call-ID")).getCallId();
		Object[] old = bindings.put(id, new Object[] { contact.getAddress().getURI(), System.currentTimeMillis() + expires * 1000L, callId });
		if (old == null) {
			presenceChanged(id, 1);
		}
		// a user that logs in (a new registration, or a restarted client's new Call-ID) learns who
		// is online, once its app has settled
		if ((old == null || !callId.equals(old[2])) && StubServers.platform != null && StubServers.platform.isUser(id)) {
			timer.schedule(() -> sendPresence(who), 1, TimeUnit.SECONDS);
		}
	}

	private void expire() {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Object[]> b : bindings.entrySet()) {
			if ((Long) b.getValue()[1] < now && bindings.remove(b.getKey()) != null) {
				subscribers.remove(b.getKey());
				presenceChanged(b.getKey(), 0);
			}
		}
	}

	private void subscribe(Request req) throws Exception {
		String id = userOf(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI());
		ExpiresHeader exp = (ExpiresHeader) req.getHeader(ExpiresHeader.NAME);
		Response res = response(req, Response.OK, null);
		res.addHeader(hf.createContactHeader(contact()));
		res.addHeader(hf.createExpiresHeader(exp == null ? 3600 : exp.getExpires()));
		provider.sendResponse(res);
		if (exp != null && exp.getExpires() == 0) {
			subscribers.remove(id);
			return;
		}
		// remember the dialog identifiers: the NOTIFY goes back inside it
		Request sub = (Request) req.clone();
		((ToHeader) sub.getHeader(ToHeader.NAME)).setTag(((ToHeader) res.getHeader(ToHeader.NAME)).getTag());
		subscribers.put(id, sub);
		notifyPresence(id, presenceBody(null, true));
	}

	private void notifyPresence(String subscriber, String body) {
		Request sub = subscribers.get(subscriber);
		if (sub == null) {
			return;
		}
		try {
			ContactHeader c = (ContactHeader) sub.getHeader(ContactHeader.NAME);
			Request n = request(Request.NOTIFY, (SipURI) c.getAddress().getURI().clone(), subscriber, null);
			FromHeader from = (FromHeader) n.getHeader(FromHeader.NAME);
			ToHeader subTo = (ToHeader) sub.getHeader(ToHeader.NAME);
			FromHeader subFrom = (FromHeader) sub.getHeader(FromHeader.NAME);
			from.setAddress(subTo.getAddress());
			from.setTag(subTo.getTag());
			ToHeader to = (ToHeader) n.getHeader(ToHeader.NAME);
			to.setAddress(subFrom.getAddress());
			to.setTag(subFrom.getTag());
			n.setHeader((javax.sip.header.CallIdHeader) sub.getHeader("Call-ID").clone());
			EventHeader ev = hf.createEventHeader("presence");
			n.addHeader(ev);
			n.addHeader(hf.createSubscriptionStateHeader("active"));
			n.setContent(body, hf.createContentTypeHeader("application", "pidf+xml"));
			sendStateful(n);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Presence entries; one id with its status, or everyone known when id is null. */
	private String presenceBody(String id, boolean forNotify) {
		String userTag = forNotify ? "userinfo" : "user";
		String devTag = forNotify ? "deviceinfo" : "device";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Notify>");
		if (!forNotify) {
			sb.append("<commandname>onresinout</commandname>");
		}
		for (String sip : StubServers.platform.allSipIds()) {
			if (id != null && !id.equals(sip)) {
				continue;
			}
			boolean user = StubServers.platform.isUser(sip);
			String tag = user ? userTag : devTag;
			sb.append('<').append(tag).append('>').append(user ? "<userid>" : "<devid>").append(sip).append(user ? "</userid>" : "</devid>")
					.append("<status>").append(isOnline(sip) ? 1 : 0).append("</status>")
					.append(user ? "<userip>" : "<devip>").append(HOST).append(user ? "</userip>" : "</devip>")
					.append("</").append(tag).append('>');
		}
		return sb.append("</Notify>").toString();
	}

	private void presenceChanged(String id, int status) {
		if (StubServers.platform == null) {
			return;
		}
		String message = presenceBody(id, false);
		String notify = presenceBody(id, true);
		for (String other : bindings.keySet()) {
			if (!other.equals(id) && StubServers.platform.isUser(other)) {
				push(other, message);
				notifyPresence(other, notify);
			}
		}
	}

	/** Sends the whole presence list to one user (after login, or when it asks for a refresh). */
	void sendPresence(String user) {
		if (isOnline(user)) {
			push(user, presenceBody(null, false));
		}
	}

	/** A MESSAGE from the center to a registered user; false when the user is not registered. */
	boolean push(String user, String xml) {
		Object[] b = bindings.get(user);
		if (b == null) {
			return false;
		}
		try {
			sendStateful(request(Request.MESSAGE, (SipURI) ((SipURI) b[0]).clone(), user, xml));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
