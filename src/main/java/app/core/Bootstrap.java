package app.core;

import android.content.Context;

import com.elvator.inputmethod.DMIMApplication;
import com.elvator.inputmethod.stats.StatsTracker;

/**
 * Process-wide set-up, run first when the input method service is created: the application
 * context the engine and the recognizers read, and the usage statistics. Running it again does
 * nothing more.
 */
public class Bootstrap {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (DMIMApplication.a == null) {
            DMIMApplication.a = appContext;
        }
        if (DMIMApplication.context == null) {
            DMIMApplication.context = appContext;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        StatsTracker.getInstance().init(appContext);
    }
}
