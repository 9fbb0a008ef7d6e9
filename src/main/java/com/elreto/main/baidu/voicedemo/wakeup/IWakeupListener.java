package com.elreto.main.baidu.voicedemo.wakeup;

/**
 * 唤醒事件监听回调接口
 */
public interface IWakeupListener {

    /**
     * 唤醒成功
     *
     * @param word       唤醒模型识别的唤醒关键词
     * @param wakeUpResult
     */
    public void onSuccess(String word, WakeUpResult wakeUpResult);

    /**
     * 唤醒失败
     *
     * @param errorCode
     * @param errorMessge
     * @param wakeUpResult
     */
    public void onError(int errorCode, String errorMessge, WakeUpResult wakeUpResult);

    /**
     * 引擎停止唤醒
     */
    public void onStop();

    /**
     * 录音音频回调
     *
     * @param data      录音音频数据
     * @param offset    音频起点偏移
     * @param length    音频长度
     */
    public void onASrAudio(byte[] data, int offset, int length);
}
