// Stand-in for MobSDK's com.mob.MobSDK (the sign-in/sharing services' common client): plain;
// keeps the context, there is no service to register with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }
}
