// Stand-in for the maker's native audio encoder com.rentelin.encode.RCAuidoEncodeNative (a
// microphone path): plain; the send settings are kept and pushed samples are dropped.
package com.rentelin.encode;

public class RCAuidoEncodeNative {
    private static int sendTrackid;
    private static long sendParam;
    private static long sendParam2;

    public static void SetSendTrackid(int trackid) {
        sendTrackid = trackid;
    }

    public static void SetSendParam(long handle) {
        sendParam = handle;
    }

    public static void SetSendParam2(long handle) {
        sendParam2 = handle;
    }

    public static void PushRecordData(byte[] data, int len) {
    }
}
