/*
 * Stands in for the subscription-info structure of the maker's native SIP library (libxtsip):
 * one SUBSCRIBE, sent by SipNative.XtSipMakeClientSubscription.
 */
package com.rentelin.xtsip;

public class XTSipClientSubscriptionRequestInfo {
    public String content;// body, empty for none
    public String event_type;// Event header
    public int content_length;// bytes
    public String content_type;// body type, also sent as Accept
    public int subscriptionTime;// Expires s
    public String target;// request-URI and To
}
