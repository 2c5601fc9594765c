/*
 * Resolves a named folder under the app's external storage base path and creates it, and
 * subfolders on request, only while external storage reports MEDIA_MOUNTED.
 */
package com.norritec.myutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDir {
    String appDir;
    File rootDir;

    public AppDir(Context context, String dirname) {
        this.appDir = dirname;
        String repositoryDir = getExternalStorageDirectory(context);
        rootDir = new File(repositoryDir+"/"+appDir);

        if (isCardReady() && !rootDir.exists())
            rootDir.mkdir();
    }

    private String getExternalStorageDirectory(Context context) {
        return StorageUtils.getExternalStorageDirectory(context);
    }

    /**
     * mkdir creates one level only, so subdir must be a single name or have existing parents; the
     * File is returned even when storage is not mounted and nothing was created.
     */
    public File dir(String subdir) {
        File dir = new File(rootDir, subdir);

        if (isCardReady() && !dir.exists())
            dir.mkdir();

        return dir;
    }

    public boolean isCardReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public File rootDir() {
        return rootDir;
    }
}
