/*
 * Describes one send destination, meaning its track kind, track id, address and RTP port, for the
 * extended route methods.
 */
package com.rentelin.encode;

public class SvrInfoEx  {
    public boolean isAudio;
    public int trackid;
    public int rtp_send_port;
    public String ip;
    public String id;
    @Override
    public String toString(){
        return "isAudio:"+isAudio+"  trackid:"+trackid+"  rtp_send_port:"+rtp_send_port+"  ip:"+ip+"  id:"+id;
    }
}
