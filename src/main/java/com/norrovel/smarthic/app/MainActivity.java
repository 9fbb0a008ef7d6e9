/*
 * Starts the Cordova web view at its launch URL and records whether the app was opened by voice
 * wake-up. The check runs on first creation and when a running instance gets a new intent. The
 * record is a shared preference flag that is only ever set to true here, and nothing in this class
 * clears it.
 */
package com.norrovel.smarthic.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elreto.main.constant.ServiceConstant;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is marked before loadUrl, so it is stored before the page starts.
        markWakeup(getIntent());
        loadUrl(launchUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        markWakeup(intent);
    }

    /**
     * A launch by voice wake-up sets the flag that the Voice plugin's requestForWakeupState reads.
     */
    private void markWakeup(Intent intent) {
        // An intent without the extra leaves the flag unchanged and never sets it to false.
        if (intent.getBooleanExtra(ServiceConstant.LAUNCH_FROM_VOICE_WAKEUP, false)) {
            // commit writes synchronously, so the flag is on disk before the caller goes on.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(ServiceConstant.IS_WAKEDUP, true).commit();
        }
    }
}
