/*
 * Looks up app state through the package manager and the activity manager. getPackageUid turns a
 * package name into its UID and yields -1 on any failure. isProcessRunning and isServiceRunning
 * both scan the running-service list: the first matches by UID and the second by service class
 * name.
 */
package com.elreto.main.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class AppState {

    /**
     * 获取应用进程UID（通过包名）
     */
    public static int getPackageUid(Context context, String pkgName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            // Any exception, such as an unknown package, returns -1, so callers must check for -1
            // before using the UID.
            return info != null ? info.uid : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isProcessRunning(Context context, int uid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 200 running services are examined, so a match beyond that count reports
        // false.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(200);
        if (runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (uid == serviceInfo.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Only the class name is compared, not the package, so an equally named service in
            // another app also counts as running.
            if (className.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
