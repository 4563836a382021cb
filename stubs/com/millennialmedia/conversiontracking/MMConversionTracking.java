// Stand-in for the Millennial Media conversion tracker (not served): sends nothing.
package com.millennialmedia.conversiontracking;

import android.content.Context;

public class MMConversionTracking {

    public static void trackConversion(Context context, String goalId) {
    }
}
