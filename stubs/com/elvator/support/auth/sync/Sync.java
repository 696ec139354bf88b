// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.Sync (the account sign-in
// and cloud-sync service cannot be had). The "cloud" is a folder on the device,
// files/cloud/<account>/<type>/, one <id>.zip per backup; a request is accepted only with the
// token of the account signed in through DAuth. Uploads and downloads run under a progress dialog
// and say how they ended.
package com.elvator.support.auth.sync;

import android.app.Activity;
import android.content.Context;

import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.DAuth;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Sync {
    private static final int OK = 200;
    private static final int NOT_SIGNED_IN = 401;
    private static final int NOT_FOUND = 404;
    private static final int IO_ERROR = -1;

    /** The backup list on screen, refilled after an upload. */
    private static WeakReference<SyncFragment> shownPage = new WeakReference<>(null);

    /** Told when a downloaded backup is ready. */
    public interface IRestoreHandler {
        /** Puts the backup in file to use; returns true when it failed and the user was told. */
        boolean onDownload(File file);
    }

    /** Stores a copy of zip as a new backup of that type. */
    public static void upload(final Activity activity, final String token, final SyncType type, final File zip) {
        AsyncTaskDialog.open(activity, "词库云同步", "正在备份到云端", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                if (!isSignedIn(token)) {
                    return NOT_SIGNED_IN;
                }
                File dir = typeDir(activity, type);
                dir.mkdirs();
                int id = 1;
                for (SyncFile file : list(activity, type)) {
                    id = Math.max(id, file.getId() + 1);
                }
                File part = new File(dir, id + ".part");
                try {
                    Files.copy(zip.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                    part.delete();
                    return IO_ERROR;
                }
                return part.renameTo(new File(dir, id + ".zip")) ? OK : IO_ERROR;
            }

            @Override
            public boolean onSuccess() {
                Fusion.syncTTS("备份成功");
                SyncFragment page = shownPage.get();
                if (page != null && page.getActivity() == activity) {
                    page.refreshListView();
                }
                return true;
            }

            @Override
            public boolean onFail(int what) {
                Fusion.syncForceTTS(what == NOT_SIGNED_IN ? "请先登录账户再备份" : "备份失败,请您稍后再试");
                return true;
            }
        });
    }

    /** Downloads the backup with that id and hands it to handler on the main thread. */
    public static void restore(final Activity activity, final String token, final SyncType type, final int syncId,
                               final IRestoreHandler handler) {
        final File download = new File(activity.getCacheDir(), "sync_download.zip");
        AsyncTaskDialog.open(activity, "词库云同步", "正在从云端恢复", new DefaultAsyncTask() {
            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                if (!isSignedIn(token)) {
                    return NOT_SIGNED_IN;
                }
                File backup = new File(typeDir(activity, type), syncId + ".zip");
                if (!backup.isFile()) {
                    return NOT_FOUND;
                }
                try {
                    Files.copy(backup.toPath(), download.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                    return IO_ERROR;
                }
                return OK;
            }

            @Override
            public boolean onSuccess() {
                boolean failed = handler.onDownload(download);
                download.delete();
                if (!failed) {
                    Fusion.syncTTS("恢复成功");
                }
                return true;
            }

            @Override
            public boolean onFail(int what) {
                String msg;
                if (what == NOT_SIGNED_IN) {
                    msg = "请先登录账户再恢复";
                } else if (what == NOT_FOUND) {
                    msg = "云端没有这个备份";
                } else {
                    msg = "恢复数据失败,请您稍后再试";
                }
                Fusion.syncForceTTS(msg);
                return true;
            }
        });
    }

    /** The backups of that type, newest first. */
    static List<SyncFile> list(Context context, SyncType type) {
        List<SyncFile> files = new ArrayList<>();
        File[] entries = typeDir(context, type).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String name = entry.getName();
                if (entry.isFile() && name.matches("[0-9]+\\.zip")) {
                    int id = Integer.parseInt(name.substring(0, name.length() - 4));
                    files.add(new SyncFile(id, entry.lastModified(), entry.length()));
                }
            }
        }
        Collections.sort(files, new Comparator<SyncFile>() {
            @Override
            public int compare(SyncFile a, SyncFile b) {
                return b.getId() - a.getId();
            }
        });
        return files;
    }

    static void setShownPage(SyncFragment page) {
        shownPage = new WeakReference<>(page);
    }

    private static boolean isSignedIn(String token) {
        return token != null && token.equals(DAuth.getInstance().getAuthToken());
    }

    private static File typeDir(Context context, SyncType type) {
        return new File(new File(new File(context.getFilesDir(), "cloud"), DAuth.LOCAL_ACCOUNT), type.name().toLowerCase());
    }
}
