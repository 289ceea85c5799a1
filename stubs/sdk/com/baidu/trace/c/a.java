// Stand-in for the Baidu trace SDK's obfuscated internal class com.baidu.trace.c.a, whose nested
// request class d is what the committed com.baidu.trace.c.ResponseTask reports for ("a.d" there
// names this nested class). The result goes to the request's handler as a message: what is the
// request code, obj the body (success) or the message with arg1 the error code (failure).
package com.baidu.trace.c;

import android.os.Handler;

final class a {

    static final class d {
        Handler handler;
        int requestCode;
        String url;
        Object callback;

        static void handleSuccess(Handler handler, int requestCode, String body, String url, Object callback) {
            handler.obtainMessage(requestCode, body).sendToTarget();
        }

        static void handleFailure(Handler handler, int requestCode, int code, String message, String url,
                Object callback) {
            handler.obtainMessage(requestCode, code, 0, message).sendToTarget();
        }
    }
}
