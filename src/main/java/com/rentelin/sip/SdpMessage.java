/*
 * Builds, parses and compares SDP bodies for SIP calls and carries them between components as a
 * Parcelable. An offer is assembled from Media objects created from the codec enums and turned
 * into text by createSdp. An answer goes the other way through the String constructor, which sorts
 * each m= section into one of four slots by direction. matchSdp checks that every active stream of
 * the other side shares a codec with this side, and getMedias fixes the slot order for both output
 * and matching.
 */
package com.rentelin.sip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * SDP消息：本端的offer（编码/解码媒体）或对端的answer（由SDP文本解析）。
 * 媒体格式以rtpmap文本保存，如 "H264/90000"、"PCMA/8000/1"。
 */
public class SdpMessage implements Parcelable {

    public String sipId;// o= 用户名
    public String ip;// c= 会话地址
    public String ip2;// o= 地址
    /**
     * Any slot may be null; when parsing, a slot keeps the last media of its kind and direction.
     */
    public Media encodeVideo, encodeAudio, decodeVideo, decodeAudio;

    /**
     * Stores the given references as they are; used by CREATOR.
     */
    public SdpMessage(String sipId, String ip, String ip2, Media encodeVideo, Media encodeAudio,
                      Media decodeVideo, Media decodeAudio) {
        this.sipId = sipId;
        this.ip = ip;
        this.ip2 = ip2;
        this.encodeVideo = encodeVideo;
        this.encodeAudio = encodeAudio;
        this.decodeVideo = decodeVideo;
        this.decodeAudio = decodeAudio;
    }

