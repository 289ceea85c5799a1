// Stand-in for the maker's native capture-and-send library com.rentelin.encode.MediaEncode (the
// microphone that sends talk audio over RTP): plain; starting always succeeds and sends nothing.
package com.rentelin.encode;

public class MediaEncode {

    public static boolean startEncodeSipEx(Object source, int p1, int p2, int p3, int p4, int p5,
            SvrInfoEx[] info, boolean video, int flag) {
        return true;
    }

    public static void stopEncodeSipEx(SvrInfoEx[] info) {
    }
}
