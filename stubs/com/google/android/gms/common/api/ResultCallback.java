// Stand-in for Google Play services' result callback (Tag Manager is not served).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
