package com.pv.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for common file-related functions such as deleting a file or directory recursively or obtaining a
 * temporary directory to store a file in.
 */
public class FileUtils {

    private static final Object LOCK = new Object();
    /**
     * Directories handed out by name for the life of the process, with "" holding the cache
     * directory. Guarded by LOCK.
     */
    private static Map sTempDirectories = new HashMap();

    /**
     * Delete a file, recursively clearing a directory and its contents.
     * 
     * @param file
     *            The File to delete.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete does not remove a non-empty
                // directory.
                for (File child : file.listFiles()) {
                    deleteFile(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Get the path to a temporary directory in which to store temporary files for the application. A named
     * subdirectory is cleared the first time it is requested.
     * 
     * @param context
     *            Context from which to obtain the temporary directory.
     * @param name
     *            Name of the directory to obtain, or null or empty for the top-level temporary directory.
     * @return Path to a temporary directory.
     */
    public static File getTempDirectory(Context context, String name) {
        if (name == null) {
            name = "";
        }
        // Leading and trailing separators are stripped, so "/logs/" and "logs" share one entry.
        while (name.startsWith(File.separator)) {
            name = name.substring(1);
        }
        while (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - 1);
        }
        synchronized (LOCK) {
            File dir = (File) sTempDirectories.get(name);
            // A name is wiped and recreated only on its first request in the process. Later calls
            // return the cached directory untouched.
            if (dir == null) {
                dir = (File) sTempDirectories.get("");
                if (dir == null) {
                    // Only the first call's context is used, and the top-level directory itself is
                    // never cleared.
                    dir = context.getCacheDir();
                    sTempDirectories.put("", dir);
                }
                if (!TextUtils.isEmpty(name)) {
                    // Nested names such as "a/b" work because mkdirs creates the parents.
                    dir = new File(dir + File.separator + name);

                    // Delete existing directory if any to start with a clean
                    // environment
                    deleteFile(dir);

                    // Make the new subdirectory
                    dir.mkdirs();

                    // Save to cache
                    sTempDirectories.put(name, dir);
                }
            }
            return dir;
        }
    }
}
