// Plumbing shared by the SIP stand-ins (SIP center and helmets): one JAIN-SIP stack with a UDP
// listening point on 127.0.0.1, plus request and response builders.
package stubserver;

import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.sip.ListeningPoint;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

abstract class SipNode implements SipListener {
	static final String HOST = "127.0.0.1";
	final int port;
	final String sipId;
	SipStack stack;
	SipProvider provider;
	ListeningPoint lp;
	AddressFactory af;
	HeaderFactory hf;
	MessageFactory mf;
	private final AtomicLong cseq = new AtomicLong(1);

	SipNode(String name, String sipId, int port, boolean dialogs) throws Exception {
		this.sipId = sipId;
		this.port = port;
		Properties props = new Properties();
		props.setProperty("javax.sip.STACK_NAME", name + "-" + UUID.randomUUID());
		props.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", dialogs ? "on" : "off");
		props.setProperty("gov.nist.javax.sip.STACK_LOGGER", com.rentelin.xtsip.SipNative.Quiet.class.getName());
		props.setProperty("gov.nist.javax.sip.SERVER_LOGGER", com.rentelin.xtsip.SipNative.Quiet.class.getName());
		SipFactory factory = SipFactory.getInstance();
		stack = factory.createSipStack(props);
		af = factory.createAddressFactory();
		hf = factory.createHeaderFactory();
		mf = factory.createMessageFactory();
		lp = stack.createListeningPoint(HOST, port, ListeningPoint.UDP);
		provider = stack.createSipProvider(lp);
		provider.addSipListener(this);
	}

	void close() {
		try {
			provider.removeSipListener(this);
			stack.deleteSipProvider(provider);
			stack.deleteListeningPoint(lp);
			stack.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SipURI uri(String user, int uriPort) throws Exception {
		SipURI uri = af.createSipURI(user, HOST);
		uri.setPort(uriPort);
		return uri;
	}

	Address contact() throws Exception {
		return af.createAddress(uri(sipId, port));
	}

	/** A new out-of-dialog request from this node's id to toUser, sent to target. */
	Request request(String method, SipURI target, String toUser, String body) throws Exception {
		ArrayList<ViaHeader> vias = new ArrayList<>();
		vias.add(hf.createViaHeader(HOST, port, "udp", null));
		Address from = af.createAddress(af.createSipURI(sipId, HOST));
		Address to = af.createAddress(af.createSipURI(toUser, HOST));
		Request r = mf.createRequest(target, method, provider.getNewCallId(), hf.createCSeqHeader(cseq.getAndIncrement(), method),
				hf.createFromHeader(from, Long.toHexString(System.nanoTime())), hf.createToHeader(to, null), vias,
				hf.createMaxForwardsHeader(70));
		r.addHeader(hf.createContactHeader(contact()));
		if (body != null) {
			r.setContent(body, hf.createContentTypeHeader("application", "command+xml"));
		}
		return r;
	}

	void sendStateful(Request r) {
		try {
			provider.getNewClientTransaction(r).sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Response response(Request req, int code, String sdp) throws Exception {
		Response res = mf.createResponse(code, req);
		ToHeader to = (ToHeader) res.getHeader(ToHeader.NAME);
		if (to.getTag() == null && code > 100) {
			to.setTag(Integer.toHexString(((javax.sip.header.CallIdHeader) req.getHeader("Call-ID")).getCallId().hashCode()));
		}
		if (sdp != null) {
			res.addHeader(hf.createContactHeader(contact()));
			res.setContent(sdp, (ContentTypeHeader) hf.createContentTypeHeader("application", "sdp"));
		}
		return res;
	}

	static String body(javax.sip.message.Message m) {
		byte[] raw = m.getRawContent();
		return raw == null ? "" : new String(raw, java.nio.charset.StandardCharsets.UTF_8);
	}

	static String userOf(javax.sip.address.URI uri) {
		return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
	}

	public void processTimeout(javax.sip.TimeoutEvent e) {
	}

	public void processIOException(javax.sip.IOExceptionEvent e) {
	}

	public void processTransactionTerminated(javax.sip.TransactionTerminatedEvent e) {
	}

	public void processDialogTerminated(javax.sip.DialogTerminatedEvent e) {
	}
}
