package com.rentelin.callback;

import android.util.Log;

import com.rentelin.xtview.XTServerInitCallback;

public class ServerInitCallback implements XTServerInitCallback {

    /**
     * Only logs under the xt_log tag; srcno is not used.
     */
    @Override
    public void xt_server_init_callback_t(int srcno) {
        Log.i("xt_log", "xt_server_init_callback_t");
    }
}
