/*
 * Wraps a Baidu "wp" event manager so callers can set wakeup parameters, start and stop listening,
 * and release it. A static flag allows only one live instance at a time: the constructor throws
 * until release has been called on the previous one. The parameters are kept as one static JSON
 * string, shared by all instances and sent with every start.
 */
package com.elreto.main.speech;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.elreto.main.baidu.voicedemo.wakeup.IWakeupListener;
import com.elreto.main.baidu.voicedemo.wakeup.WakeupEventAdapter;
import com.elreto.main.log.SmartLog;

import java.util.Map;

import org.json.JSONObject;

/*
 * Wraps the Baidu wakeup event manager
 */

public class IvwSpeech {
	private String TAG = "SpeechWakeup";
    private static boolean isInited = false;
    private static String paramsStr;
    private EventManager wp;
    private EventListener eventListener;
    
    public IvwSpeech(Context context, EventListener eventListener) {
        if (isInited) {
        	SmartLog.logd(TAG, "还未调用release()，请勿新建一个新类");
            throw new RuntimeException("还未调用release()，请勿新建一个新类");
        }
        
        isInited = true;
        this.eventListener = eventListener;

        wp = EventManagerFactory.create(context, "wp");
        wp.registerListener(eventListener);
    }
    
    /**
     * Adapts an IWakeupListener through WakeupEventAdapter into the EventListener that the event
     * manager registers.
     */
    public IvwSpeech(Context context, IWakeupListener eventListener) {
        this(context, new WakeupEventAdapter(eventListener));
    }
    
    /**
     * Stores the wakeup parameters as JSON for the next start
     **/
    public void setParams(Map<String, Object> params) {
        JSONObject json = new JSONObject(params);
        // If start runs before this is called, paramsStr is still null and wp.start is sent
        // without parameters.
        paramsStr = json.toString();
    }

    public void start() {
    	SmartLog.logd(TAG, "wakeup params(反馈请带上此行日志):" + paramsStr);
    	wp.send("wp.start", paramsStr, null, 0, 0);
    }

    public void stop() {
    	SmartLog.logd(TAG, "唤醒结束");
    	wp.send("wp.stop", null, null, 0, 0);
    }

    public void release() {
        stop();
        wp.unregisterListener(eventListener);
        wp = null;
        // Clearing the flag is what lets the next constructor call succeed.
        isInited = false;
    }
}
