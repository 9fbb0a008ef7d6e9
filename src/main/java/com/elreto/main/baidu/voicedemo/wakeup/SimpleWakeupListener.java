/*
 * Passes wake-up engine outcomes on through IvwSpeechCallback.info: a recognised word goes out
 * with IVW_SUCCESS and the word itself, and an error goes out with IVW_ERROR and a text made from
 * its code and message. The end of recognition is only logged, and audio data is dropped.
 */
package com.elreto.main.baidu.voicedemo.wakeup;

import com.elreto.main.constant.ServiceConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.speech.IvwSpeechCallback;

/**
 * 把唤醒成功与失败通过 IvwSpeechCallback 交给 SmartIvwService 的 handler
 */
public class SimpleWakeupListener implements IWakeupListener {
    private static final String TAG = "SimpleWakeupListener";

    @Override
    public void onSuccess(String word, WakeUpResult wakeUpResult) {
        IvwSpeechCallback.info(ServiceConstant.IVW_SUCCESS, word);
    }

    @Override
    public void onError(int errorCode, String errorMessge, WakeUpResult wakeUpResult) {
        // The WakeUpResult is not read here, because WakeupEventAdapter already took the code and
        // message from it.
        IvwSpeechCallback.info(ServiceConstant.IVW_ERROR, "唤醒错误 " + errorCode + ": " + errorMessge);
    }

    @Override
    public void onStop() {
        SmartLog.logi(TAG, "唤醒词识别结束");
    }

    @Override
    public void onASrAudio(byte[] data, int offset, int length) {
    }
}
