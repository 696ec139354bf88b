/*
 * Opens the cloud dictionary sync page once the user is logged in. onCreate calls
 * checkLoginAndSync, which enters the page at once when already logged in. Otherwise it starts a
 * cloud login whose callback enters the page only on result 200 and speaks a login-required
 * message for any other result. The page is a SyncFragment for INPUT_WORD. Its recover handler
 * restores the chosen backup by id and its backup handler uploads the local dictionary, both
 * through SyncHelper with the current auth token.
 */
package com.elvator.inputmethod.sync;

import android.content.Context;
import android.os.Bundle;

import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.sync.IOnBackupHandler;
import com.elvator.support.auth.sync.IOnRecoverHandler;
import com.elvator.support.auth.sync.SyncFile;
import com.elvator.support.auth.sync.SyncFragment;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.ui.CommonListActivity;

public class SyncDataActivity extends CommonListActivity {

    private void checkLoginAndSync() {
        if (!DAuth.isLogin()) {
            setPrompt("输入法词库云同步界面！");
            DAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {

                @Override
                public void postTask(Context context, int msg, String obj) {
                    if (msg == 200) {
                        enterSyncPage(SyncDataActivity.this);
                    } else {
                        Fusion.syncTTS("您需要登陆一个点明账户,之后才能进行同步输入法词库");
                    }
                }

                @Override
                public int runAfter(Context context, AsyncTaskDialog progress, String obj) {
                    return 200;
                }

            });
        } else {
            enterSyncPage(SyncDataActivity.this);
        }
    }

    private static void enterSyncPage(final CommonListActivity activity) {
        SyncFragment syncPage = new SyncFragment(activity, SyncType.INPUT_WORD,
                new IOnRecoverHandler() {

                    @Override
                    public void run(SyncFile data) {
                        // The token is read when the handler runs, not when the page is built, so
                        // a token obtained after entering the page is used.
                        SyncHelper.restoreDict(activity, DAuth.getInstance().getAuthToken(), data.getId());
                    }

                }, new IOnBackupHandler() {

            @Override
            public void run(SyncType data) {
                SyncHelper.uploadDict(activity, DAuth.getInstance().getAuthToken());

            }
        });
        activity.enter(syncPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkLoginAndSync();
    }

}
