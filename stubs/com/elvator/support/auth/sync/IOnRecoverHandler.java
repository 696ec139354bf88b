// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.IOnRecoverHandler (the
// account sign-in and cloud-sync service cannot be had): told which backup the user picked in
// SyncFragment to restore.
package com.elvator.support.auth.sync;

public interface IOnRecoverHandler {

    void run(SyncFile data);
}
