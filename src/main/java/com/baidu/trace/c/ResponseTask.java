/*
 * Runnable that hands a buffered response on with the owner's handler, request code, URL and
 * callback: non-empty text goes to a.d.handleSuccess, and an empty buffer to a.d.handleFailure
 * with a fixed code and message.
 */
package com.baidu.trace.c;

import android.text.TextUtils;

final class ResponseTask implements Runnable {
  private a.d owner;
  private StringBuffer responseBuffer;

  ResponseTask(a.d owner, StringBuffer responseBuffer) {
    this.owner = owner;
    this.responseBuffer = responseBuffer;
  }

  public final void run() {
    if (!TextUtils.isEmpty(this.responseBuffer.toString())) {
      a.d.handleSuccess(this.owner.handler, this.owner.requestCode, this.responseBuffer.toString(),
          this.owner.url, this.owner.callback);
      return;
    }
    a.d.handleFailure(this.owner.handler, this.owner.requestCode, 14001, "\u8bf7\u6c42\u5931\u8d25",
        this.owner.url, this.owner.callback);
  }
}
