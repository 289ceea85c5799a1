// Stand-in for the maker's native media library's com.rentelin.xtview.XTServerInitCallback: the
// callback handed to GlRenderNative.mediaServerInit.
package com.rentelin.xtview;

public interface XTServerInitCallback {
    void xt_server_init_callback_t(int srcno);
}
