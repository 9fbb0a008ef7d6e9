/*
 * Turns wake-up engine events into IWakeupListener calls. For a wp.data event, the params are
 * parsed into a WakeUpResult and routed to onError or onSuccess by its error code. A wp.exit event
 * becomes onStop, and every other event name is ignored.
 */
package com.elreto.main.baidu.voicedemo.wakeup;

import com.baidu.speech.EventListener;

/**
 * 把唤醒引擎的事件转成 IWakeupListener 的回调
 */
public class WakeupEventAdapter implements EventListener {
    public static final String WAKEUP_DATA = "wp.data";
    public static final String WAKEUP_EXIT = "wp.exit";

    private final IWakeupListener listener;

    public WakeupEventAdapter(IWakeupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        if (WAKEUP_DATA.equals(name)) {
            WakeUpResult result = WakeUpResult.parseJson(params);
            if (result.hasError()) {
                listener.onError(result.getErrorCode(), result.getDesc(), result);
            } else {
                listener.onSuccess(result.getWord(), result);
            }
        } else if (WAKEUP_EXIT.equals(name)) {
            listener.onStop();
        }
    }
}
