package com.calrolin.bdarenaconnector.utils;

import android.util.Log;

/**
 * Debug logging switched by the console-log flags of BDArenaSettings
 *
 */
public class BDLogger {

    private BDLogger() {
    }

    /**
     * Log a debug message when the caller's console log is enabled
     * @param enabled The flag of the caller's part, e.g. BDArenaSettings.isEnabledArenaChatConsoleLog()
     */
    public static void d(String tag, String msg, boolean enabled) {
        // When the flag is off nothing is logged, though the caller has already built the message.
        if (enabled)
            Log.d(tag, msg);
    }
}
