// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
