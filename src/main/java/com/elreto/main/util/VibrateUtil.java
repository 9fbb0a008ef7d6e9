/*
 * Wraps the system vibrator in static methods. init must run first, because both other methods use
 * the service it stores.
 */
package com.elreto.main.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibrateUtil {
    private static Vibrator mVibrator;

    public static void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * repeat is the index in pattern to loop from, or -1 to play the pattern once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        mVibrator.vibrate(pattern, repeat);
    }

    public static void vibrateCancel() {
        mVibrator.cancel();
    }
}
