/*
 * Sends the app's log calls to android.util.Log at info, debug or error level, with the tag and
 * message unchanged.
 */
package com.elreto.main.log;

import android.util.Log;

public class SmartLog {

    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }
}
