// Stand-in for the account service's com.elvator.support.auth.DAuth (the account sign-in and
// cloud-sync service cannot be had). Signing in always succeeds, as the device's own local
// account, with no password and no licence involved; the token it hands out is what the local
// cloud-sync stand-in (auth.sync.Sync) accepts. The sign-in lasts as long as the process.
package com.elvator.support.auth;

import android.app.Activity;

import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;

import java.util.UUID;

public class DAuth {
    /** The name of the one local account. */
    public static final String LOCAL_ACCOUNT = "local";

    private static final DAuth instance = new DAuth();

    private String authToken;

    public static DAuth getInstance() {
        return instance;
    }

    public static boolean isLogin() {
        return instance.getAuthToken() != null;
    }

    /** The signed-in account's token, or null before sign-in. */
    public synchronized String getAuthToken() {
        return authToken;
    }

    /**
     * Signs in as the local account, then runs task.runAfter under a progress dialog and hands
     * its result to task.postTask on the main thread.
     */
    public void loginCloud(final Activity activity, String packageName, final IDAuthTask task) {
        synchronized (this) {
            authToken = LOCAL_ACCOUNT + ":" + UUID.randomUUID();
        }
        AsyncTaskDialog.open(activity, "账户登录", "已登录本机账户", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                return task.runAfter(activity, dialog, LOCAL_ACCOUNT);
            }

            @Override
            public boolean onSuccess() {
                task.postTask(activity, 200, LOCAL_ACCOUNT);
                return true;
            }

            @Override
            public boolean onFail(int what) {
                task.postTask(activity, what, LOCAL_ACCOUNT);
                return true;
            }
        });
    }
}
