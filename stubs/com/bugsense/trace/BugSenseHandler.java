package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the BugSense crash reporting library, which is not served: it starts no session
 * and sends nothing anywhere; reported exceptions go to the log only.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started locally");
    }

    public static void sendExceptionMap(HashMap<String, String> extras, Exception exception) {
        Log.w(TAG, String.valueOf(extras), exception);
    }
}
