/*
 * Holds capture and destination settings from the IMediaRecorder setters and opens the camera when
 * recording starts. Each NV21 preview frame is then encoded by CompressBuffer and sent with
 * SendMediaData.sendVideoData. The setters must run before startRecord or startRecordSip, because
 * startCamera reads width, height and mSurfaceView only once. isRecord gates onPreviewFrame, and
 * stopRecord clears it before it detaches the callback and releases the camera.
 */
package com.xt.mediarecorder;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.rentelin.encode.SendMediaData;

import java.io.IOException;

/**
 * Camera recorder base: opens the camera, takes NV21 preview frames, lets the subclass encode each
 * frame to H.264 (CompressBuffer) and sends the result with the SPS/PPS the subclass prepared.
 */
public abstract class MediaRecorderBase implements IMediaRecorder, Camera.PreviewCallback {
    private static final String TAG = "MediaRecorderBase";

    /**
     * These values are used both as the camera preview size and to size the encode buffer.
     */
    protected int width = 640;
    protected int height = 480;
    protected int mFrameRate = 15;
    protected int mBitrate;
    /**
     * sps and pps are passed unchanged with every encoded frame.
     */
    protected byte[] sps;
    protected byte[] pps;
    /**
     * Set only once the preview has started, and cleared first in stopRecord, so frames arriving
     * during teardown are dropped.
     */
    protected boolean isRecord = false;
    protected SurfaceView mSurfaceView;
    protected String mIp;
    protected int mVideoPort;
    protected int mAudioPort;

    private Camera mCamera;
    /**
     * Reallocated on each start at width × height × 3 / 2 bytes.
     */
    private byte[] h264Buff;

    /**
     * Encodes one frame into h264Buff and returns the number of bytes written.
     */
    public abstract int CompressBuffer(byte[] yuvBuff, int nType, byte[] h264Buff);

    @Override
    public void initSurfaceView(int left, int top, int width, int height, SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @Override
    public void setVideoQuality(int frameRate, int bitrate) {
        mFrameRate = frameRate;
        mBitrate = bitrate;
    }

    @Override
    public void setCameraParameters(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        mFrameRate = frameRate;
    }

    @Override
    public void setDestination(String ip, int videoPort, int audioPort) {
        mIp = ip;
        mVideoPort = videoPort;
        mAudioPort = audioPort;
    }

    /**
     * @param direction camera display rotation in degrees
     */
    @Override
    public void startRecord(int direction) {
        // setDisplayOrientation rotates only the on-screen preview, not the frame bytes passed to
        // onPreviewFrame.
        startCamera(direction);
    }

    @Override
    public void startRecordSip() {
        startCamera(0);
    }

    private void startCamera(int direction) {
        // Camera.open() with no argument opens the first back-facing camera.
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // The preview size must be one the camera supports; setParameters rejects unsupported
        // values with a RuntimeException.
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(direction);
        try {
            if (mSurfaceView != null) {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            }
        } catch (IOException e) {
            // On failure the camera is released and isRecord stays false, so no frames are
            // encoded.
            Log.e(TAG, "setPreviewDisplay failed", e);
            mCamera.release();
            mCamera = null;
            return;
        }
        // An NV21 frame holds width × height luma bytes plus half as many chroma bytes; at 640×480
        // that is 460800 bytes, used here as the room for the encoded output.
        h264Buff = new byte[width * height * 3 / 2];
        // The callback is registered before startPreview so that the first frames are delivered.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        isRecord = true;
    }

    @Override
    public void stopRecord() {
        isRecord = false;
        if (mCamera != null) {
            // Detaching the callback before release stops further onPreviewFrame calls on a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onAudioError(int what, String info) {
        Log.e(TAG, "audio error " + what + ": " + info);
    }

    /**
     * AAC-LC, 44.1 kHz, mono: the same config the SDP of SendMediaData announces.
     */
    @Override
    public String getAudioConfig() {
        return "1208";
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isRecord) {
            return;
        }
        // Each frame overwrites h264Buff, and only the first len bytes are valid for this frame.
        int len = CompressBuffer(data, 0, h264Buff);
        // When the returned length is 0 or negative, nothing is sent for this frame.
        if (len > 0) {
            SendMediaData.sendVideoData(sps, pps, h264Buff, len);
        }
    }
}
