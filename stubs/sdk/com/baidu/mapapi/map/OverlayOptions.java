// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: builds the overlay that
// BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay getOverlay();
}
