/*
 * Starts dictionary backup and restore. uploadDict checks that the dict folder under the files
 * directory exists, then runs a BackupTask under a progress dialog with that folder and a fixed
 * zip path. restoreDict asks Sync to download a backup by id. The download callback unzips it into
 * the sync dict folder and reloads the engine's dictionaries if an engine instance exists.
 */
package com.elvator.inputmethod.sync;

import android.app.Activity;

import com.elvator.common.Speaker;
import com.elvator.support.Fusion;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.auth.sync.SyncUtil;
import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;

public class SyncHelper {

    public static void uploadDict(final Activity activity, final String authToken) {
        final File dictDir = new File(activity.getFilesDir() + File.separator + "dict");
        if (!dictDir.exists() || !dictDir.isDirectory()) {
            Speaker.getInstance().speak("暂时还没有可同步的词库数据！");
            return;
        }

        File zipFile = new File(activity.getFilesDir() + File.separator + "inputmethod_dict.zip");

        AsyncTaskDialog.open(activity, "点明输入法", "准备同步到云端的数据", new BackupTask(activity, dictDir, zipFile, authToken));
    }

    public static void restoreDict(final Activity activity, final String authToken, int syncId) {
        final File dictDir = SyncUtil.syncDir(activity, "dict");

        Sync.restore(activity, authToken, SyncType.INPUT_WORD, syncId, new Sync.IRestoreHandler() {

            @Override
            public boolean onDownload(File file) {
                try {
                    Zip.upZipFile(file, dictDir.getAbsolutePath());

                    // Reload the engine's dictionaries if it is already running
                    if (IMEInterface.mIMEInterface != null) {
                        IMEInterface.DictionaryManager.openDictionary(activity,
                                IMEInterface.mIMEInterface);
                        IMEInterface.mIMEInterface.init();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Fusion.syncForceTTS("恢复数据失败,请您稍后再试");
                    return true;
                }
                // Returns false after a full unzip and reload. It returns true after a failure in
                // either step, once the failure has been spoken.
                return false;
            }
        });
    }
}
