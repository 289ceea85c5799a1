// Stand-in for the maker's native capture-and-send library com.rentelin.encode.MediaEncode (the
// microphone that sends talk audio over RTP): plain; starting always succeeds and sends nothing,
// and the RTP targets ("ip:port") of the sends that are running are kept in SENDING.
package com.rentelin.encode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaEncode {

    public static final List<String> SENDING = new CopyOnWriteArrayList<>();

    public static boolean startEncodeSipEx(Object source, int p1, int p2, int p3, int p4, int p5,
            SvrInfoEx[] info, boolean video, int flag) {
        for (SvrInfoEx i : info) {
            SENDING.add(i.ip + ":" + i.rtp_send_port);
        }
        return true;
    }

    public static void stopEncodeSipEx(SvrInfoEx[] info) {
        for (SvrInfoEx i : info) {
            SENDING.remove(i.ip + ":" + i.rtp_send_port);
        }
    }
}
