// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.IOnBackupHandler (the
// account sign-in and cloud-sync service cannot be had): told when the user asks SyncFragment
// for a new backup.
package com.elvator.support.auth.sync;

public interface IOnBackupHandler {

    void run(SyncType data);
}
