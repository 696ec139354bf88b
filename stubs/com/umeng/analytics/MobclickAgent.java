// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: custom events and
// session starts. Nothing is sent anywhere: each event id is kept, in order, in a list that
// getEvents returns (clearEvents empties it).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();
    private static boolean activityDurationTrack = true;
    private static int resumeCount;

    /** Records one occurrence of the event with this id. */
    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    /** Whether activity durations are counted automatically. */
    public static synchronized void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    /** Records that a session (an activity or service) came to the foreground. */
    public static synchronized void onResume(Context context) {
        resumeCount++;
    }

    /** The event ids recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearEvents() {
        events.clear();
    }
}
