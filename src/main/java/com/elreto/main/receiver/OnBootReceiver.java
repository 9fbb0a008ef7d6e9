/*
 * After the device finishes booting, starts a timer that repeatedly checks whether the target
 * package is installed and its target service is running, and starts that service by explicit
 * component when it is not. onReceive keeps the broadcast context in a field so the inner timer
 * task can use it later on the timer's own thread.
 */
package com.elreto.main.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elreto.main.base.AppState;
import com.elreto.main.constant.ServiceConstant;
import com.elreto.main.log.SmartLog;

import java.util.Timer;
import java.util.TimerTask;

public class OnBootReceiver extends BroadcastReceiver{
	private static final String TAG = "OnBootReceiver";
	
	private Context mContext;
	private ServiceTimerTask mServiceTimerTask;
	
	public OnBootReceiver(){}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			mContext = context;			
			mServiceTimerTask = new ServiceTimerTask();
			
			if(mServiceTimerTask.scheduledExecutionTime() == 0){
				Timer timer = new Timer();
				// The first check runs 5 seconds after boot, then every 3 minutes (3 * 60 * 1000 =
				// 180000 ms) for as long as the timer lives.
				timer.schedule(mServiceTimerTask, 5 * 1000, (3 * 60 * 1000));
			}
			else {
				SmartLog.logi(TAG, "Scheduled already, " + mServiceTimerTask.scheduledExecutionTime());
			}
		}
    } 
	
	public class ServiceTimerTask extends TimerTask {
		@Override
		public void run() {	
			
			int uid = AppState.getPackageUid(mContext, ServiceConstant.TARGET_PACKAGE);
			// A uid above zero is taken to mean the target package is installed; otherwise only a
			// log line is written and nothing is started.
			if(uid > 0){
				if(AppState.isServiceRunning(mContext, ServiceConstant.TARGET_SERVICE)){
					SmartLog.logi(TAG, "Running");
				}
				else {
					SmartLog.logi(TAG, "Not Running");
					
					/* Start the target service */
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(ServiceConstant.TARGET_PACKAGE, ServiceConstant.TARGET_SERVICE));
					mContext.startService(intent);
				}
			}
			else {
				SmartLog.logi(TAG, "Application Not Installed");
			}
		}
	}
}
