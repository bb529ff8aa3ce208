/* Stand-in for the nend ad SDK's logger: hands on to android.util.Log under one tag. */
package net.nend.android.util;

import android.util.Log;

public final class NendLog {

    private static final String TAG = "nend";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }
}
