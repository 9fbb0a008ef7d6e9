package com.norrovel.smarthic.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app's launcher in its Cordova host and calls the plugins that the host made. */
public class Host {
    public final MainActivity activity;
    public final CordovaWebView appView;

    public Host(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
    }

    /** Calls action on the plugin that config.xml names service; the results land in the returned list. */
    public Results exec(String service, String action, String args) throws Exception {
        Results results = new Results(appView);
        CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
        results.valid = plugin.execute(action, new JSONArray(args), results);
        return results;
    }

    public static class Results extends CallbackContext {
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public boolean valid;

        Results(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            messages.add(result.getMessage());
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, failing after millis. */
    public static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
