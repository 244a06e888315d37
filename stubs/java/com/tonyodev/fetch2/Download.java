// Stand-in for the Fetch2 download manager library (not the real one): a read-only snapshot of one
// download, handed to listeners.
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    String getFile();

    /** Percent done (0-100), 0 while the size is unknown. */
    int getProgress();
}
