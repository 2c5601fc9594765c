/*
 * Stores named binary blobs in one table of a separate SQLite file, image.db, inside a STAF folder
 * under the directory StorageUtils.getExternalStorageDirectory returns; onCreate builds the table
 * on first open.
 */
package com.peldetor.id.staf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norritec.myutils.StorageUtils;

import java.io.File;

public class AppImageBase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "image.db";

    public static final String TABLE_IMAGE = "table_image";

    private static final String CREATE_TABLE_IMAGE = "create table " + TABLE_IMAGE + "(" +
            "image_id integer primary key autoincrement" +
            ", image_name text not null" +
            ", image_data BLOB not null" +
            ");";

    public AppImageBase(Context context) {
        super(context,
                StorageUtils.getExternalStorageDirectory(context) + File.separator + "STAF" + File.separator + DATABASE_NAME, null, DATABASE_VERSION);

        // Creating the folder after super() still comes before any open, because SQLiteOpenHelper
        // opens the file only on the first getReadableDatabase or getWritableDatabase call.
        File fl = new File(StorageUtils.getExternalStorageDirectory(context), "STAF");
        if (!fl.exists()) {
            fl.mkdir();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IMAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
