// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.SyncType (the account
// sign-in and cloud-sync service cannot be had): the kinds of data kept in the cloud.
package com.elvator.support.auth.sync;

public enum SyncType {
    /** The input method's user dictionary. */
    INPUT_WORD
}
