// Stand-in for the Fetch2 download manager library (not the real one): the byte range of a download,
// reported to listeners. The stand-in downloads each file as a single block.
package com.tonyodev.fetch2core;

public class DownloadBlock {
    private final int downloadId;
    private final long endByte;
    private volatile long downloadedBytes;

    public DownloadBlock(int downloadId, long endByte) {
        this.downloadId = downloadId;
        this.endByte = endByte;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public long getEndByte() {
        return endByte;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }
}
