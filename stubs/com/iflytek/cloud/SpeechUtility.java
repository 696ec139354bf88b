// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechUtility: the SDK's process-wide
// set-up with the app's key. The stand-in needs no key (microphone and cloud are stood in for by
// SpeechRecognizer), so a null key, as this app has without its signing certificate, is kept as is.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
