/*
 * Reads how much space the app may use on a storage volume and compares it with what an update
 * needs, both in whole megabytes.
 */
package com.pelnerel.elearning.util;

import android.os.StatFs;

import java.io.File;

/**
 * Storage checks made before a course update starts. Sizes are in megabytes.
 */
public class AppInitializer {

    private static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * Megabytes available to the app on the volume holding the path; 0 when the path cannot be
     * read.
     */
    public long getAvailableSpace(String path) {
        if (path == null || !new File(path).exists()) {
            return 0L;
        }
        try {
            StatFs statFs = new StatFs(path);
            // Integer division rounds down: 1572864 free bytes (1.5 MB) report as 1.
            return statFs.getAvailableBytes() / BYTES_PER_MB;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * True when the available megabytes cover the required megabytes.
     */
    public boolean hasEnoughSpace(long requiredMb, long availableMb) {
        return availableMb >= requiredMb;
    }
}
