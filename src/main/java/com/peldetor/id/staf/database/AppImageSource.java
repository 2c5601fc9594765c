/*
 * Stores bitmaps as PNG bytes in the table_image table, keyed by a name reduced to ASCII letters
 * and digits. The database handle comes from AppImageBase, and open() must run before any other
 * call because every query uses the handle it sets; close() releases it. imageSave calls
 * imageExistsByName to choose between update and insert, so each name keeps one row. imageGet
 * decodes the stored bytes, and imageSaveToFile reuses it to write an image out.
 */
package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppImageSource {

    private SQLiteDatabase mSQLiteDatabase;
    private AppImageBase appImageBase;
    Context mContext;

    public AppImageSource(Context context) {
        appImageBase = new AppImageBase(context);
        mContext = context;
    }

    public void open() throws SQLException {
        mSQLiteDatabase = appImageBase.getWritableDatabase();
    }

    public void close() {
        appImageBase.close();
    }

    public boolean imageExistsByName(String name) {
        // Every method strips the name the same way, so "my-photo.png" and "myphotopng" refer to
        // the same row.
        String clearName = name.replaceAll("[^a-zA-Z0-9]", "");
        String sqlLookup = "SELECT * FROM table_image " +
                "WHERE image_name='" + clearName + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sqlLookup, null);
        // Only the row count matters, and LIMIT 1 keeps it at 0 or 1.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void imageSave(String imageName, Bitmap bitmap) {
        String clearName = imageName.replaceAll("[^a-zA-Z0-9]", "");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the stored bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        // Updating a matching row instead of inserting a new one keeps one row per name.
        if (imageExistsByName(clearName)) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("image_data", imageInByte);
            String selection = "image_name='" + clearName + "'";
            mSQLiteDatabase.update("table_image", updateValues, selection, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("image_name", clearName);
            values.put("image_data", imageInByte);
            mSQLiteDatabase.insert("table_image", null, values);
        }
    }

    public Bitmap imageGet(String name) {
        String clearName = name.replaceAll("[^a-zA-Z0-9]", "");
        Bitmap bitmap = null;
        String sqlGet = "SELECT * FROM table_image WHERE image_name='" + clearName + "' LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sqlGet, null);
        // With no matching row the method returns null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            byte[] image = cursor.getBlob(cursor.getColumnIndex("image_data"));
            // decodeByteArray also yields null when the stored bytes do not decode as an image.
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        cursor.close();
        return bitmap;
    }

    public void imageDelete(String name) {
        String clearName = name.replaceAll("[^a-zA-Z0-9]", "");
        String where = "image_name='"+clearName+"'";
        mSQLiteDatabase.delete("table_image", where, null);
    }

    public Bitmap imageSaveToFile(String name, File file) {
        String fileName = name.replaceAll("[^a-zA-Z0-9]", "");
        // imageGet strips the name again, which leaves an already stripped name unchanged, and the
        // bitmap is then written to the file as PNG.
        Bitmap bitmap = imageGet(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when writing fails, and errors are only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public void imageSetEmpty() {
        try {
            // A null where clause deletes every row in the table.
            mSQLiteDatabase.delete("table_image", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
