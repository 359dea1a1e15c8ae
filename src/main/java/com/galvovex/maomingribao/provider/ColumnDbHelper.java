package com.galvovex.maomingribao.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.maomingribao.bean.ColumnCache;

/**
 * The column versions, one row per site and column. Call open before saving and close after.
 */
public class ColumnDbHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "column.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE = "column_cache";

    private SQLiteDatabase db;

    public ColumnDbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE + " (siteId INTEGER NOT NULL, columnId INTEGER NOT NULL, "
                + "version INTEGER NOT NULL, PRIMARY KEY (siteId, columnId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void open()
    {
        db = getWritableDatabase();
    }

    /**
     * Stores version for the cache's site and column, replacing the one saved before.
     */
    public void saveColumnCache(ColumnCache cache, long version)
    {
        ContentValues values = new ContentValues();
        values.put("siteId", cache.getSiteId());
        values.put("columnId", cache.getColumnId());
        values.put("version", version);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
