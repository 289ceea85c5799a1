/*
 * Builds session descriptions for outgoing H.264 video and AAC audio tracks, opens native send
 * routes with them, and frames encoded data for those routes. Each create method writes the same
 * session header plus one media section per track, then stores the returned native handle in a
 * static field. The send methods check that field, put a 24-byte little-endian header from
 * buildHead or buildHead1 in front of the data, and pass the packet to GlRenderNative. All state
 * is static and shared, including the staging buffers, the header array and the timestamp, so
 * calls must not overlap across threads.
 */
package com.rentelin.encode;

import android.os.SystemClock;
import android.util.Log;

import com.rentelin.sip.SipManager;
import com.rentelin.xtview.GlRenderNative;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendMediaData {

	private static final String TAG = SendMediaData.class.getSimpleName();
	
	/**
	 * Native route handle used by the send methods; 0, -1, -2 and -3 all count as no route, and -1
	 * is the value restored by DestroyMeidaRouter.
	 */
	public static long handle = -1;
	/**
	 * -2 means CreateMeidaRouterEx has not run, which DestroyMeidaRouterEx checks before removing
	 * destinations.
	 */
	public static int srcNo=-2;
	/**
	 * Handle of the optional audio-only route, with the same invalid values as handle.
	 */
	public static long Audiohandle = -1;

	
	public  static final boolean VIDEO_CHANNEL_CREATE = true;
	public  static final boolean VIDEO_CHANNEL_DESTORY = false;
	
	public  static final boolean  AUDIO_CHANNEL_CREATE = true;
	public  static final boolean AUDIO_CHANNEL_DESTORY = false;
	
	private static int iChunkCount = 0;
	private static int iChunkCount1 = 0;



	/**
	 * Last timestamp computed by a send method; the header builders copy it, so it must be set
	 * before buildHead or buildHead1 is called.
	 */
	private static int ts;
	private static final int MAX = 3145752;
	/**
	 * Outgoing audio packet: the 24-byte header followed by the payload staged in sendBuffer.
	 */
	private static byte []sendData = new byte[MAX];

	/**
	 * Staging buffer for both send methods; a video packet of header, SPS, PPS and frame must fit
	 * in MAX bytes.
	 */
	private static byte[] sendBuffer = new byte[MAX];
	
	/**
	 * Read by the create methods to decide which media sections to include, and cleared by
	 * DestroyMeidaRouter.
	 */
	public static boolean audioChannelState = false;
	public static boolean videoChannelState = false;

    /**
     * Builds one media section per entry in array order, with control tracks numbered from 1 for
     * audio and video alike, so entries {video, audio} give track1 video and track2 audio. The
     * trackid of the last audio entry becomes the audio send track, or 1 if there is none. The key
     * is registered on the SIP send handle before any destination is added. Returns true in every
     * case.
     */
    public static boolean CreateMeidaRouterEx( SvrInfoEx[] sInfo) {
        String strSDP = "v=0\n";
        strSDP += ("o=- 102 1 IN IP4 0.0.0.0\n");
        strSDP += ("s=RTSP/RTP stream from IPNC\n");
        strSDP += ("i=2?videoCodecType=H.264\n");
        strSDP += ("t=0 0\n");
        strSDP += ("a=tool:LIVE555 Streaming Media v2010.07.29\n");
        strSDP += ("a=type:broadcast\n");
        strSDP += ("a=control:*\n");
        strSDP += ("a=range:npt=0-\n");
        strSDP += ("a=x-qt-text-nam:RTSP/RTP stream from IPNC\n");
        strSDP += ("a=x-qt-text-inf:2?videoCodecType=H.264\n");
        int acht=1;
        int vidoch=1;
        for( int i = 0; i< sInfo.length; i++) {
            if (sInfo[i].isAudio) {
                acht=sInfo[i].trackid;
                strSDP += ("m=audio 0 RTP/AVP 96\n");
                strSDP += ("c=IN IP4 0.0.0.0\n");
                strSDP += ("b=AS:706\n");
                strSDP += ("a=rtpmap:96 MPEG4-GENERIC/8000/1\n");
                strSDP += ("a=fmtp:96 profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config=1208\n");
                strSDP += ("a=control:track");
                strSDP += (vidoch++) + "";
                strSDP += ("\n");
            } else {
                strSDP += ("m=video 0 RTP/AVP 96\n");
                strSDP += ("c=IN IP4 0.0.0.0\n");
                strSDP += ("b=AS:12000\n");
                strSDP += ("a=rtpmap:96 H264/90000\n");
                strSDP += ("a=fmtp:96 packetization-mode=1;profile-level-id=64001F;sprop-parameter-sets=\n");
                strSDP += ("a=control:track");
                strSDP += (vidoch++) + "";
                strSDP += ("\n");
            }
        }
        RCAuidoEncodeNative.SetSendTrackid(acht);

        handle= SipManager.sendHandle;
        srcNo=SipManager.sendHandle;
        GlRenderNative.mediaServerSetKey(srcNo, strSDP.getBytes(),strSDP.length(), 172);
        for( int i = 0; i< sInfo.length; i++) {
            Log.i("xt_log",sInfo[i].toString());
            GlRenderNative.mediaServerAddStdSend(srcNo,sInfo[i].trackid,sInfo[i].ip,sInfo[i].rtp_send_port);
        }

        RCAuidoEncodeNative.SetSendParam2(handle);

        
        return true;


    }
    /**
     * Removes each destination from the source set up by CreateMeidaRouterEx and does nothing if
     * that method never ran; srcNo and handle keep their values.
     */
    public static void DestroyMeidaRouterEx( SvrInfoEx[] sInfo) {
        if(srcNo!=-2) {
            for( int i = 0; i< sInfo.length; i++) {
                GlRenderNative.mediaServerDelStdSend(srcNo,sInfo[i].trackid,sInfo[i].ip,sInfo[i].rtp_send_port);
            }
        }


    }

    /**
     * Runs only while handle holds an invalid value, so a second call returns false until
     * DestroyMeidaRouter resets it. The sps and pps strings go comma-separated into
     * sprop-parameter-sets. With both flags set, video is track1 and audio track2; with only audio
     * set, audio is track1, because only the video section advances the index.
     */
    public static boolean CreateMeidaRouter(String sps, String pps) {
		boolean bResult = false;
		
		if(handle == 0 || handle == -1 || handle == -2 || handle == -3 ){
			
			String strSDP = "v=0\n";
			strSDP += ( "o=- 102 1 IN IP4 0.0.0.0\n");
			strSDP += ( "s=RTSP/RTP stream from IPNC\n");
			strSDP += ( "i=2?videoCodecType=H.264\n");
			strSDP += ( "t=0 0\n");
			strSDP += ( "a=tool:LIVE555 Streaming Media v2010.07.29\n");
			strSDP += ( "a=type:broadcast\n");
			strSDP += ( "a=control:*\n");
			strSDP += ( "a=range:npt=0-\n");
			strSDP += ( "a=x-qt-text-nam:RTSP/RTP stream from IPNC\n");
			strSDP += ( "a=x-qt-text-inf:2?videoCodecType=H.264\n");
			
			int nStreamindex = 1;
			if (videoChannelState == VIDEO_CHANNEL_CREATE) 
			{
				//视频创建
				strSDP += ( "m=video 0 RTP/AVP 96\n");
				strSDP += ( "c=IN IP4 0.0.0.0\n");
				strSDP += ( "b=AS:12000\n");
				strSDP += ( "a=rtpmap:96 H264/90000\n");
				strSDP += ( "a=fmtp:96 packetization-mode=1;profile-level-id=64001F;sprop-parameter-sets=" +sps+","+pps+"\n");
				strSDP += ( "a=control:track");
				strSDP += ( nStreamindex++) + "";
				strSDP += ( "\n");
				
			}
	
			if (audioChannelState == AUDIO_CHANNEL_CREATE) 
			{
				//语音创建
				strSDP += ( "m=audio 0 RTP/AVP 96\n");
				strSDP += ( "c=IN IP4 0.0.0.0\n");
				strSDP += ( "b=AS:706\n");
				strSDP += ( "a=rtpmap:96 MPEG4-GENERIC/8000/1\n");
				strSDP += ( "a=fmtp:96 profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config=1208\n");
				strSDP += ( "a=control:track");
				strSDP += ( nStreamindex) ;
				strSDP += ( "\n");		
				
			}
			
			int[] src = new int[1];
			src[0] = -1;
			// The one-element array passes source -1; the returned handle is stored as is, so if
			// it is 0, -1, -2 or -3 the send methods stay disabled.
			handle = GlRenderNative.rtCustomPlay(strSDP.getBytes(),strSDP.getBytes().length, 172, src);
			
			RCAuidoEncodeNative.SetSendParam(handle);
			bResult = true;
			
		}	
		
		return bResult;
	}

	/**
	 * Same guard and session header as CreateMeidaRouter, but audio only: it passes
	 * nSingleAudiochannel as the source and stores the result in Audiohandle. If the audio flag is
	 * unset, the description has no media section.
	 */
	public static boolean CreateSingleAudioRouter(int nSingleAudiochannel) {
		boolean bResult = false;
		
		if(Audiohandle == 0 || Audiohandle == -1 || Audiohandle == -2 || Audiohandle == -3 ){
			
			String strSDP = "v=0\n";
			strSDP += ( "o=- 102 1 IN IP4 0.0.0.0\n");
			strSDP += ( "s=RTSP/RTP stream from IPNC\n");
			strSDP += ( "i=2?videoCodecType=H.264\n");
			strSDP += ( "t=0 0\n");
			strSDP += ( "a=tool:LIVE555 Streaming Media v2010.07.29\n");
			strSDP += ( "a=type:broadcast\n");
			strSDP += ( "a=control:*\n");
			strSDP += ( "a=range:npt=0-\n");
			strSDP += ( "a=x-qt-text-nam:RTSP/RTP stream from IPNC\n");
			strSDP += ( "a=x-qt-text-inf:2?videoCodecType=H.264\n");
			
			int nStreamindex = 1;
			
		
	
			if (audioChannelState == AUDIO_CHANNEL_CREATE) 
			{
				//语音创建
				strSDP += ( "m=audio 0 RTP/AVP 96\n");
				strSDP += ( "c=IN IP4 0.0.0.0\n");
				strSDP += ( "b=AS:706\n");
				strSDP += ( "a=rtpmap:96 MPEG4-GENERIC/8000/1\n");
				strSDP += ( "a=fmtp:96 profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config=1208\n");
				strSDP += ( "a=control:track");
				strSDP += ( nStreamindex) ;
				strSDP += ( "\n");		
				
			}
			
			int[] src = new int[1];
			src[0] =nSingleAudiochannel;
			Audiohandle = GlRenderNative.rtCustomPlay(strSDP.getBytes(),strSDP.getBytes().length, 172, src);
			
			RCAuidoEncodeNative.SetSendParam2(Audiohandle);
			bResult = true;
			
		}	
		
		return bResult;
	}
	
	/**
	 * Also clears both channel flags, so they must be set again before the next CreateMeidaRouter
	 * call.
	 */
	public static void DestroyMeidaRouter() {
		if(handle != -1 && handle != -2 && handle != 0 && -3 != handle){
			videoChannelState = VIDEO_CHANNEL_DESTORY;
			audioChannelState = AUDIO_CHANNEL_DESTORY;
			GlRenderNative.rtStopPlay(handle);
			handle = -1;
		}
	}
	
	public static void DestroySingleAudioRouter() {
		if(Audiohandle != -1 && Audiohandle != -2 && Audiohandle != 0 && -3 != Audiohandle){
			GlRenderNative.rtStopPlay(Audiohandle);
			Audiohandle = -1;
		}
	}
	
	public static boolean is_Iframe(byte nal_type)
	{
        // In H.264 these types are IDR slice, SEI, SPS and PPS, and all of them are sent as key
        // data.
        return (5 == nal_type || 6 == nal_type || 7 == nal_type || 8 == nal_type);//I帧和SPS和PPS和SEI帧
	}

	public static void sendVideoData(byte[] sps,byte[] pps,byte[]h264buff, int length) {
		if (-1 == handle || -2 == handle || -3 == handle || 0 == handle)
		{
			return;
		}

		// 90 kHz clock from elapsed milliseconds; the cast to int happens before the multiply, so
		// the product wraps in int arithmetic.
		ts = ((int)SystemClock.elapsedRealtime())*90;
		
		int head_len = 0;
		// Skips a 3- or 4-byte start code to reach the NAL header, and without one head_len stays
		// 0. These reads come before the try, so h264buff needs at least 3 bytes, or 4 when it
		// starts with three zeros.
		if (h264buff[0] == 0 && h264buff[1] == 0 && h264buff[2] == 1) 
		{
			head_len = 3;
		} 
		else if (h264buff[0] == 0 && h264buff[1] == 0 && h264buff[2] == 0 && h264buff[3] == 1) 
		{
			head_len = 4;
		}
		
		// Exceptions from the copies or the send are caught and discarded, so a frame too large
		// for sendBuffer is dropped without notice.
		try {
			//判断是否为引入帧
            int sendLen = 24;
			int frameType = 0x00;
			int spsLen = 0;
			int ppsLen = 0;
			// Example: 00 00 00 01 65 gives head_len 4 and 0x65 & 0x1f = 5, a key type, so SPS and
			// PPS are put in front of the frame when both are non-null.
			if(is_Iframe((byte)(h264buff[head_len]&0x1f))) 
			{
				//最高位赋0，得到NALU类型
				if (sps != null && pps != null) 
				{
					frameType = 0x00;
					spsLen = sps.length;
					ppsLen = pps.length;


                    // Example: 24 + 10 (SPS) + 4 (PPS) + 1000 = 1038 bytes sent, and the header
                    // records a length of 1014.
                    sendLen = sendLen + spsLen + ppsLen + length;
				} 
				else 
				{
					frameType = 0x00;
					sendLen = sendLen + length;	
				}
			} 
			else 
			{
				// Frames that are not key data get 0x10000, both in the header and in the native
				// call.
				frameType = 0x10000;
				sendLen = sendLen + length;	
			}

            if (spsLen > 0) {
                System.arraycopy(sps, 0, sendBuffer, 24, spsLen);
            }

            if (ppsLen > 0) {
                System.arraycopy(pps, 0, sendBuffer, 24 + spsLen, ppsLen);
            }



        // Packet layout is header at bytes 0 to 23, then SPS, PPS and the frame. The header is
        // written last because its length field depends on sendLen.
        System.arraycopy(h264buff, 0, sendBuffer, 24+ spsLen + ppsLen,length);

			Log.i("sendMeidaData", "send len="+sendLen+" frametype="+frameType);
			
			byte[] head = buildHead(sendLen-24, frameType);
			System.arraycopy(head, 0, sendBuffer, 0, 24);
            GlRenderNative.mediaServerSendStdData((int)handle,1, sendBuffer, sendLen, frameType, 172);
		} catch (Exception e) {
		}

	}

	/**
	 * Sends only while the main handle is valid and also copies the same packet to Audiohandle
	 * when that route is open. It uses an 8 kHz clock (ms * 8), which matches the 8000 Hz rate in
	 * the audio sections.
	 */
	public static void sendAudioData(byte[]h264buff, int length) {
		
		if (-1 == handle || -2 == handle || -3 == handle || 0 == handle) {
			return;
		}
			
		ts = ((int)SystemClock.elapsedRealtime())*8;
		System.arraycopy(h264buff, 0, sendBuffer, 0, length);
		  
		// buildHead1 keeps its own chunk counter, so audio and video sequence numbers advance
		// independently.
		byte[] head = buildHead1(length, 1);
		System.arraycopy(head, 0, sendData, 0, 24);
		System.arraycopy(sendBuffer, 0, sendData, 24, length);
		GlRenderNative.rtSendData(handle, sendData, length + 24, 1179648, 172, ts);
		Log.i(TAG, "send data length = " + length);
		if (Audiohandle != -1 && Audiohandle != -2 && Audiohandle != 0 &&  -3 != Audiohandle) {
			GlRenderNative.rtSendData(Audiohandle, sendData, length + 24, 1179648, 172, ts);
		}
		
	}

	/**
	 * Shared output of both header builders; each call overwrites it, so callers copy it out
	 * before building another header.
	 */
	private static byte[] head = new byte[24];
	private static int[] tmp = new int[6];

	static {
		tmp[1] = 24;
	}

	/**
	 * Writes six little-endian ints: a leading slot later overwritten with the bytes C, H, U, H,
	 * then header size 24, frame type, chunk counter, payload length and ts. Example: length 1014
	 * puts F6 03 00 00 at offsets 16 to 19.
	 */
	public static byte[] buildHead(int length, int frameType) {

		for (int i = 0; i < head.length; i++) {
			head[i] = 0;
		}

		tmp[0] = 0;
		tmp[1] = 24;
		tmp[2] = frameType;
		tmp[3] = iChunkCount++;
		tmp[4] = length;
		tmp[5] = ts;

		// set byte order to little order.
		ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
				.put(tmp);
		head[0] = 'C';
		head[1] = 'H';
		head[2] = 'U';
		head[3] = 'H';

		return head;
	}
	
	/**
	 * Same layout as buildHead, but counts with iChunkCount1.
	 */
	public static byte[] buildHead1(int length, int frameType) {

		for (int i = 0; i < head.length; i++) {
			head[i] = 0;
		}

		tmp[0] = 0;
		tmp[1] = 24;
		tmp[2] = frameType;
		tmp[3] = iChunkCount1++;
		tmp[4] = length;
		tmp[5] = ts;

		// set byte order to little order.
		ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
				.put(tmp);
		head[0] = 'C';
		head[1] = 'H';
		head[2] = 'U';
		head[3] = 'H';

		return head;
	}

	/**
	 * Must be called before CreateMeidaRouter for the video section to be included.
	 */
	public static void setVideoChannelState(boolean videoChannelState) {
		SendMediaData.videoChannelState = videoChannelState;
	}
	public static void setAudioChannelState(boolean audioChannelState) {
		SendMediaData.audioChannelState = audioChannelState;
	}
	
	
}
