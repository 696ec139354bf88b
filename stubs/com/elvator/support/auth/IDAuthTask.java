// Stand-in for the account service's com.elvator.support.auth.IDAuthTask (the account sign-in
// and cloud-sync service cannot be had): work to run once the user is signed in.
package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

public interface IDAuthTask {

    /**
     * Runs off the main thread right after sign-in, under the progress dialog; returns 200 when
     * it succeeded, another code otherwise. obj is the signed-in account's name.
     */
    int runAfter(Context context, AsyncTaskDialog progress, String obj);

    /** Runs on the main thread with runAfter's result (200 = signed in and done). */
    void postTask(Context context, int msg, String obj);
}
