// Stands in for JAIN-SIP's log4j-backed loggers (log4j is not on the class path): a stack and
// message logger that prints errors only. Named by the stand-in SIP stacks' properties.
package stubserver;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Properties;

import javax.sip.SipStack;

public class SipLog implements StackLogger, ServerLogger {
	public void logStackTrace() {
	}

	public void logStackTrace(int level) {
	}

	public int getLineCount() {
		return 0;
	}

	public void logException(Throwable t) {
		t.printStackTrace();
	}

	public void logException(Exception e) {
		e.printStackTrace();
	}

	public void logDebug(String s) {
	}

	public void logDebug(String s, Exception e) {
	}

	public void logTrace(String s) {
	}

	public void logFatalError(String s) {
		System.err.println("[sip] " + s);
	}

	public void logError(String s) {
		System.err.println("[sip] " + s);
	}

	public void logError(String s, Exception e) {
		System.err.println("[sip] " + s + ": " + e);
	}

	public boolean isLoggingEnabled() {
		return false;
	}

	public boolean isLoggingEnabled(int level) {
		return level == TRACE_FATAL || level == TRACE_ERROR;
	}

	public void logWarning(String s) {
	}

	public void logInfo(String s) {
	}

	public void disableLogging() {
	}

	public void enableLogging() {
	}

	public void setBuildTimeStamp(String s) {
	}

	public void setStackProperties(Properties p) {
	}

	public String getLoggerName() {
		return "stubserver";
	}

	public void closeLogFile() {
	}

	public void logMessage(SIPMessage m, String from, String to, boolean sender, long time) {
	}

	public void logMessage(SIPMessage m, String from, String to, String status, boolean sender, long time) {
	}

	public void logMessage(SIPMessage m, String from, String to, String status, boolean sender) {
	}

	public void setSipStack(SipStack stack) {
	}
}
