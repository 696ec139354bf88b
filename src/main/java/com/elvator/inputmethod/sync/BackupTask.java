/*
 * Zips the dictionary directory in the background and then decides whether and how to upload the
 * archive. doInBackground returns 200 after zipping, -3 when no network is found and -1 when
 * zipping fails, and onFail speaks a message for each code. onSuccess refuses oversized archives.
 * On mobile data it asks first through UploadConfirmListener, which reads this task's activity,
 * token and zipFile fields; on any other network it uploads at once.
 */
package com.elvator.inputmethod.sync;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.elvator.support.Fusion;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.IOException;

final class BackupTask extends DefaultAsyncTask {

    final File dictDir;
    final File zipFile;
    final String token;
    final Activity activity;

    BackupTask(Activity activity, File dictDir, File zipFile, String token) {
        super();
        this.activity = activity;
        this.dictDir = dictDir;
        this.zipFile = zipFile;
        this.token = token;
    }

    @Override
    public Integer doInBackground(AsyncTaskDialog dialog) {
        int networkType = Fusion.getNetworkType(activity);
        // A negative network type means no connection. Checking before zipping avoids building an
        // archive that cannot be sent.
        if (networkType >= 0) {
            try {
                Zip.zipFiles(dictDir.listFiles(), zipFile);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -3;
        }

        return 200;
    }

    @Override
    public boolean onFail(int what) {
        String msg;
        if (what == -2) {
            msg = "没有需要同步的数据";
        } else if (what == -3) {
            msg = "当前没有可用的网络连接";
        } else {
            msg = "备份失败,无法访问数据库";
        }

        Fusion.syncForceTTS(msg);

        return true;
    }

    @Override
    public boolean onSuccess() {
        // Backups larger than 3 MB are refused
        if (zipFile.length() > 3145728L) {
            ConfirmDialog.open(activity, "无法备份超过3兆的词库数据", new FullScreenDialog.onResultListener() {

                @Override
                public void onResult(boolean result) {
                    Fusion.syncTTS("取消备份,无法备份超过3兆的词库数据");
                }
            });
            return true;
        }

        // The network is checked again because it may have changed while zipping. Mobile data
        // waits for the user's answer; any other type uploads immediately.
        int networkType = Fusion.getNetworkType(activity);
        if (networkType > -1) {
            // Mobile data: ask before using traffic
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                ConfirmDialog.open(activity,
                        "本次同步备份大概需要" + Formatter.formatSize(zipFile.length()) + "的流量,确定开始同步吗?",
                        new UploadConfirmListener(this));
            } else {
                Sync.upload(activity, token, SyncType.INPUT_WORD, zipFile);
            }
        } else {
            Fusion.toast(activity, "请检查网络后再试！");
        }


        // Returns true on every path, including when the upload is refused or left to the dialog.
        return true;
    }
}
