/*
 * Software video path on top of MediaRecorderBase. Starting opens a native encoder through
 * NativiJniUtils and copies its SPS and PPS into the inherited fields. Frames are then compressed
 * through that encoder handle, and stopping ends it. The normal start also sends both parameter
 * sets, Base64-encoded, to SendMediaData.CreateMeidaRouter, which the SIP start does not do.
 */
package com.xt.mediarecorder;

import android.util.Base64;
import android.util.Log;

import com.rentelin.encode.RCAuidoEncodeNative;
import com.rentelin.encode.SendMediaData;

public class MediaRecorderSoft extends MediaRecorderBase {
    /**
     * -1 means no native encoder is open.
     */
    long encoder = -1;

    @Override
    public void setVideoQuality(int frameRate, int bitrate) {
        super.setVideoQuality(frameRate, bitrate);
    }

    @Override
    public int CompressBuffer(byte[] yuvBuff, int nType, byte[] h264Buff) {
        // nType is ignored, and -1 is always passed as the type.
        int len = NativiJniUtils.CompressBuffer(encoder, -1, yuvBuff, yuvBuff.length, h264Buff);
        return len;
    }

    @Override
    public void stopRecord() {
        Log.i("TEST", "stopRecord encoder " + encoder);
        // Resetting to -1 keeps a second stop from ending the same handle twice.
        if (encoder != -1) {
            NativiJniUtils.CompressEnd(encoder);
        }
        encoder = -1;
        super.stopRecord();
    }

    @Override
    public void startRecord(int degress) {
        int size = 100;
        encoder = NativiJniUtils.CompressBegin(height, width, mFrameRate);
        // One 100-byte buffer serves both reads. Each result is copied out at its returned length
        // before the buffer is reused, so a length above 100 or below zero would throw.
        byte[] tmpbuf = new byte[size];
        int result = NativiJniUtils.CompressGetSps(encoder, tmpbuf);
        sps = new byte[result];
        System.arraycopy(tmpbuf, 0, sps, 0, result);
        result = NativiJniUtils.CompressGetPps(encoder, tmpbuf);
        pps = new byte[result];
        System.arraycopy(tmpbuf, 0, pps, 0, result);
        SendMediaData.CreateMeidaRouter(Base64.encodeToString(sps, 0, sps.length, Base64.NO_WRAP), Base64.encodeToString(pps, 0, pps.length, Base64.NO_WRAP));
        super.startRecord(degress);
    }

    @Override
    public void startRecordSip() {
        int size = 100;
        encoder = NativiJniUtils.CompressBegin(height, width, mFrameRate);
        byte[] tmpbuf = new byte[size];
        int result = NativiJniUtils.CompressGetSps(encoder, tmpbuf);
        sps = new byte[result];
        System.arraycopy(tmpbuf, 0, sps, 0, result);
        result = NativiJniUtils.CompressGetPps(encoder, tmpbuf);
        pps = new byte[result];
        System.arraycopy(tmpbuf, 0, pps, 0, result);

        super.startRecordSip();
    }

    @Override
    public void receiveAudioData(byte[] sampleBuffer, int len) {
        Log.v("soft", "receiveAudioData ");
        // Audio is forwarded only while recording, and only when at least one byte arrived.
        if (len > 0 && isRecord) {
            RCAuidoEncodeNative.PushRecordData(sampleBuffer, len);
        }
    }

}
