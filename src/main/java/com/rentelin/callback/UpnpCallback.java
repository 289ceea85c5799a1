package com.rentelin.callback;

/**
 * Each call delivers one device notification and returns an int result to the notifier.
 */
public interface UpnpCallback {
    int deviceNotify_cmd(int Type, int code, String DevID, String param);
}
