// Stand-in for the maker's private library org.interlaken.common.
package org.interlaken.common.utils;

import java.io.File;

public class FileUtil {

    public static boolean forceDelete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
