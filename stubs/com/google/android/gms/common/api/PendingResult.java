// Stand-in for Google Play services' pending result (Tag Manager is not served): holds a result
// that is already loaded and delivers it to the callback.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
        // Calls back at once and ignores the timeout, unlike Play services, which delivers the
        // result later on the main thread.
        callback.onResult(result);
    }
}
