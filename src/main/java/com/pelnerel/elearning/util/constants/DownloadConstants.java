package com.pelnerel.elearning.util.constants;

/**
 * Fixed ids used for download requests and notifications.
 */
public class DownloadConstants {
    public static final CharSequence downloadLabel = "Download";
    public static final Integer downloadRequestCode = 143924;
    public static final Integer downloadNotifyId = 8996;
    public static final Integer scheduleNotifyId = 561;
}
