/*
 * Holds the state of one SIP call session (role flags, native handles, SDP and close-progress
 * flags) and lets it cross process boundaries as a Parcelable. Equality and hashing rest on
 * sessionId alone, while ordering uses creation time. The parcel writer and CREATOR handle the
 * same fields in the same order, and the media array, recvHandle and the 200 OK, BYE and play
 * flags are not carried across.
 */
package com.rentelin.sip;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentelin.encode.MediaSendInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class Session implements Parcelable, Comparable<Session> {

    public boolean isInvite; // 是自己作为主动方还是被动方 true:作为主动方 false:作为被动方
    public boolean isReinvite; // 是否是重叫
    public AtomicBoolean finish;// 表明这个会话是否真正创建成功了或者失败了
    public String id; // 自己的ID
    public String sessionId;// 会话ID
    public long time;// 会话创建的时间，按时间从小到大排序
    public SdpMessage sdp; // sdp消息
    public long inviteHandle;// 创建invite交互时返回的句柄，用来结束invite
    public long cancleHandle;// 创建cancle交互后返回的句柄
    public long recvHandle;// 创建接收数据记录的句柄
    public boolean isOver; // 此会话是否未结束还是已结束

    /**
     * 流推送流信息
     */
    public MediaSendInfo media_info[];

    /**
     * 是否收到了对面的200OK-接口专用
     */
    public boolean isReceive200OK = false;

    /**
     * 是否发送了BYE-接口专用
     */
    public boolean isSendBye = false;
    /**
     * 是否已经完全是关闭的
     */
    public boolean isComplentBye = false;

    /**
     * 是否是播放流（false 为预览）
     */
    public boolean isPlay = false;

    public Session() {
        finish = new AtomicBoolean(false);
        inviteHandle = 0;
        // recvHandle starts at -1, which is also what a copy rebuilt from a parcel keeps, since it
        // is never written.
        recvHandle = -1;
        isOver = false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Session)) {
            return false;
        }
        Session s = (Session)o;
        // A session with a null sessionId equals nothing, not even itself; hashCode then falls
        // back to the identity hash.
        return (this.sessionId != null && this.sessionId.equals(s.sessionId));
    }

    @Override
    public int hashCode() {
        return sessionId != null ? sessionId.hashCode() : super.hashCode();
    }

    @Override
    public int compareTo(Session another) {
        // A null argument compares as 0 instead of throwing, and equal times give 0 even for
        // different sessionIds, so ordering can disagree with equals; times 5 and 9 give -1.
        return another != null ? (this.time < another.time ? -1 : (this.time == another.time ? 0 : 1)) : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcle, int flags) {
        // Every field written here must be read back by createFromParcel in exactly this order, or
        // later fields are misread.
        parcle.writeByte((byte)(this.isInvite ? 1 : 0));
        parcle.writeByte((byte)(this.isReinvite ? 1 : 0));
        parcle.writeByte((byte)(finish.get() ? 1 : 0));
        parcle.writeString(id);
        parcle.writeString(sessionId);
        parcle.writeLong(time);
        parcle.writeLong(inviteHandle);
        parcle.writeLong(cancleHandle);
        parcle.writeParcelable(sdp, flags);
        parcle.writeByte((byte)(this.isOver ? 1 : 0));
    }

    public static Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel parcle) {
            Session s = new Session();
            // A flag byte decodes as true only when it is exactly 1, matching the 1 or 0 written.
            byte tmp = parcle.readByte();
            s.isInvite = (tmp == 1);
            tmp = parcle.readByte();
            s.isReinvite = (tmp == 1);
            tmp = parcle.readByte();
            s.finish.set((tmp == 1));
            s.id = parcle.readString();
            s.sessionId = parcle.readString();
            s.time = parcle.readLong();
            s.inviteHandle = parcle.readLong();
            s.cancleHandle = parcle.readLong();
            // The SdpMessage class loader is passed so the nested parcelable can be instantiated.
            s.sdp = (SdpMessage) parcle.readParcelable(SdpMessage.class.getClassLoader());
            tmp = parcle.readByte();
            s.isOver = (tmp == 1);
            return s;
        }

        @Override
        public Session[] newArray(int index) {
            return new Session[index];
        }
    };

    @Override
    public String toString() {
        // Only the close-progress flags, role and isOver are shown, not the identifiers.
        StringBuilder builder = new StringBuilder();
        builder.append("Session [");
        builder.append(" 收到200OK：").append(isReceive200OK).append(";");
        builder.append("发出bye:").append(isSendBye).append(";");
        builder.append("完全结束：").append(isComplentBye).append(";");
        builder.append("isInvite=").append(isInvite).append(",");
        builder.append("isOver=").append(isOver);
        return builder.toString();
    }
}
