/*
 * Stores the alarms in table "alarms" of alarms.db and serves the collection uri and numeric
 * single-row uris through a UriMatcher. Query, update and delete all narrow to the row id through
 * where and whereArgs, while insert accepts only the collection uri. Each insert, update and
 * delete notifies Alarms.CONTENT_URI, and each query cursor is registered on that uri, so an open
 * cursor hears about a change to any row. mHelper is only built in onCreate, which the platform
 * runs before the other calls.
 */
package com.teldatix.guardiancloud.watch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the alarm clock's alarms (Alarms.CONTENT_URI, and /alarm/# for one alarm) in a small
 * database of its own, and tells observers of every change so AlarmClock's list follows it.
 */
public class AlarmProvider extends ContentProvider {
    static final String AUTHORITY = "com.teldatix.guardiancloud.watch.alarms";
    private static final String TABLE = "alarms";
    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so "alarm/abc" gives NO_MATCH and where throws.
        MATCHER.addURI(AUTHORITY, "alarm", ALARMS);
        MATCHER.addURI(AUTHORITY, "alarm/#", ALARM_ID);
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names must equal the Alarms constants, since Alarm reads them with
            // getColumnIndexOrThrow; AUTOINCREMENT keeps ids of deleted alarms from being reused.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, "
                    + "minutes INTEGER, daysofweek INTEGER, enabled INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; the first getReadableDatabase or
        // getWritableDatabase call opens it and runs DatabaseHelper.onCreate.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** The selection narrowed to the uri's row, if it names one. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case ALARMS:
                return selection;
            case ALARM_ID:
                // Conditions are joined with AND, each in parentheses: selection "enabled=1" on
                // /alarm/3 becomes "(enabled=1) AND (_id=?)"; a null selection leaves just
                // "_id=?".
                return DatabaseUtils.concatenateWhere(selection, "_id=?");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The selection arguments, then the uri's row id if it names one. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        // The id goes last so it fills the "_id=?" that where adds last; the two must stay in the
        // same order.
        if (MATCHER.match(uri) != ALARM_ID) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Even a single-row cursor watches the collection uri, matching the uri every change
        // notifies.
        c.setNotificationUri(getContext().getContentResolver(), Alarms.CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Any uri that is not a single row, unknown ones included, gets the directory type instead
        // of an error.
        return MATCHER.match(uri) == ALARM_ID ? "vnd.android.cursor.item/alarm" : "vnd.android.cursor.dir/alarm";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // Notifies only after the write, so observers that re-query see the new row; update and
        // delete notify even when no row changed.
        getContext().getContentResolver().notifyChange(Alarms.CONTENT_URI, null);
        return ContentUris.withAppendedId(Alarms.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Alarms.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Alarms.CONTENT_URI, null);
        return count;
    }
}
