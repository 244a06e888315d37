/*
 * Turns a stored chapter link into a local File, wraps it in a content uri from the FileProvider
 * under AUTHORITY, and builds a typed ACTION_VIEW intent that openDocument starts. getMimeType
 * tries the platform extension table first, then a few document types, then a wildcard. formatSize
 * renders byte counts for display.
 */
package com.pelnerel.elearning.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Hands a downloaded chapter file to another installed app through the app's FileProvider, and
 * resolves stored links to local files.
 */
public class DocumentOpener {
    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.pelnerel.elearning.provider";

    /**
     * Starts the viewer. Throws ActivityNotFoundException when no installed app handles the
     * file; callers tell the user.
     */
    public static void openDocument(Activity activity, Intent viewIntent) {
        activity.startActivity(viewIntent);
    }

    /**
     * ACTION_VIEW for the file behind uri (a stored path or a file:// uri), shared read-only
     * through the FileProvider, typed by its extension.
     */
    public static Intent buildViewIntent(Context context, Uri uri) {
        File file = getLocalFile(context, uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider shares.
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), getMimeType(file.getName()));
        // The read grant lets the receiving app open the content uri without any storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The file a stored link (an absolute path or a file:// uri) points at.
     */
    public static File getLocalFile(Context context, String link) {
        if (link == null || link.isEmpty()) {
            throw new IllegalArgumentException("No file stored for this chapter");
        }
        return new File(link.startsWith("file:") ? Uri.parse(link).getPath() : link);
    }

    /**
     * Human-readable size, e.g. 512 -> "512 B", 1536 -> "1.5 KB", 3145728 -> "3.0 MB".
     */
    public static String formatSize(long bytes) {
        // Below 1024 the count stays an integer with no decimal.
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Tracing 1536: 1536 >= 1024, so value becomes 1.5 and unit 0 (KB); 1.5 < 1024 stops the
        // loop. The unit cap stops at TB, so larger sizes print as more than 1024 TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale picks the decimal separator, so 1.5 KB may print as 1,5 KB.
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    // MIME type from the extension; the chapter formats the platform table may lack are named here
    static String getMimeType(String name) {
        String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null) return type;
        switch (ext) {
            case "pdf":
                return "application/pdf";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default:
                return "*/*";
        }
    }
}
