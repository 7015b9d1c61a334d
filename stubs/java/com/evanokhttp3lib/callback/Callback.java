// Replacement of the OkHttp wrapper library's callback (the library cannot be had): both methods run on the main looper.
package com.evanokhttp3lib.callback;

import com.evanokhttp3lib.HttpInfo;

public interface Callback {
    /** HTTP 2xx with the body read into {@link HttpInfo#getRetDetail()}. */
    void onSuccess(HttpInfo info);

    /** Any other status or a network error; {@link HttpInfo#getRetDetail()} tells what happened. */
    void onFailure(HttpInfo info);
}
