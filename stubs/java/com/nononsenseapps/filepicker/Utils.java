/*
 * Stand-in for the NoNonsense file picker's Utils (see FilePickerActivity): reads the picked Uris from a picker
 * result and maps a file:// Uri to its File.
 */
package com.nononsenseapps.filepicker;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static List<Uri> getSelectedFilesFromResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        // Only the data Uri is read, not the ClipData in which the library returns a multiple
        // selection.
        if (data != null && data.getData() != null) {
            result.add(data.getData());
        }
        return result;
    }

    public static File getFileForUri(Uri uri) {
        return new File(uri.getPath());
    }
}
