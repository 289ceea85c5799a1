// Stand-in for the Baidu trace SDK's com.baidu.trace.Trace: the track service settings.
package com.baidu.trace;

import android.app.Notification;

public class Trace {
    private final long serviceId;
    private final String entityName;
    private final boolean isNeedObjectStorage;
    private Notification notification;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
