/*
 * Runs voice wakeup inside a sticky background service and opens the target app's launch activity
 * when a wakeup succeeds. onStartCommand builds the IvwSpeech engine, loads its parameters, starts
 * listening and registers a receiver for screen and custom wakeup broadcasts; onDestroy undoes
 * those steps. Wakeup results come back through IvwSpeechCallback, which posts messages to the
 * static handler below, and that handler calls switchOnUI with the static context saved in
 * onStartCommand.
 */
package com.elreto.main.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.elreto.main.baidu.voicedemo.wakeup.IWakeupListener;
import com.elreto.main.baidu.voicedemo.wakeup.SimpleWakeupListener;
import com.elreto.main.baidu.voicedemo.wakeup.WakeupParams;
import com.elreto.main.constant.ServiceConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.speech.IvwSpeech;
import com.elreto.main.speech.IvwSpeechCallback;

import java.util.Map;

public class SmartIvwService extends Service {
	public static final String TAG = "SmartIvwService";
	private static Context mContext;
	/**
	 * Static so that the static switchOnUI path can use it; msg.obj is read as a String, and codes
	 * other than IVW_ERROR and IVW_SUCCESS are ignored.
	 */
	private static Handler ivw_handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            String info=(String) msg.obj;  
            switch(msg.what){
            case ServiceConstant.IVW_ERROR:  
                SmartLog.logd(TAG, info);  
                break; 
            case ServiceConstant.IVW_SUCCESS: /* WAKEUP Listener Hal for Baidu */
            	SmartLog.logd(TAG, "唤醒成功，请说出需要执行的操作");
            	switchOnUI();
                break;   
            }   
        }   
    };  
	private IvwSpeech mIvwSpeech;
	private Map<String, Object> params;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	
	public SmartIvwService() {}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		SmartLog.logi(TAG, "onCreate");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		SmartLog.logi(TAG, "onStartCommand");
		
		// Must be set before any IVW_SUCCESS message is handled, because switchOnUI reads this
		// static field.
		mContext = getApplicationContext();
    	mPowerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
    	
    	/* Bright screen wake lock that also turns the screen on when acquired */
    	mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
    	
    	IvwSpeechCallback.setHandler(ivw_handler);
    	// The engine is built only once per service instance, since the IvwSpeech constructor
    	// throws while an earlier instance is still unreleased.
    	if (mIvwSpeech == null) {
            IWakeupListener listener = new SimpleWakeupListener();
            mIvwSpeech = new IvwSpeech(this, listener);
        }
    	
    	WakeupParams wakeupParams = new WakeupParams(this);
        params = wakeupParams.fetch();
        
        // Parameters must be stored before start, because start sends the stored JSON string with
        // the wp.start command.
        mIvwSpeech.setParams(params);
        mIvwSpeech.start();
        
        /* add broadcast receiver filter */
        IntentFilter filter = new IntentFilter("wakeup.on");
        filter.addAction("wakeup.off");
        filter.addAction("wakeup.click.off");
        filter.addAction("postpone.screen.sleep");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(mBroadcastReceiver, filter);
		
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SmartLog.logi(TAG, "onDestroy");
		
		/* Stop WAKEUP listener */
		unregisterReceiver(mBroadcastReceiver);
		// release also clears IvwSpeech's static init flag, so a later service instance can build
		// a new engine.
		mIvwSpeech.release();
		
    	if(mWakeLock != null) {
    		if(mWakeLock.isHeld()) {
    			mWakeLock.release();
    		}
			mWakeLock = null;
    	}
	}

	private static void switchOnUI(){
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(ServiceConstant.TARGET_PACKAGE);
		intent.putExtra(ServiceConstant.LAUNCH_FROM_VOICE_WAKEUP, true);
		mContext.startActivity(intent);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "android.intent.action.SCREEN_ON") {
				mIvwSpeech.start();
			}
			else if (intent.getAction() == "android.intent.action.SCREEN_OFF") {
				/* Nothing to do when the screen turns off */
			}
			else if(intent.getAction() == "wakeup.on"){
				mIvwSpeech.start();
			}
			else if((intent.getAction() == "wakeup.off") || (intent.getAction() == "wakeup.click.off")){
				// Both off actions stop listening; listening resumes on wakeup.on or on the next
				// SCREEN_ON.
				mIvwSpeech.stop();
			}
			else if(intent.getAction() == "postpone.screen.sleep"){
				try {
					/* Get screen sleep timeout */
					int sleepTime = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
					mWakeLock.acquire(sleepTime);
				} 
				catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
}
