/*
 * Callback for the mobile-data prompt: on a positive answer it uploads the task's zip file with
 * the task's activity and token, and on a negative answer it does nothing.
 */
package com.elvator.inputmethod.sync;

import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncType;

class UploadConfirmListener implements FullScreenDialog.onResultListener {

    final BackupTask task;

    UploadConfirmListener(BackupTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            Sync.upload(task.activity, task.token, SyncType.INPUT_WORD, task.zipFile);
        }
    }

}
