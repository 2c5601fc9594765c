/*
 * Runtime permission helpers that choose which Android permissions to check or request from the
 * device API level. Every method that takes a Context, except checkPermission, casts it to
 * Activity, so callers must pass an Activity. Below API 23 (M), isPermissionGranted,
 * isPermissionWriteExternal and isPermissionCamera return true without checking. permissions() and
 * isPermissionGranted split devices into the same three tiers: below S, S up to below TIRAMISU,
 * and TIRAMISU or newer, where storage permissions drop out and only camera and Bluetooth remain.
 */
package com.peldetor.id.staf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtils {

    /**
     * Request codes passed to requestPermissions; the Activity receives them back in its
     * permission result callback to tell the requests apart.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 101;
    private static final int PERMISSION_REQUEST_CAMERA = 102;
    private static final int PERMISSION_REQUEST_BLUETOOTH_CONNECT = 201;

    /**
     * Returned by permissions() below API 31 (S).
     */
    public static String storage_permissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    /**
     * Returned by permissions() on API 31 and 32; adds the Bluetooth connect and scan permissions.
     */
    public static String storage_permissions_31[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };

    /**
     * Returned by permissions() on API 33 (TIRAMISU) and up, with the storage entries left out.
     */
    public static String storage_permissions_33[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };

    /**
     * Each branch starts at true and ANDs in every required check, so one missing permission makes
     * the result false. Example on API 31: write storage and camera granted but BLUETOOTH_SCAN
     * denied gives true & true & true & false = false.
     */
    public static boolean isPermissionGranted(Context context)
    {
        Activity activity = (Activity) context;
        boolean granted = false;

        if (areExplicitPermissionsRequired()) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                granted = true;
                granted = granted & checkPermission(activity, Manifest.permission.CAMERA);
                granted = granted & checkPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
                granted = granted & checkPermission(activity, Manifest.permission.BLUETOOTH_SCAN);
            }else {
                granted = true;
                granted = granted & checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                granted = granted & checkPermission(activity, Manifest.permission.CAMERA);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    granted = granted & checkPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
                    granted = granted & checkPermission(activity, Manifest.permission.BLUETOOTH_SCAN);
                }
            }
        }else {
            granted = true;
        }
        return granted;
    }

    public static void openPermission(Context context)
    {
        // Requests the tier from permissions() with request code 1; the grant result arrives later
        // in the Activity's callback, not as a return value here.
        ActivityCompat.requestPermissions((Activity)context, permissions(), 1);
    }

    /**
     * True only for PERMISSION_GRANTED, so every denial result PermissionChecker can report,
     * including an app-op denial, gives false.
     */
    public static boolean checkPermission(final Context context, String permission) {
        int permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
        return (permissionCheck == PermissionChecker.PERMISSION_GRANTED);
    }

    /**
     * Acts only on API 31 and up, and only when BLUETOOTH_CONNECT is missing; it then asks for
     * connect and scan together, so a granted connect with a missing scan triggers no request.
     */
    public static void bluetoothScanGranted(Context context)
    {
        Activity activity         = (Activity) context;
        if (areExplicitPermissionsRequired() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (!checkPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[] {
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN
                        },
                        PERMISSION_REQUEST_BLUETOOTH_CONNECT
                );
            }
        }
    }

    public static void openPermissionWriteExternal(Context context)
    {
        // Requested on any API level; there is no version check here, unlike
        // isPermissionWriteExternal.
        String permissions[] = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions((Activity)context, permissions, PERMISSION_REQUEST_STORAGE);
    }

    /**
     * True below API 23 and on API 33 and up, so only API 23 to 32 actually consults
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean isPermissionWriteExternal(Context context)
    {
        Activity activity = (Activity) context;
        boolean granted = true;
        if (areExplicitPermissionsRequired()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                granted = true;
            }else{
                granted = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return granted;
    }

    public static void openPermissionCamera(Context context)
    {
        // Skips the request when CAMERA is already granted; no API-level guard is applied.
        Activity activity = (Activity) context;
        if (!checkPermission(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] {
                            Manifest.permission.CAMERA
                    },
                    PERMISSION_REQUEST_CAMERA
            );
        }
    }

    /**
     * Below API 23 returns true without checking; otherwise returns the CAMERA result of
     * checkPermission.
     */
    public static boolean isPermissionCamera(Context context)
    {
        boolean granted = false;
        Activity activity = (Activity) context;
        if (areExplicitPermissionsRequired()) {
            if (checkPermission(activity, Manifest.permission.CAMERA)) {
                granted = true;
            }
        }else {
            granted = true;
        }
        return granted;
    }

    /**
     * API 23 is the level where dangerous permissions became runtime grants; every version gate in
     * this class builds on it.
     */
    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Picks the newest tier the device meets: API 30 gets storage_permissions, API 32 gets
     * storage_permissions_31, API 34 gets storage_permissions_33. The static arrays themselves are
     * returned, so writing into the result changes them for later calls.
     */
    public static String[] permissions() {
        String permissions[] = PermissionUtils.storage_permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            permissions = PermissionUtils.storage_permissions_31;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                permissions = PermissionUtils.storage_permissions_33;
            }
        }
        return permissions;
    }

}
