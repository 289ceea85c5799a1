// Stand-in for the maker's native media library's com.rentelin.stream.SipLinkOpt: one track of a
// receive link, with the local RTP port GlRenderNative.renteLinClientSipLink gives it.
package com.rentelin.stream;

public class SipLinkOpt {
    public int rtp_port;
}
