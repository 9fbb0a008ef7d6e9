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
    
    public static void info(int tag, String message) {
        if(handler != null){
            Message msg = Message.obtain();  
            msg.what=tag;  
            msg.obj=message;  
            handler.sendMessage(msg);  
        }
    }
}
