/*
 * Two public fields hold where outgoing RTP is sent: the remote address and its port.
 */
package com.rentelin.encode;

/**
 * 流推送目标：对端应答sdp中的媒体地址和rtp端口。
 */
public class MediaSendInfo {
    public String remote_rtp_ip;
    public int rtp_port;
}
