/*
 * Turns a Uri into a file path in three steps: the path of a file Uri, the provider's DATA column
 * when that file can be read, or else a byte copy of the content stream into the app cache
 * directory. queryString does each one-column provider lookup and closes its cursor whatever
 * happens.
 */
package com.norritec.myexplorer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a readable file path.
 */
public class FileUtils {

    /**
     * A file Uri gives its path. A content Uri gives its MediaStore data path when that file can be
     * read, otherwise a copy in the cache directory under the document's display name. Returns null
     * when the Uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme check ignores case; any scheme other than file or content gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        String path = queryString(context, uri, MediaStore.MediaColumns.DATA);
        // A DATA path that is empty, or that this app cannot read, falls through to the copy.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }

        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = "picked";
        }
        // getName keeps only the last path segment of the display name as the copy's file name; a
        // later pick with the same name overwrites the earlier copy.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A provider that returns no stream gives null before the output stream is opened.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.e("Error copying " + uri, e);
            return null;
        }
        return file.getAbsolutePath();
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            // Only the first row is read; no row, no matching column or a provider exception all
            // give null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // providers that do not know the column throw instead of returning null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
