package com.jalrodex.yunkuaichong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The place search history in SQLite. Entries come back in the order they were added (the
 * newest last); SearchPlaceActivity keeps the size limit and moves a repeat to the end. The
 * database is closed after each operation (nothing else would close it).
 */
public class SearchInfoDao {
    private static final String DB_NAME = "search_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_info";

    private final DbHelper helper;

    public SearchInfoDao(Context context) {
        helper = new DbHelper(context.getApplicationContext());
    }

    /**
     * Every stored entry, oldest first.
     */
    public List<SearchInfo> Query() {
        List<SearchInfo> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "lat", "lng", "name"}, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                SearchInfo info = new SearchInfo(c.getDouble(1), c.getDouble(2), c.getString(3));
                info.setId(c.getInt(0));
                list.add(info);
            }
        } finally {
            helper.close();
        }
        return list;
    }

    /**
     * Stores the entry and gives it its new id.
     */
    public void add(SearchInfo info) {
        ContentValues values = new ContentValues();
        values.put("lat", info.getLat());
        values.put("lng", info.getLng());
        values.put("name", info.getName());
        long id;
        try {
            id = helper.getWritableDatabase().insert(TABLE, null, values);
        } finally {
            helper.close();
        }
        if (id != -1) {
            info.setId((int) id);
        }
    }

    public void delete(int id) throws SQLException {
        try {
            helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            helper.close();
        }
    }

    public void clear() {
        try {
            helper.getWritableDatabase().delete(TABLE, null, null);
        } finally {
            helper.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "lat REAL, lng REAL, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
