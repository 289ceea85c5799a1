// Stand-in for ShareSDK's one-key share screen cn.sharesdk.onekeyshare.OnekeyShare (a sharing
// service): plain; show() shares locally and reports success to the callback, on a worker thread
// as ShareSDK does.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    private String platform;
    private boolean disableSSO;
    private String[] imageArray;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setImageArray(String[] imageArray) {
        this.imageArray = imageArray;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform plat = ShareSDK.getPlatform(platform);
        final PlatformActionListener listener = callback;
        new Thread() {
            @Override
            public void run() {
                listener.onComplete(plat, Platform.ACTION_SHARE, new HashMap<String, Object>());
            }
        }.start();
    }
}
