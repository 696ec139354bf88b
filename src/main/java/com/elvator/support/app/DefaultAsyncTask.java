package com.elvator.support.app;

/**
 * Work run by AsyncTaskDialog: doInBackground runs off the main thread and returns 200 for
 * success or an error code; onSuccess or onFail then run on the main thread and return true when
 * they have told the user, false to have the default message spoken.
 */
public abstract class DefaultAsyncTask {

    public DefaultAsyncTask() {
    }

    public abstract Integer doInBackground(AsyncTaskDialog dialog);

    public boolean onFail(int what) {
        return false;
    }

    public boolean onSuccess() {
        return false;
    }
}
