// Stand-in for the Baidu trace SDK's com.baidu.trace.LBSTraceClient (track service client):
// plain. There is no track service here; the queries are accepted and nothing is reported.
package com.baidu.trace;

import android.content.Context;

import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.OnTrackListener;

public class LBSTraceClient {
    private final Context context;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void queryRealTimeLoc(LocRequest request, OnEntityListener listener) {
    }

    public void queryLatestPoint(LatestPointRequest request, OnTrackListener listener) {
    }
}
