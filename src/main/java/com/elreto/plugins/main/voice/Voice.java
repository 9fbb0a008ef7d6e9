/*
 * Wake-up control between the web layer and the rest of the app. The plugin sends "wakeup.on" and
 * "wakeup.off" broadcasts, and listens for "wakeup.off" from initialize until onDestroy. The
 * "init" action stores a callback for pushed events. "requestForWakeupState" reads and clears a
 * stored flag and answers 1 or 0.
 */
package com.elreto.plugins.main.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voice extends CordovaPlugin {

	public static final String TAG = "aaaa";

	public static final String STR_EVENT = "event";
	public static final String EVENT_WAKEUP_STATE = "WakeUpState";
	public static final String STR_STATE = "state";

	private CallbackContext mVoiceCallbackContext;

	private Context mContext;

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = cordova.getActivity();

        // Only "wakeup.off" is received, so the plugin's own stopWakeup broadcast also produces a
        // WakeUpState event.
        IntentFilter filter = new IntentFilter("wakeup.off");
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
    	if (action.equals("init")) {
    		// Kept for later pushes from sendVoiceStateBack; until "init" is called, events are
    		// dropped.
    		mVoiceCallbackContext = callbackContext;				

    	} else if (action.equals("requestForWakeupState")) {
			boolean isWakedUp = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("isWakedUp", false);

			if(isWakedUp) {
				// The flag is cleared as it is read, so each wake-up is reported only once; a
				// second request answers 0.
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("isWakedUp", false).commit();
				sendWakeupStateBack(1, callbackContext);

			} else {
				sendWakeupStateBack(0, callbackContext);
			}
		
		} else if (action.equals("startWakeup")) {
			broadcastCommand("wakeup.on");

		} else if (action.equals("stopWakeup")) {
			broadcastCommand("wakeup.off");
			
		} else {
			return false;
		}
		
		return true;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
			 
    		 if ("wakeup.off".equals(intent.getAction())) {
		     	sendVoiceStateBack(EVENT_WAKEUP_STATE, 1);
		     } 
         }
	};

	private void sendWakeupStateBack(int res, CallbackContext callbackContext) {
	  	if (callbackContext != null) {
      	  	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, res);
      		pluginResult.setKeepCallback(true); // Keep callback
      		callbackContext.sendPluginResult(pluginResult);
      	}
	}

	private void sendVoiceStateBack(String event, int res) {
		try {
				JSONObject obj = new JSONObject();
				// For example, a received "wakeup.off" sends {"event":"WakeUpState","state":1}.
				obj.put(STR_EVENT, event);
				obj.put(STR_STATE, res);
				
			  	if (mVoiceCallbackContext != null) {
		      	  	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj);
		      		pluginResult.setKeepCallback(true); // Keep callback
		      		mVoiceCallbackContext.sendPluginResult(pluginResult);
		      	}

		    } catch (JSONException e) {
		     	e.printStackTrace();
		    }
	}

	private void broadcastCommand(String command)
	{
		Intent intent = new Intent(command);
		// Sent as an app-wide broadcast, so any registered receiver, including this plugin's, gets
		// it.
		cordova.getActivity().sendBroadcast(intent);
	}
}
