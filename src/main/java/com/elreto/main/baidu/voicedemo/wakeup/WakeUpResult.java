/*
 * Parses the JSON params of one wake-up event into a result, and the error code decides whether it
 * is a success or a failure.
 */
package com.elreto.main.baidu.voicedemo.wakeup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤醒引擎一次事件的结果：唤醒词，或错误码与错误信息
 */
public class WakeUpResult {
    private String word;
    private String desc;
    private int errorCode;

    public static WakeUpResult parseJson(String jsonStr) {
        WakeUpResult result = new WakeUpResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing errorCode becomes -1, so JSON without that key counts as an error, not as
            // a wake-up.
            result.errorCode = json.optInt("errorCode", -1);
            result.desc = json.optString("errorDesc");
            // optString gives an empty string for an absent key, so word and desc are never null
            // after a successful parse.
            result.word = json.optString("word");
        } catch (JSONException e) {
            // Text that cannot be parsed also counts as an error, and desc keeps the raw text so
            // it can be logged.
            result.errorCode = -1;
            result.desc = "bad wake-up result: " + jsonStr;
        }
        return result;
    }

    public boolean hasError() {
        // Only code 0 is a success, so {"errorCode":0,"word":"hello"} is a wake-up and
        // {"errorCode":38} is an error.
        return errorCode != 0;
    }

    public String getWord() {
        return word;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
