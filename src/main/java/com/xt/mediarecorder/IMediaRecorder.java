/*
 * Contract for a recorder that previews into a SurfaceView, takes quality and camera settings and
 * a destination with separate video and audio ports, and starts in either a normal or a SIP mode.
 */
package com.xt.mediarecorder;

import android.view.SurfaceView;

public abstract interface IMediaRecorder
{
  public abstract void initSurfaceView(int left, int top, int width, int height, SurfaceView surfaceView);

  public abstract void setVideoQuality(int frameRate, int bitrate);

  public abstract void setCameraParameters(int width, int height, int frameRate);

  public abstract void setDestination(String ip, int videoPort, int audioPort);

  public abstract void startRecord(int direction);

  public abstract void stopRecord();

  public abstract void onAudioError(int what, String info);

  public abstract void startRecordSip();

  public abstract void receiveAudioData(byte[] sampleBuffer, int len);

  public abstract String getAudioConfig();
}
