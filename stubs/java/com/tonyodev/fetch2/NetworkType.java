// Stand-in for the Fetch2 download manager library (not the real one): the network a request may use.
// The stand-in knows only ALL: any network.
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch2 also has GLOBAL_OFF, WIFI_ONLY and UNMETERED.
     */
    ALL
}
