/*
 * Builds the parameter map that starts the wake-up engine, and the only key it sets is kws-file,
 * which points at the model in assets.
 */
package com.elreto.main.baidu.voicedemo.wakeup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 唤醒引擎的启动参数
 */
public class WakeupParams {
    /**
     * 唤醒词模型文件，assets 下的路径
     */
    public static final String WAKEUP_WORDS_FILE = "assets:///WakeUp.bin";

    public WakeupParams(Context context) {
    }

    public Map<String, Object> fetch() {
        // A new map is built on each call, so a caller that adds keys does not change what later
        // calls return.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("kws-file", WAKEUP_WORDS_FILE);
        return params;
    }
}
