package com.rentelin.sip;

/**
 * 媒体发送源的信息，由 GlRenderNative.getSvrInfo 填写：rtp_send_port 为本地发送端口。
 */
public class SvrInfo {
    public int rtp_send_port;
}
