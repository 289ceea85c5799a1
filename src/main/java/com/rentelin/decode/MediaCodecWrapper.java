/*
 * Wraps an Android MediaCodec video decoder that takes encoded frames as byte arrays and releases
 * decoded buffers, optionally rendering them to a Surface. Input goes through writeSample, which
 * takes free input indices that update parked in a queue, or else waits on the codec. Output is
 * read either with peekSample and popSample, through the queue update fills, or with GetFramePts
 * and RenderFrame, which dequeue directly and share renderindex. stopAndRelease sets b_stop, which
 * the loops check, then frees the codec.
 */
package com.rentelin.decode;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class MediaCodecWrapper {
    /**
     * HEVC MIME type; chooseVideoEncoder searches for it whatever codecType CreateMediaCodec gets.
     */
    private static final String VCODEC= MediaFormat.MIMETYPE_VIDEO_HEVC;
    private static final String TAG = "MediaCodecWrapper";

	private Handler mHandler;
    MediaCodec mDecoder;
    ByteBuffer[] mInputBuffers;
    ByteBuffer[] mOutputBuffers;
    BufferInfo[] mOutputBufferInfo;
    /**
     * Input indices dequeued by update and not yet filled; writeSample uses these first.
     */
    Queue<Integer> mAvailableInputBuffers;
    Queue<Integer> mAvailableOutputBuffers;
    boolean bfirst;
    boolean b_stop;

    public interface OutputFormatChangedListener {
        void outputFormatChanged(MediaCodecWrapper sender, MediaFormat newFormat);
    }

    private OutputFormatChangedListener mOutputFormatChangedListener = null;

    public OutputFormatChangedListener getOutputFormatChangedListener() {
        return mOutputFormatChangedListener;
    }

    /**
     * A non-null listener with no handler gets a Handler on the calling thread's Looper, so
     * callbacks run on that thread; with no Looper this throws IllegalArgumentException.
     */
    public void setOutputFormatChangedListener(OutputFormatChangedListener outputFormatChangedListener, Handler handler) {
        this.mOutputFormatChangedListener = outputFormatChangedListener;
        this.mHandler = handler;
        if (this.mOutputFormatChangedListener != null) {
            if (mHandler == null) {
                Looper looper = Looper.myLooper();
                if (looper == null) {
                    throw new IllegalArgumentException(
                            "Looper doesn't exist in the calling thread");
                }
                mHandler = new Handler();
            }
        }
    }

    public interface OutputSampleListener {
        public void outputSample
            (
                MediaCodecWrapper sender, 
                MediaCodec.BufferInfo info,
                ByteBuffer buffer
            );
    }

    OutputSampleListener mOutputSampleListener;
    
    /**
     * Returns null when the MIME type lacks "video/"; the constructor then starts the codec
     * configured here.
     */
    public static MediaCodecWrapper fromVideoFormat(final MediaFormat trackFormat, Surface surface) throws IOException {
    	MediaCodecWrapper result = null;
    	MediaCodec decoder = null;
    	final String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
    	if (mimeType.contains("video/")) {
	        decoder = MediaCodec.createDecoderByType(mimeType);
	        decoder.configure(trackFormat, surface, null, 0);
    	}


    	if (decoder != null) {
    		result = new MediaCodecWrapper(decoder);
    	}
    	    	
        return result;
    }
    
    public MediaCodecWrapper(MediaCodec Codec) { 
        this.mDecoder = Codec;
        this.mDecoder.start();

        this.mInputBuffers = Codec.getInputBuffers();
        this.mOutputBuffers = Codec.getOutputBuffers();
        this.mOutputBufferInfo = new MediaCodec.BufferInfo[this.mOutputBuffers.length];
        this.mAvailableInputBuffers = new ArrayDeque<Integer>(this.mOutputBuffers.length);
        this.mAvailableOutputBuffers = new ArrayDeque<Integer>(this.mInputBuffers.length);
        bfirst = true;
        b_stop = false;
    }
    
    /**
     * If codecType lacks "video/", no decoder is made and the buffer fields stay null. On any
     * failure a created decoder is released and the original Throwable rethrown, checked ones
     * included.
     */
    public MediaCodecWrapper(String codecType, Surface surface, int width, int height, byte[] pro, byte[] pps) {
    	try {
	    	MediaFormat mediaFormat = MediaFormat.createVideoFormat(codecType, width, height);
	    	mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(pro));
	        if (pps != null) {
	            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
	        }
			// Requests at least one byte per pixel, e.g. 1920 x 1080 gives 2,073,600; a larger
			// frame makes writeSample's put throw BufferOverflowException.
			mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
	        if (codecType.contains("video/")) {
		        mDecoder = MediaCodec.createDecoderByType(codecType);
	        }
	        if (mDecoder != null) {
	            mDecoder.configure(mediaFormat, surface, null, 0);
	            mDecoder.start();
	            this.mInputBuffers = mDecoder.getInputBuffers();
	            this.mOutputBuffers = mDecoder.getOutputBuffers();
	            this.mOutputBufferInfo = new MediaCodec.BufferInfo[this.mOutputBuffers.length];
	            this.mAvailableInputBuffers = new ArrayDeque<Integer>(this.mOutputBuffers.length);
	            this.mAvailableOutputBuffers = new ArrayDeque<Integer>(this.mInputBuffers.length);
	        }
    	} catch (Throwable t) {
    		if (mDecoder != null) {
    			mDecoder.release();
    		}
    		throw rethrow(t);
        }

    }
    // Looks for a decoder supporting HEVC; a null name skips the check.
    static public boolean chooseVideoEncoder(String name) {  
	    // Only the nullness of name matters: the search looks for VCODEC among decoders, logs each
	    // type it sees, and returns true at the first case-insensitive match.
	    if(name != null) {    
			final int nbCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < nbCodecs; i++) {
				final MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
				if (mci.isEncoder()) { continue; }

				final String[] types = mci.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					Log.i(TAG, String.format("vencoder %s types: %s", mci.getName(), types[j]));
					if (types[j].equalsIgnoreCase(VCODEC)) {
						return true;
					}
				}
			}
			return false;
	    }
     return true; 
    }

    /**
     * b_stop is set first so the loops in other methods quit; GetFramePts and RenderFrame must not
     * follow, because mDecoder is then null.
     */
    public void stopAndRelease(){
        b_stop = true;
        mDecoder.stop();
        mDecoder.release();
        mDecoder = null;
        mHandler = null;
        bfirst = true;
    }
    static MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
    int render = 0;
    /**
     * Output index last taken by GetFramePts, kept until RenderFrame releases it.
     */
    int  renderindex = -1;
    /**
     * Takes an input buffer held by update if one is queued, else waits with no time limit for a
     * free one. Returns 1 once queued, or 0 after stop or without a decoder. The first size bytes
     * of Getbuffer are copied and submitted.
     */
    public int writeSample(byte[] Getbuffer, int size, boolean isSecure, long pts, int flags) {
    	int result = 0;

		if (!b_stop) {
			if (null != mDecoder) {
				final int index = mAvailableInputBuffers.isEmpty()
						? mDecoder.dequeueInputBuffer(-1) : mAvailableInputBuffers.remove();
				if (index >=0 ) {
					final ByteBuffer buffer = mInputBuffers[index];
					// Position 0 matches the offset queued below; size must fit within the
					// buffer's capacity.
					buffer.clear();
					buffer.put(Getbuffer, 0, size);
						
					mDecoder.queueInputBuffer(
							index, 
							0,
							size,
							pts,
							flags
					);		
					result++;
				}
			}
		}
        return result;
    }
 
    /**
     * Peeks without removing, so repeated calls report the same frame until popSample; after stop
     * it returns true and leaves out_bufferInfo unchanged.
     */
    public boolean peekSample(BufferInfo out_bufferInfo) {
    	boolean result = false;

		if (b_stop) {
	    	result = true;
	    } else {
	        update();
	    	if (!mAvailableOutputBuffers.isEmpty()) {
	        	final int index = mAvailableOutputBuffers.peek();
	        	final BufferInfo info = mOutputBufferInfo[index];
	    		out_bufferInfo.set(
	    				info.offset, 
	    				info.size,
	    				info.presentationTimeUs,
	    				info.flags
	    		);
	            result = true;
	        }
	    }
	    
        return result;
    }

    /**
     * Drains every queued buffer, not only the one peeked; render gates the listener and tells the
     * codec whether to draw each buffer.
     */
    public void popSample(boolean render) {
		if (!b_stop) {
	        while (!mAvailableOutputBuffers.isEmpty()) {
	        	final int index = mAvailableOutputBuffers.remove();
				if (b_stop) { break; }
	            
	        	if (render && mOutputSampleListener != null) {
	                ByteBuffer buffer = mOutputBuffers[index];
	                BufferInfo info = mOutputBufferInfo[index];
	                mOutputSampleListener.outputSample(this, info, buffer);
	        	}
	            mDecoder.releaseOutputBuffer(index, render);
	        }
		}
    }
    
    private void update() {
    	// queue decoder input buffers
    	int index = -1;
    	// Each try waits up to 2000 microseconds, so even with nothing free the last try costs
    	// about 2 ms; -1 means try again later.
    	while (((index = mDecoder.dequeueInputBuffer(2000)) != -1) && !b_stop) {
            mAvailableInputBuffers.add(index);
        }

        // collect all buffers marked as ready to be dequeued
    	BufferInfo newInfo = new MediaCodec.BufferInfo();
        while (!b_stop && ((index = mDecoder.dequeueOutputBuffer(newInfo, 0)) != -1)) {
            switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                mOutputBuffers = mDecoder.getOutputBuffers();
                mOutputBufferInfo = new MediaCodec.BufferInfo[mOutputBuffers.length];
                // The queued indices pointed into the previous array, so they are dropped.
                mAvailableOutputBuffers.clear();
                break;
            }
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                if (mOutputFormatChangedListener != null) {
                    // The listener runs on the handler's thread and receives the output format
                    // read when the change was seen.
                    final MediaFormat newFormat = mDecoder.getOutputFormat();
                    mHandler.post(new Runnable() { 
                        public void run() {
                            mOutputFormatChangedListener.outputFormatChanged(MediaCodecWrapper.this, newFormat);
                        }
                    });
                }
                break;
            }
            default: {
                if (index >= 0) {
                    mOutputBufferInfo[index] = newInfo;
                    mAvailableOutputBuffers.add(index);
                    // A new object keeps the stored info from being overwritten by the next
                    // dequeue.
                    newInfo = new MediaCodec.BufferInfo();
                } else {
                    throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                }
            }
            }
        }
    }
	/**
	 * Returns null when no decoder lists HEVC, even when codecType names another format.
	 */
	public static MediaCodecWrapper CreateMediaCodec(String codecType, Surface surface, int width, int height, byte[] pro, byte[] pps) {
		MediaCodecWrapper Codec=null;
		if (chooseVideoEncoder(VCODEC)) {
			Codec=new MediaCodecWrapper(codecType, surface, width, height, pro, pps);
		}
		return Codec;
	}

	public int CloseCodec() {
		stopAndRelease();
		return 0;
	}

	public long PutOneFrame(final byte[] inputbuffer, int size, int Flags, long pts_in) {
		return writeSample(inputbuffer, size, false, pts_in, Flags);
	}

	/**
	 * Bypasses update's queue, so do not mix it with peekSample and popSample. Returns -1 when
	 * nothing is ready or on a status code such as a format change, which no listener then sees.
	 */
	public long GetFramePts() {
		long pts = -1;
		BufferInfo info = new BufferInfo();
		int bufferID = mDecoder.dequeueOutputBuffer(info,0);
		if(bufferID >=0){
			renderindex = bufferID;
			pts = info.presentationTimeUs;
		}

		return pts;
	}

	/**
	 * Call once per non-negative pts from GetFramePts; renderindex is not cleared.
	 */
	public void RenderFrame(boolean brender){
		mDecoder.releaseOutputBuffer(renderindex, brender);
	}



	/**
	 * The erased cast lets a checked Throwable escape undeclared; throw rethrow(t) tells the
	 * compiler the block ends, though the call never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