    /**
     * 解析SDP文本。recvonly的媒体放入解码位置，其余放入编码位置；无媒体级c=时使用会话地址。
     */
    public SdpMessage(String sdp) {
        ArrayList<Media> list = new ArrayList<Media>();
        Media m = null;
        // Accepts both CRLF and LF line endings.
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            // Skips blank or malformed lines that are not a letter followed by '='.
            if (line.length() < 2 || line.charAt(1) != '=') {
                continue;
            }
            String v = line.substring(2).trim();
            char type = line.charAt(0);
            if (type == 'o') {
                String[] o = v.split(" +");
                sipId = o[0];
                ip2 = o[o.length - 1];
            } else if (type == 'c') {
                // The address is the last token; a c= line before any m= sets the session address,
                // one after an m= belongs to that media.
                String cip = v.substring(v.lastIndexOf(' ') + 1);
                if (m == null) {
                    ip = cip;
                } else {
                    m.mediaIp = cip;
                }
            } else if (type == 'm') {
                String[] f = v.split(" +");
                // Any kind other than "video" counts as audio, and direction starts as sendrecv
                // until an a= direction line changes it.
                m = new Media("video".equals(f[0]), INVITE_TYPE.PLAY_PUSH);
                m.mediaPort = Integer.parseInt(f[1]);
                // Payload numbers start at the fourth token, after kind, port and protocol.
                // Example: "m=audio 4000 RTP/AVP 8 96" gives port 4000, payloads [8, 96] and
                // formats ["PCMA/8000/1", null]; a non-numeric token throws NumberFormatException.
                for (int i = 3; i < f.length; i++) {
                    int pt = Integer.parseInt(f[i]);
                    m.payloads.add(pt);
                    m.formats.add(pt == 0 ? "PCMU/8000/1" : pt == 8 ? "PCMA/8000/1" : null);
                }
                list.add(m);
            } else if (type == 'a' && m != null) {
                if (v.startsWith("rtpmap:")) {
                    String[] r = v.substring(7).split(" +");
                    // An rtpmap for a payload not listed on the m= line is ignored.
                    int index = m.payloads.indexOf(Integer.parseInt(r[0]));
                    if (index >= 0) {
                        String format = r[1];
                        // 音频未写声道数时为单声道
                        if (!m.isVideo && format.split("/").length == 2) {
                            format = format + "/1";
                        }
                        m.formats.set(index, format);
                    }
                } else {
                    // Other a= lines are compared with the four direction names; attributes such
                    // as fmtp match none and are dropped.
                    for (INVITE_TYPE dir : INVITE_TYPE.values()) {
                        if (dir.direction.equals(v)) {
                            m.dir = dir;
                        }
                    }
                }
            }
        }
        // Filled in after the loop: a media without its own c= line takes the session address.
        for (Media media : list) {
            if (media.mediaIp == null) {
                media.mediaIp = ip;
            }
            // Only recvonly media go to the decode slots; sendonly, sendrecv and inactive all go
            // to the encode slots.
            if (media.dir == INVITE_TYPE.PLAY) {
                if (media.isVideo) {
                    decodeVideo = media;
                } else {
                    decodeAudio = media;
                }
            } else if (media.isVideo) {
                encodeVideo = media;
            } else {
                encodeAudio = media;
            }
        }
    }

    /**
     * Fixed order: encode video, decode video, encode audio, decode audio, with null slots
     * skipped; createSdp writes m= lines in this order.
     */
    public ArrayList<Media> getMedias() {
        ArrayList<Media> list = new ArrayList<Media>();
        for (Media m : new Media[]{encodeVideo, decodeVideo, encodeAudio, decodeAudio}) {
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Each media needs a non-null dir and a formats list as long as payloads, since both are read
     * for every entry.
     */
    public String createSdp() {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        // Session id and version are written as 0 0; ip2 fills the origin address and ip the
        // session connection.
        sb.append("o=").append(sipId).append(" 0 0 IN IP4 ").append(ip2).append("\r\n");
        sb.append("s=XTSip\r\n");
        sb.append("c=IN IP4 ").append(ip).append("\r\n");
        sb.append("t=0 0\r\n");
        for (Media m : getMedias()) {
            sb.append("m=").append(m.isVideo ? "video " : "audio ").append(m.mediaPort).append(" RTP/AVP");
            for (Integer pt : m.payloads) {
                sb.append(' ').append(pt);
            }
            sb.append("\r\n");
            // A media-level c= line is written only when its address differs from the session one,
            // so a parsed media that inherited ip produces none.
            if (m.mediaIp != null && !m.mediaIp.equals(ip)) {
                sb.append("c=IN IP4 ").append(m.mediaIp).append("\r\n");
            }
            for (int i = 0; i < m.payloads.size(); i++) {
                // Every payload, including static 0 and 8, gets its own rtpmap line.
                sb.append("a=rtpmap:").append(m.payloads.get(i)).append(' ').append(m.formats.get(i)).append("\r\n");
            }
            sb.append("a=").append(m.dir.direction).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 对端sdp中每个端口非0的媒体，本端都有同类媒体含相同格式时匹配。
     *
     * @param ignoreSampleChannel 只比较编码名，不比较采样率和声道
     */
    public boolean matchSdp(SdpMessage other, boolean ignoreSampleChannel) {
        // Example: if other has video H264/90000 and audio PCMA/8000/1 while this side has video
        // H264/90000 and audio PCMU/8000/1, video is found but audio is not, so the result is
        // false. If the other side has no active media, the result is also false.
        boolean matched = false;
        for (Media o : other.getMedias()) {
            // A port of 0 marks a declined stream, which needs no match.
            if (o.mediaPort == 0) {
                continue;
            }
            boolean found = false;
            for (Media m : getMedias()) {
                if (m.isVideo == o.isVideo) {
                    for (String f : m.formats) {
                        for (String g : o.formats) {
                            // Unmapped dynamic payloads leave null formats, which never match.
                            // With ignoreSampleChannel, "PCMA/8000/1" and "pcma/16000/2" match
                            // because only the encoding names are compared, ignoring case.
                            if (f != null && g != null && (ignoreSampleChannel
                                    ? f.split("/")[0].equalsIgnoreCase(g.split("/")[0]) : f.equalsIgnoreCase(g))) {
                                found = true;
                            }
                        }
                    }
                }
            }
            if (!found) {
                return false;
            }
            matched = true;
        }
        return matched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: the three strings, then encodeVideo, encodeAudio, decodeVideo and
        // decodeAudio, each behind a presence byte; createFromParcel must read in exactly this
        // order.
        dest.writeString(sipId);
        dest.writeString(ip);
        dest.writeString(ip2);
        for (Media m : new Media[]{encodeVideo, encodeAudio, decodeVideo, decodeAudio}) {
            dest.writeByte((byte) (m == null ? 0 : 1));
            if (m != null) {
                dest.writeByte((byte) (m.isVideo ? 1 : 0));
                // Written by constant name and restored with valueOf, so dir must be non-null.
                dest.writeString(m.dir.name());
                dest.writeString(m.mediaIp);
                dest.writeInt(m.mediaPort);
                dest.writeList(m.payloads);
                dest.writeStringList(m.formats);
            }
        }
    }

    private static Media readMedia(Parcel in) {
        if (in.readByte() == 0) {
            return null;
        }
        // The presence byte was read just above; the next byte is the isVideo flag.
        Media m = new Media(in.readByte() == 1, INVITE_TYPE.valueOf(in.readString()));
        m.mediaIp = in.readString();
        m.mediaPort = in.readInt();
        in.readList(m.payloads, Integer.class.getClassLoader());
        in.readStringList(m.formats);
        return m;
    }

    public static Parcelable.Creator<SdpMessage> CREATOR = new Parcelable.Creator<SdpMessage>() {
        @Override
        public SdpMessage createFromParcel(Parcel in) {
            String sipId = in.readString();
            String ip = in.readString();
            String ip2 = in.readString();
            // Java evaluates arguments left to right, so the four readMedia calls consume the
            // media in write order and land in the matching constructor parameters.
            return new SdpMessage(sipId, ip, ip2, readMedia(in), readMedia(in), readMedia(in), readMedia(in));
        }

        @Override
        public SdpMessage[] newArray(int size) {
            return new SdpMessage[size];
        }
    };

    /**
     * 一路媒体（m=行）。动态负载类型从96起；PCMA、PCMU为静态的8、0。
     */
    public static class Media {
        public boolean isVideo;
        public INVITE_TYPE dir;
        public String mediaIp;
        public int mediaPort;
        /**
         * payloads and formats are parallel lists: index i of one describes index i of the other.
         */
        public ArrayList<Integer> payloads = new ArrayList<Integer>();
        public ArrayList<String> formats = new ArrayList<String>();

        /**
         * Starts with empty lists; the parser fills them from the m= and rtpmap lines.
         */
        Media(boolean isVideo, INVITE_TYPE dir) {
            this.isVideo = isVideo;
            this.dir = dir;
        }

        public Media(VIDEO_TYPE type, INVITE_TYPE dir) {
            this(new VIDEO_TYPE[]{type}, dir);
        }

        public Media(AUDIO_TYPE type, AUDIO_SAMPLE sample, AUDIO_CHANNEL channel, INVITE_TYPE dir) {
            this(new AUDIO_TYPE[]{type}, new AUDIO_SAMPLE[]{sample}, new AUDIO_CHANNEL[]{channel}, dir);
        }

        /**
         * Dynamic payload numbers follow the array order. Example: {H264, H265} gives 96
         * "H264/90000" and 97 "H265/90000".
         */
        public Media(VIDEO_TYPE[] types, INVITE_TYPE dir) {
            this(true, dir);
            for (int i = 0; i < types.length; i++) {
                payloads.add(96 + i);
                formats.add(types[i].name + "/90000");
            }
        }

        /**
         * AAC takes the next dynamic number for every sample and channel pair, while PCMA and PCMU
         * appear only at 8 kHz mono. Example: types {AAC, PCMA}, samples {8K, 16K}, channel {MONO}
         * gives 96 "MPEG4-GENERIC/8000/1", 97 "MPEG4-GENERIC/16000/1" and 8 "PCMA/8000/1"; PCMA at
         * 16 kHz is skipped.
         */
        public Media(AUDIO_TYPE[] types, AUDIO_SAMPLE[] samples, AUDIO_CHANNEL[] channels, INVITE_TYPE dir) {
            this(false, dir);
            int next = 96;
            for (AUDIO_TYPE type : types) {
                for (AUDIO_SAMPLE sample : samples) {
                    for (AUDIO_CHANNEL channel : channels) {
                        String format = type.name + sample.name + channel.name;
                        if (type == AUDIO_TYPE.AAC) {
                            payloads.add(next++);
                        } else if (sample == AUDIO_SAMPLE.RATE_8K && channel == AUDIO_CHANNEL.MONO) {
                            payloads.add(type == AUDIO_TYPE.PCMA ? 8 : 0);
                        } else {
                            continue;// G.711 只有 8000Hz 单声道
                        }
                        formats.add(format);
                    }
                }
            }
        }
    }

    public enum VIDEO_TYPE {
        H264("H264"), H265("H265");

        public String name;

        VIDEO_TYPE(String name) {
            this.name = name;
        }

        /**
         * Accepts either the SDP name or the constant name, trimmed and ignoring case, e.g. "h265"
         * or "H265"; anything else throws IllegalArgumentException.
         */
        public static VIDEO_TYPE formatName(String name) {
            for (VIDEO_TYPE t : values()) {
                if (t.name.equalsIgnoreCase(name.trim()) || t.name().equalsIgnoreCase(name.trim())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown video type:" + name);
        }
    }

    public enum AUDIO_TYPE {
        AAC("MPEG4-GENERIC"), PCMA("PCMA"), PCMU("PCMU");

        public String name;

        AUDIO_TYPE(String name) {
            this.name = name;
        }

        /**
         * Either "MPEG4-GENERIC" or "AAC" finds AAC.
         */
        public static AUDIO_TYPE formatName(String name) {
            for (AUDIO_TYPE t : values()) {
                if (t.name.equalsIgnoreCase(name.trim()) || t.name().equalsIgnoreCase(name.trim())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown audio type:" + name);
        }
    }

    public enum AUDIO_SAMPLE {
        RATE_8K("/8000"), RATE_16K("/16000"), RATE_32K("/32000"), RATE_44_1K("/44100");

        public String name;

        AUDIO_SAMPLE(String name) {
            this.name = name;
        }

        /**
         * Compares exactly, including the leading slash: "/8000" works, "8000" throws.
         */
        public static AUDIO_SAMPLE formatName(String name) {
            for (AUDIO_SAMPLE t : values()) {
                if (t.name.equals(name.trim())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown audio sample:" + name);
        }
    }

    public enum AUDIO_CHANNEL {
        MONO("/1"), STEREO("/2");

        public String name;

        AUDIO_CHANNEL(String name) {
            this.name = name;
        }

        /**
         * Only "/1" or "/2" match, after trimming.
         */
        public static AUDIO_CHANNEL formatName(String name) {
            for (AUDIO_CHANNEL t : values()) {
                if (t.name.equals(name.trim())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown audio channel:" + name);
        }
    }

    /**
     * 媒体方向：PLAY 只收、PUSH 只发、PLAY_PUSH 收发、INACTIVE 不收不发
     */
    public enum INVITE_TYPE {
        /**
         * createSdp writes these direction strings as a= lines, and the parser matches a= lines
         * against them.
         */
        PLAY("recvonly"), PUSH("sendonly"), PLAY_PUSH("sendrecv"), INACTIVE("inactive");

        public String direction;

        INVITE_TYPE(String direction) {
            this.direction = direction;
        }
    }
}
