/*
 * JNI entry points into the native library softencode, which the static initializer loads once.
 * init() is empty, so calling it only forces that load. CompressBegin returns the handle that
 * CompressBuffer, CompressGetSps, CompressGetPps and CompressEnd take.
 */
package com.xt.mediarecorder;

public class NativiJniUtils {
	private static final int DEFAULT_COMPRESSION = 4;
	public static void init() {
	}

	static {
		System.loadLibrary("softencode");
	}

	public static native  int CompressBuffer(long newHandle, int type, byte[] buffer, int length, byte[] out);

	public static native long CompressBegin(int width, int height, int fps);

	public static native int CompressEnd(long newHandle);

	public static native int CompressGetSps(long newHandle, byte[] sps);

	public static native int CompressGetPps(long newHandle, byte[] pps);

	public static native int doAec(short[] mic, short[] ref, int len);

	public static native int AACEncoderInit(int bitRate, int channel);

	public static native int AacWrite(byte[] pcm, int len);

	public static native int AACEncoderClose();

    public static native void	reset();
    
    public static native void	putData(short par1[],int len);
    public static native void	speexinit(int max_len);

}
