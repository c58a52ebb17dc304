/*
 * Forwards debug and error messages to Android's log under a single fixed tag.
 */
package com.rennoren.framework.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "A";

    public static void d(String str) {
        Log.d(TAG, str);
    }

    public static void e(String str) {
        Log.e(TAG, str);
    }

}
