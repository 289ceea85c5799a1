// Stand-in for the maker's native media library com.rentelin.xtview.GlRenderNative (RTP
// client/server, renderer, recorder): plain. Links, sources and handles are numbered from 1; the
// receive ports start at mediaClientInit's port and the send ports at mediaServerInit's, two
// apart; a snapshot is a small grey BMP; a recording is an empty file at the given path. The
// player's status goes to the PlayStatus(int, int) method of the object given to
// setPlayStatusEnable (called by reflection, as the native side does).
package com.rentelin.xtview;

import com.rentelin.sip.SvrInfo;
import com.rentelin.stream.SipLinkOpt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class GlRenderNative {
    private static int clientPort = 19901;
    private static int serverPort = 40050;
    private static long nextLink = 1;
    private static int nextSrc = 1;
    private static long nextRtHandle = 1;
    private static Object playStatusTarget;
    private static final Map<Integer, String> records = new HashMap<>();

    public static void PutRouterCfg(String key, String value) {
    }

    public static void setSyncInfo(boolean enable, int mode, int value) {
    }

    public static void mediaClientInit(String ip, int port, int range, int maxLinks) {
        clientPort = port;
    }

    public static void mediaServerInit(int maxSrc, String ip, int port, int range, int rtspPort, int tcpPort,
            boolean b1, boolean b2, XTServerInitCallback callback) {
        serverPort = port;
    }

    public static void MediaSkipToIFrame(boolean enable, int frames) {
    }

    public static void SetAuidoplaybackstreamtype(int streamType) {
    }

    public static void setPlayStatusEnable(Object target) {
        playStatusTarget = target;
    }

    static void playStatus(int task, int value) {
        Object target = playStatusTarget;
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getDeclaredMethod("PlayStatus", int.class, int.class);
            method.setAccessible(true);
            method.invoke(target, task, value);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Opens a receive link: video port in opt[0], audio port in opt[1], the link in handle[0]. */
    public static synchronized void renteLinClientSipLink(SipLinkOpt[] opt, long[] handle) {
        long link = nextLink++;
        for (int i = 0; i < opt.length; i++) {
            opt[i].rtp_port = clientPort + (int) (link - 1) * 2 * opt.length + 2 * i;
        }
        handle[0] = link;
    }

    public static void MediaClientCloseLink(long handle) {
    }

    public static synchronized int mediaServerCreateSrc(int trackNum, int[] trackids, int[] src) {
        src[0] = nextSrc++;
        return 0;
    }

    public static void getSvrInfo(int src, SvrInfo[] info) {
        for (int i = 0; i < info.length; i++) {
            info[i].rtp_send_port = serverPort + (src - 1) * 2 * info.length + 2 * i;
        }
    }

    public static void mediaServerSetKey(int src, byte[] sdp, int len, int type) {
    }

    public static void mediaServerAddStdSend(int src, int trackid, String ip, int port) {
    }

    public static void mediaServerDelStdSend(int src, int trackid, String ip, int port) {
    }

    public static void mediaServerSendStdData(int src, int trackid, byte[] data, int len, int frameType, int type) {
    }

    public static synchronized long rtCustomPlay(byte[] sdp, int len, int type, int[] src) {
        return nextRtHandle++;
    }

    public static void rtStopPlay(long handle) {
    }

    public static void rtSendData(long handle, byte[] data, int len, int frameType, int type, int ts) {
    }

    public static boolean StartRecord(int task, String path) {
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return false;
        }
        synchronized (records) {
            records.put(task, path);
        }
        return true;
    }

    public static boolean StopRecord(int task) {
        synchronized (records) {
            return records.remove(task) != null;
        }
    }

    /** Writes a 16x9, 24-bit grey BMP at path. */
    public static void capturepic(int task, String path) {
        int width = 16;
        int height = 9;
        int rowSize = (width * 3 + 3) / 4 * 4;
        ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        while (bmp.hasRemaining()) {
            bmp.put((byte) 0x80);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bmp.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
