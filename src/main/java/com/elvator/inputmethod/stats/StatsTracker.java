/*
 * Singleton that reports usage events to the MobclickAgent analytics SDK. init configures the SDK,
 * turns off automatic activity duration tracking and starts a session for the context. Each track
 * method sends one event whose id is a fixed prefix plus a number; for example, punctuation key
 * ',' is sent as punc_44.
 */
package com.elvator.inputmethod.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class StatsTracker {

    private static final StatsTracker instance = new StatsTracker();

    public static StatsTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        UMConfigure.init(context, 1, null);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onResume(context);
    }

    public void record(Context context, int key) {
        MobclickAgent.onEvent(context, "editpanel_" + key);
    }

    public void trackActionOnKey(Context context, int action) {
        MobclickAgent.onEvent(context, "actionOnKey_" + action);
    }

    public void trackCommonPhrases(Context context) {
        MobclickAgent.onEvent(context, "commonphrases");
    }

    public void trackPunctuation(Context context, char key) {
        MobclickAgent.onEvent(context, "punc_" + (int) key);
    }

    public void trackMenuAction(Context context, int key) {
        MobclickAgent.onEvent(context, "pm_" + key);
    }

    public void trackPopupMenu(Context context) {
        MobclickAgent.onEvent(context, "showpopumenu");
    }

}
