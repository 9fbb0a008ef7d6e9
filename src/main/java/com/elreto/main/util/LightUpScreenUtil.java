package com.elreto.main.util;

import android.content.Context;
import android.content.Intent;

import com.elreto.main.constant.ServiceConstant;

/**
 * Keeps the screen on while a configuration runs: SmartIvwService takes the screen wake lock on
 * each postponeScreenSleep broadcast.
 */
public class LightUpScreenUtil {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void postponeScreenSleep() {
        mContext.sendBroadcast(new Intent(ServiceConstant.EVENT_POSTPONE_SCREEN_SLEEP));
    }
}
