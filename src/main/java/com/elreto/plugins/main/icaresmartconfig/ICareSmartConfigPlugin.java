/*
 * Cordova plugin that sends Wi-Fi credentials to a camera two ways at once: as encoded sound
 * played through the speaker, and as UDP broadcasts carrying the AP ids. smartConfig starts the
 * UDP send loop and its timeout, plays the sound up to nine times, listens for the camera's UDP
 * reply, and runs a one-second timer that tears down on success or cancel. Results reach the saved
 * callback, kept open: 0 on a success message, 2 on timeout. Boolean flags shared between threads
 * and timers coordinate the stages.
 */
package com.elreto.plugins.main.icaresmartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.icare.echo.EchoCancel;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ICareSmartConfigPlugin extends CordovaPlugin{
	public static final String TAG = "ICareCameraConfigPlugin";
	/**
	 * Keeps mSendData's loop running; it is cleared by a success message, by the ops timeout and
	 * by a stop during the UDP stage.
	 */
	public static boolean run;
	private boolean isstop;
	private static String apUid;
	private static String apHid;
	private Context mContext;
	private Timer opsTimeoutTimer;
	private TimerTask opsTimeoutTask;

	private boolean isconfig;
	private boolean isconfigok;
	private boolean isTimedOut;
	private boolean isCanceled;
	private String  process;
	private DatagramSocket receiver = null;
	private AudioTrack mAudioTrack;
	private Timer mConfigTimer;
	private TimerTask mConfigTimerTask;
	private int mConfigTime = 0;
	private CallbackContext mICareCameraConfigCallbackContext;
	private UDPConnect mUDPConnect;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String info=(String)msg.obj;
			if (info.equals("success") || info.equals("addok")) {
				opsTimeoutTimer.cancel();
				run = false;
				if(!isCanceled){
					if(!isTimedOut){
						if(process.equals("udpBroadcast")){
							sendConfigStateBack(0);
						}
					}
				}
			}
		}
	};
	
	private Runnable mSendData = new Runnable() {	
		@Override
		public void run() {
			try {
				// Broadcasts the formatted AP info about once a second until run is cleared,
				// postponing screen sleep on each round so the device stays awake while sending.
				while (run){
					/* Fire the logical task to prevent system sleep */
					LightUpScreenUtil.postponeScreenSleep();		
					mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
					
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
	};
	
	@Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);     
        
        /* Light up the screen */
        LightUpScreenUtil.init(cordova.getActivity());        
        mContext = cordova.getActivity();
        mICareCameraConfigCallbackContext = null;
        
        /* Initialize UDP_BROADCAST environment */
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.ICARESMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort,SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.ICARE_RECV_TIMEOUT);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("smartConfig")) {
			run = true;
			isCanceled = false;
			isTimedOut = false;
			process = "smartConfig";
			
			isstop = false;
			this.mICareCameraConfigCallbackContext = callbackContext;
			String ssid = args.getString(0);
			String password = args.getString(1);
			// The third argument is split on "-": the first part becomes apUid and the third
			// becomes apHid, e.g. "12-x-34" gives "12" and "34"; fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] infoSplit = args.getString(2).split("-");
			apUid = infoSplit[0];
			apHid = infoSplit[2];
			/* UDP Smart Config Process, start timer and send UDP data */
			launchUDPTask();

			/* Get the iCare audiotrack */
			if (mAudioTrack == null) {
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						16000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 640, AudioTrack.MODE_STREAM);
				if (mAudioTrack != null) {
					mAudioTrack.play();
					/* set player use speaker as output */
					EchoCancel.setplayertospeaker(mContext);
					AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_NORMAL);

					/* adjust volume to maximum */
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,0);
				}
			}
			
			
			/* send the audio to iCareCamera */
			String ssid_pwd = "S" + ssid + "\n" + password;
			SmartLog.logi(TAG,"ssid: " + ssid);
			// The encoded text is "S", then the SSID, a newline and the password; a null result
			// skips both worker threads, but the config timer still starts.
			final byte[] audiodata = EchoCancel.voiceEncode(ssid_pwd,ssid_pwd.length());

			if (audiodata != null) {
				isconfig = true;
				/* listen to iCareCamera */
				new Thread(new Runnable() {
					public void run() {
						while (isconfig) {
							try {
								if (receiver == null) {
									receiver = new DatagramSocket(SmartConfigConstant.ICareCameraRecvPort,
											InetAddress.getByName(SmartConfigConstant.BROADCAST_ADDR));
									receiver.setReuseAddress(true);
								}

								// Only the first 41 bytes of the 100-byte buffer are filled: an
								// 11-byte start flag at 0–10, a 17-byte device id at 12–28 and an
								// 11-byte end flag at 30–40, each trimmed.
								DatagramPacket inPacket = new DatagramPacket(new byte[100], 41);
								receiver.receive(inPacket);

								byte[] respdata = inPacket.getData();
								if (respdata.length > 0) {
									String startflag = new String(Arrays.copyOfRange(respdata, 0, 11)).trim();
									String did = new String(Arrays.copyOfRange(respdata, 12, 29)).trim();
									String endflag = new String(Arrays.copyOfRange(respdata, 30, 41)).trim();

									SmartLog.logi(TAG,"startflag: " + startflag + "--did: " + did + "--endflag: " + endflag);

									// A match only sets isconfigok; the next ConfigTimerTask tick
									// calls resetConfigEnv, which ends this loop and closes the
									// socket.
									if (startflag.equalsIgnoreCase("iotcare_lan")
											 && endflag.equalsIgnoreCase("iotcare_lan")) {
										isconfigok = true;
									}
								}
							} catch (Exception e) {
								// Any receive error, including the one raised when resetConfigEnv
								// closes the socket, is printed, and the loop goes round again
								// while isconfig is still true.
								System.out.println("Thread error: " + e);
							}
						}
					}
				}).start();

				new Thread(new Runnable() {
					public void run() {
						int i;
						// Plays the whole clip up to nine times with a 2 second pause after each,
						// stopping early once resetConfigEnv sets isstop.
						for (i = 0; i < 9 && !isstop; i++) {
							int playcnt = 0;
							int playsize = audiodata.length;
							// Writes in 640-byte chunks to match the track's buffer size, e.g.
							// 1500 bytes go out as 640, 640, then 220.
							while (playsize > 0) {
								if (playsize >= 640) {
									mAudioTrack.write(audiodata, playcnt, 640);
									playcnt += 640;
									playsize -= 640;
								} else {
									mAudioTrack.write(audiodata, playcnt,playsize);
									playsize = 0;
								}
							}

							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SmartLog.logi(TAG,"Audiotrack ongoing with i = " + i);
						}
					}
				}).start();
			} else {
				SmartLog.logi(TAG,"Encode error!");
			}

			/* Reset and start the timer */
			isconfigok = false;
			mConfigTime = 0;
			launchConfigTimer();			
		} 
		else if (action.equals("stopSmartConfig")) {
			stopSmartConfig();
		}
		else {
			return false;
		}
		
		return true;
	}
	
	private void launchConfigTimer(){
		mConfigTimer = new Timer();
		mConfigTimerTask = new ConfigTimerTask();
		/* Schedule firstly and then run with period time gap */
		mConfigTimer.schedule(mConfigTimerTask, 0, 1000);
	}
	
	/**
	 * Ticks once a second from the start; a cancel or a confirmed reply tears down the audio and
	 * listener state, and otherwise mConfigTime counts one more second.
	 */
	protected class ConfigTimerTask extends TimerTask {
		@Override
		public void run() {
			if (isCanceled) {
				SmartLog.logi(TAG, "User click on CANCEL button");
				resetConfigEnv();
			}
			else if (isconfigok) {
				SmartLog.logi(TAG, "Config wifi success... time used: " + mConfigTime);
				resetConfigEnv();
			} 
			else {
				mConfigTime++;
				SmartLog.logi(TAG, "Is configuring wifi");
			}
		}
	}
	
	/**
	 * Ends the listener and audio loops, cancels the config timer and closes the receive socket;
	 * the UDP broadcast and its timeout are stopped by their own paths. Because the socket is
	 * nulled after closing, this can run more than once.
	 */
	private void resetConfigEnv(){
		isconfig = false;
		if (mConfigTimer != null) {
			mConfigTimer.cancel();
			mConfigTimerTask.cancel();
		}
		isstop = true;
		if (receiver != null) {
			receiver.close();
			receiver = null;
		}
	}
	
	private void stopSmartConfig() {
		SmartLog.logi(TAG,"Stop System Connection Configuration");
		isCanceled = true;
		
		// After a smartConfig call, process holds "udpBroadcast" because launchUDPTask overwrites
		// it, so a stop then takes the second branch.
		if("smartConfig".equals(process)){
			SmartLog.logi(TAG,"Process SmartConfig");
		}
		else if("udpBroadcast".equals(process)){
			SmartLog.logi(TAG,"Process UDPBroadcast");
			run = false;
			mUDPConnect.stopUDPEvent();
	    	opsTimeoutTimer.cancel();
		}
		
		resetConfigEnv();
	}
	
	private void sendConfigStateBack(int state){
		/* Notify the status to the plugin caller */
		if(mICareCameraConfigCallbackContext != null){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
			pluginResult.setKeepCallback(true);            
			mICareCameraConfigCallbackContext.sendPluginResult(pluginResult);
		}
	}
	
	/**
	 * Replaces the "smartConfig" value set by execute, starts receiving, arms a one-shot timeout
	 * of ICARE_SMART_CFG_TIMEOUT and starts the send thread.
	 */
	private void launchUDPTask(){
		/* Reset the process */
		process = "udpBroadcast";
				
		/* Recv UDP_BROADCAST data */
		mUDPConnect.recvData();
		
		/* Start the Ops timeout timer */
		opsTimeoutTimer = new Timer();
		opsTimeoutTask = new OpsTimerTask();
		opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT);	
		
		/* Start the UDP sending thread */
		new Thread(mSendData).start();
	}
	
	private class OpsTimerTask extends TimerTask{
        @Override
        public void run() {
        	// Set first so that a late success message in mHandler does not also report 0 after
        	// this task reports 2.
        	isTimedOut = true;
        	ICareSmartConfigPlugin.run = false;
        	mUDPConnect.stopUDPEvent();
        	resetConfigEnv();
        	sendConfigStateBack(2);
        }
    }
	
	private String genFormattedInfo(){
		// Each id is parsed as a decimal int, XORed with a fixed mask and printed as eight
		// zero-padded lowercase hex digits, e.g. a result of 255 prints as 000000ff, which gives
		// "smarthic:" followed by 16 hex digits; an id that is not a decimal int throws
		// NumberFormatException.
		int hicid = Integer.valueOf(apHid) ^ 0xAABBCCDD;
		int uid = Integer.valueOf(apUid) ^ 0xAABBCCDD;
		String hic_info = String.format("%08x", hicid);
		String uid_info = String.format("%08x", uid);
		
		return "smarthic:" + hic_info + uid_info;
	}	
	
}
