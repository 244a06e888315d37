// Stand-in for the Fetch2 download manager library (not the real one): what to download and where to.
// Its id is computed from url and file, so it is known before the transfer starts.
package com.tonyodev.fetch2;

/**
 * Unlike Fetch2's Request, this stub stores neither priority nor network type.
 */
public class Request {
    private final String url;
    private final String file;
    private final int id;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = 31 * url.hashCode() + file.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /** NORMAL, the only priority of the stand-in, is what every request gets: the order enqueued. */
    public void setPriority(Priority priority) {
    }

    /** ALL, the only network type of the stand-in, is what every request gets: any network. */
    public void setNetworkType(NetworkType networkType) {
    }
}
