/*
 * Relays wakeup results to one shared Handler: info wraps a code and a text in a Message and sends
 * it, and drops it silently until setHandler has supplied a handler.
 */
package com.elreto.main.speech;

import android.os.Handler;
import android.os.Message;

public class IvwSpeechCallback {
	private static Handler handler;

    /**
     * Sets the handler that receives the messages posted by info()
     * 
     */
    public static void setHandler(Handler handler) {
        IvwSpeechCallback.handler = handler;
    }
    
    public static void info(int what, String message) {
        if(handler != null){
            Message msg = Message.obtain();  
            msg.what=what;  
            msg.obj=message;  
            handler.sendMessage(msg);  
        }
    }
}
