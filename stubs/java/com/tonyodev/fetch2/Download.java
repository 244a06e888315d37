// Stand-in for the Fetch2 download manager library (not the real one): a read-only snapshot of one
// download, handed to listeners.
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    String getUrl();

    String getFile();

    Status getStatus();

    /** Percent done (0-100), 0 while the size is unknown. */
    int getProgress();

    long getDownloaded();

    /** Size in bytes, -1 while unknown. */
    long getTotal();

    Error getError();

    String getTag();
}
