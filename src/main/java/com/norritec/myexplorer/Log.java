/*
 * Writes error messages to the Android log under the fixed tag "android-crop", with or without a
 * throwable.
 */
package com.norritec.myexplorer;

/**
 * Management log
 */
public class Log {
    private static final String TAG = "android-crop";

    public static void e(String str) {
        android.util.Log.e(TAG, str);
    }

    public static void e(String str, Throwable e) {
        android.util.Log.e(TAG, str, e);
    }

}
