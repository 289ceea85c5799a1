// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (old-style
// interface).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
