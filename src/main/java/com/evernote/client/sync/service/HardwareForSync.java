/*
 * Reference-counts process-wide use of sync hardware: acquireHardware raises a shared count, and
 * releaseHardware lowers it. Any held Wi-Fi and wake locks are released only when the last holder
 * releases. Both methods are static synchronized, so every caller shares one count guarded by the
 * class lock. Each acquire must be matched by exactly one release, and an extra release throws.
 */
package com.evernote.client.sync.service;

import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

public final class HardwareForSync {
    private static final String SUBSYSTEM = "HardwareForSync";
    private static WifiManager.WifiLock wifiLock = null;
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Number of outstanding acquisitions; 0 means no caller holds the hardware.
     */
    private static int acquireCount = 0;

    private static void logHardware(String message, Object... values) {
        if (Log.isLoggable(SUBSYSTEM, Log.DEBUG)) {
            Log.d(SUBSYSTEM, String.format(message, values));
        }
    }

    /**
     * Always returns true; for example, a count of 0 becomes 1 and a count of 2 becomes 3.
     */
    public static synchronized boolean acquireHardware(String tag) {
        if (acquireCount > 0) {
            acquireCount++;
            logHardware("%s: h/w already acquired, incr ref count to %d", new Object[]{tag, Integer.valueOf(acquireCount)});
        } else {
            acquireCount = 1;
            logHardware("%s: succeeded acquiring hardware for sync", new Object[]{tag});
        }
        return true;
    }

    public static synchronized void releaseHardware(String tag) {
        // An unbalanced release is logged as a warning and then thrown, so the count can never go
        // below zero.
        if (acquireCount <= 0) {
            String template = "%s: Release of h/w when not held! count=%d";
            Object[] objArr = new Object[2];
            objArr[0] = tag;
            objArr[1] = Integer.valueOf(acquireCount);
            String errorMessage = String.format(template, objArr);
            Log.w(SUBSYSTEM, errorMessage);
            throw new IllegalStateException(errorMessage);
        } else if (acquireCount > 1) {
            logHardware("%s: acquireCount is %d, only decr count", new Object[]{tag, Integer.valueOf(acquireCount)});
            acquireCount--;
        } else {
            logHardware("%s: releasing hardware for sync", new Object[]{tag});
            if (wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            acquireCount = 0;
        }
    }
}
