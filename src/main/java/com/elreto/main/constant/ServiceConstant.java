/*
 * Holds shared names and codes for the wake-up service: the target package and service class, the
 * launch marker, the wake-up extra key, the IVW result codes and the event names.
 */
package com.elreto.main.constant;

public class ServiceConstant {
    public static int ACQUIRE_TIMEOUT = 5000;
    public static String TARGET_PACKAGE = "com.norrovel.smarthic.app";
    public static String TARGET_SERVICE = "com.elreto.main.service.SmartIvwService";
    public static String LAUNCH_FROM_VOICE_WAKEUP = "voice.wakeup.launch";

    /**
     * The final constants from here down are inlined into callers at compile time, unlike the
     * non-final fields above.
     */
    public static final String IS_WAKEDUP = "isWakedUp";
    public static final int IVW_SUCCESS = 0;
    public static final int IVW_RESULT = 1;
    public static final int IVW_ERROR = -1;

    public static final String EVENT_POSTPONE_SCREEN_SLEEP = "postpone.screen.sleep";
    public static final String EVENT_WAKEUP_OFF = "wakeup.off";
    public static final String EVENT_WAKEUP_ON = "wakeup.on";
    public static final String EVENT_WAKEUP_CLICK_OFF = "wakeup.click.off";
}
