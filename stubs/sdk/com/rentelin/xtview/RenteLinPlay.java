// Stand-in for the maker's native player com.rentelin.xtview.RenteLinPlay (RTP receive and GL
// render): plain; play() opens a task and then reports "playing" (16) to the activity registered
// with GlRenderNative.setPlayStatusEnable, from another thread as the native player does.
package com.rentelin.xtview;

import android.view.SurfaceView;

public class RenteLinPlay {
    private static int nextTaskIndex = 0;
    private SurfaceView surfaceView;
    private int taskIndex = -1;

    public void initSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public boolean play(String sdp, long recvHandle) {
        synchronized (RenteLinPlay.class) {
            taskIndex = nextTaskIndex++;
        }
        final int task = taskIndex;
        new Thread() {
            @Override
            public void run() {
                GlRenderNative.playStatus(task, 16);
            }
        }.start();
        return true;
    }

    /** -1 while no task is playing. */
    public int getTaskIndex() {
        return taskIndex;
    }

    public void enableStream(int stream, boolean enable) {
    }

    public void stop() {
        taskIndex = -1;
    }
}
