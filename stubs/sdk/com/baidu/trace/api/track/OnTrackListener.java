// Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.OnTrackListener (no callback of
// it is used by the app).
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
}
