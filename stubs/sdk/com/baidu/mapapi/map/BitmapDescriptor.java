// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: the icon of a marker,
// kept as the view or drawable resource it was made from (the stand-in map draws nothing).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    final View view;
    final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }

    // The view the icon was made from (null for a resource icon) and the resource (0 for a view).
    public View getView() {
        return view;
    }

    public int getResourceId() {
        return resourceId;
    }
}
