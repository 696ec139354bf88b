// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.SyncUtil (the account
// sign-in and cloud-sync service cannot be had): where synced data lives on the device.
package com.elvator.support.auth.sync;

import android.content.Context;

import java.io.File;

public class SyncUtil {

    /**
     * The app's folder of that name in its files folder (created if missing): restored data is
     * put back where the app keeps it, e.g. "dict" for the user dictionary.
     */
    public static File syncDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
