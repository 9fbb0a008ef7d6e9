/*
 * Wi-Fi provisioning for a device through a Cordova plugin, in two phases. The "smartConfig"
 * action saves the callback, stamps the start time, splits the ids and runs EsptouchAsyncTask in
 * the background. When a device answers, the Esptouch listener stamps the end time and
 * launchUDPTask switches process to "udpBroadcast". It then arms a UDP receive timeout and an
 * overall timer from the time left, and starts a thread that broadcasts the formatted ids every
 * second while run is true. A "success", "shutdown" or "addok" reply through mHandler reports 0,
 * and OpsTimerTask reports 2. The isCanceled and isTimedOut flags stop a success being reported
 * after a stop or timeout.
 */
package com.elreto.plugins.main.smartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SmartConfigPlugin  extends CordovaPlugin {

	public static final String TAG = "SmartConfigPlugin";

    /**
     * Results are sent with keep-callback set, so the single "smartConfig" call can later receive
     * either a success or a timeout.
     */
    private CallbackContext mSmartConfigCallbackContext;

    /**
     * Static and set by execute, then read by genFormattedInfo on the sender thread for the whole
     * broadcast phase.
     */
    private static String apUid;
    private static String apHid;

	private boolean isCanceled;
	private boolean isTimedOut;

	private Context mContext;

    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;

	/**
	 * Holds "smartConfig" while Esptouch runs and "udpBroadcast" after launchUDPTask;
	 * stopSmartConfig uses it to choose which phase to tear down.
	 */
	private String process;

	private UDPConnect mUDPConnect;

	private EspWifiAdminSimple mWifiAdmin;
    private long mStartSmartConfigTime;
    private long mEndSmartConfigTime;
    private IEsptouchTask mEsptouchTask;
    private final Object mLock = new Object();

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String) msg.obj;
            // All three replies end the run, but 0 is sent only when no stop or timeout came first
            // and the UDP phase is active.
            if (info.equals("success") || info.equals("shutdown") || info.equals("addok")) {
		     	if (!isCanceled && !isTimedOut && process.equals("udpBroadcast"))
		     		sendConfigStateBack(0);
                stopSmartConfig();
				}
		}
	};

    /**
     * Loop flag for mSendData; stopSmartConfig clears it, so the sender exits within about one
     * sleep of a second.
     */
    public static boolean run = false;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		LightUpScreenUtil.init(cordova.getActivity());
        mContext = cordova.getActivity();
		mWifiAdmin = new EspWifiAdminSimple(mContext);

		mSmartConfigCallbackContext = null;

		// mHandler is passed so that UDPConnect's replies arrive in handleMessage on the main
		// thread.
		mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.SMARTCFG, mHandler);
		mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);

	}

    private IEsptouchListener mIEsptouchListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            // The end stamp lets launchUDPTask subtract the time Esptouch already used from both
            // timeouts.
            mEndSmartConfigTime = System.currentTimeMillis();
			launchUDPTask();
        }
    };

	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("smartConfig")) {
			run = true;
			isCanceled =  false;
			isTimedOut = false;
			process = "smartConfig";

			mSmartConfigCallbackContext = callbackContext;

            // Equal stamps make the elapsed time zero until a device answers.
            mStartSmartConfigTime = mEndSmartConfigTime = System.currentTimeMillis();

			final String ssid = args.getString(0);
            final String password = args.getString(1);
            // The third argument must have at least three dash-separated parts, or execute throws;
            // "12-34-56" gives apUid "12" and apHid "56", and the middle part is ignored.
            final String[] infoSplit = args.getString(2).split("-");
            apUid = infoSplit[0];
            apHid = infoSplit[2];

            final String bssid = mWifiAdmin.getWifiConnectedBssid();
            // Five values are passed, but doInBackground reads only ssid, bssid and password; the
            // ids reach the broadcast through the static fields.
            new EsptouchAsyncTask().execute(ssid, bssid, password, apUid, apHid);

        } else if (action.equals("stopSmartConfig")) {
		    stopSmartConfig();

        }else {
            return false;
        }

        return true;
    }

    private void stopSmartConfig() {
        SmartLog.logi(TAG, "Stop System Connection Configuration");
		run = false;
		// Set before stopping so that a UDP reply arriving late is not reported as success.
		isCanceled = true;

		if ("smartConfig".equals(process)) {
            SmartLog.loge(TAG, "Process smartConfig");
			// Taken on the same lock as doInBackground, so the interrupt cannot land while the
			// task is still being built.
			synchronized (mLock) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }
        else if ("udpBroadcast".equals(process)) {
            SmartLog.loge(TAG, "Process udpBroadcast");

			mUDPConnect.stopUDPEvent();
			opsTimeoutTimer.cancel();
        }
    }

	private void sendConfigStateBack(int res) {

	  	if (mSmartConfigCallbackContext != null) {
      	  	// The second argument is the state code; 0 means success and 2 means timeout.
      	  	PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, res); //0: success; 2: timeout
      		pluginResult.setKeepCallback(true); // Keep callback
      		mSmartConfigCallbackContext.sendPluginResult(pluginResult);
      	}
	}


	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            // Asking for one result lets executeForResults return as soon as the first device
            // answers.
            int taskResultCount = 1;
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, mContext);
                mEsptouchTask.setPackageBroadcast(true);
                mEsptouchTask.setEsptouchListener(mIEsptouchListener);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // A cancelled first result means stopSmartConfig interrupted the task, and nothing is
            // reported. On success the report comes later from the UDP phase.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be listed, if there are more than maxDisplayCount,
                // just the count of redundant ones is added
                final int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress()
                                .getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }
                } else {
                    // No device answered before Esptouch gave up.
                    sendConfigStateBack(2);
                }
            }
        }
    }

	private void launchUDPTask() {

   		process = "udpBroadcast";

        // Receive timeout is the budget minus the Esptouch time.
        mUDPConnect.setTimeout((int)(SmartConfigConstant.RECV_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime)));
        mUDPConnect.recvData();
   
	    opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
	    // If Esptouch took 4000 ms, this timer fires SMART_CFG_TIMEOUT minus 4000 ms from now, and
	    // the receive timeout is shortened by the same amount.
	    opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.SMART_CFG_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime));

        new Thread(mSendData).start();
	}

    private Runnable mSendData = new Runnable() {
        public void run() {
            try {
                while (run) {
                    // Each pass keeps the screen awake so broadcasting is not stopped by sleep.
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());

                    SmartLog.logi(TAG, "Send info: "+ genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private class OpsTimerTask extends TimerTask {
        public void run() 
		{                           
        	SmartLog.loge(TAG, "OPs timeout");

            // Set before stopping so that handleMessage drops any reply that races the timer; the
            // timeout code 2 is then sent.
            isTimedOut = true;
            stopSmartConfig();
            sendConfigStateBack(2);
        }
    }

    private String genFormattedInfo()
    {
        // Both ids are parsed as decimal and XORed with the same mask; a non-numeric id throws
        // NumberFormatException, which the sender loop does not catch.
        int hicid = Integer.valueOf(apHid) ^ 0xaabbccdd;
        int uid = Integer.valueOf(apUid) ^ 0xaabbccdd;

        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);

        // Each id is eight lowercase hex digits, so the payload is the prefix followed by 16 hex
        // characters.
        return "smarthic:" + hic_info + uid_info;
    }
}
