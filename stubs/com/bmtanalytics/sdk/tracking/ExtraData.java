// Stand-in for the BMT analytics SDK (not served): a key and value sent with the session.
package com.bmtanalytics.sdk.tracking;

public class ExtraData {

    final String key;
    final String value;

    public ExtraData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
