/*
 * Picks the base path for external files: from Android 10 (API 29) the app's own external files
 * directory, before that the shared external storage root.
 */
package com.norritec.myutils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class StorageUtils {

    Context context;
    public StorageUtils(Context context){
        this.context = context;
    }

    public static String getExternalStorageDirectory(Context context){
        String path;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            path = context.getExternalFilesDir(null).getAbsolutePath();
        else
            path = Environment.getExternalStorageDirectory().getAbsolutePath();

        return path;
    }

}
