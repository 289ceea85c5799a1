// Stand-in for the Baidu trace SDK's com.baidu.trace.api.entity.OnEntityListener (no callback
// of it is used by the app).
package com.baidu.trace.api.entity;

public abstract class OnEntityListener {
}
