// Stand-in for the Fetch2 download manager library (not the real one): queue order of a request.
// The stand-in knows only NORMAL: requests are taken in the order enqueued.
package com.tonyodev.fetch2;

public enum Priority {
    /**
     * Fetch2 also has LOW and HIGH.
     */
    NORMAL
}
