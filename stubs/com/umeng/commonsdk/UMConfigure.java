// Stand-in for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure: the SDK's set-up. The
// stand-in sends nothing anywhere; it notes that the set-up ran (see getInitStatus).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static boolean initialized;

    /** Sets the SDK up for this app; deviceType 1 is a phone, 2 a set-top box. */
    public static synchronized void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    /** Whether init has run in this process. */
    public static synchronized boolean getInitStatus() {
        return initialized;
    }
}
