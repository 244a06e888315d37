// Stand-in for the Fetch2 download manager library (not the real one): state of a download.
package com.tonyodev.fetch2;

public enum Status {
    ADDED, QUEUED, WAITING_NETWORK, DOWNLOADING, COMPLETED, FAILED, CANCELLED, REMOVED
}
