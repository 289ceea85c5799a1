/*
 * Stands in for the request-info structure of the maker's native SIP library (libxtsip):
 * one out-of-dialog MESSAGE, sent by SipNative.XtSipMakeClientMessage.
 */
package com.rentelin.xtsip;

public class XTSipMessageRequestInfo {
    public String content_type;// "type/subtype"
    public String content;
    public int content_length;// bytes
    public String target;// request-URI and To
}
