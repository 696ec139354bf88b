// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.SyncFile (the account
// sign-in and cloud-sync service cannot be had): one backup kept in the cloud.
package com.elvator.support.auth.sync;

public class SyncFile {
    private final int id;
    private final long time;
    private final long size;

    SyncFile(int id, long time, long size) {
        this.id = id;
        this.time = time;
        this.size = size;
    }

    /** The backup's id, which Sync.restore takes. */
    public int getId() {
        return id;
    }

    /** When it was uploaded, in milliseconds since 1970. */
    public long getTime() {
        return time;
    }

    /** Its size in bytes. */
    public long getSize() {
        return size;
    }
}
