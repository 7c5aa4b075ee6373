// Stand-in for the com.snatik:storage file helper (not served here): only the members the app calls.
package com.snatik.storage;

import android.content.Context;

import java.io.File;

public class Storage {

    private final Context mContext;

    public Storage(Context context) {
        mContext = context;
    }

    public String getInternalFilesDirectory() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    public boolean createDirectory(String path) {
        File directory = new File(path);
        if (directory.exists()) {
            return directory.isDirectory();
        }
        return directory.mkdirs();
    }

    /**
     * With override, an existing directory is deleted with its contents and made anew.
     */
    public boolean createDirectory(String path, boolean override) {
        if (override && new File(path).exists()) {
            deleteDirectory(path);
        }
        return createDirectory(path);
    }

    public boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
