/*
 * Maps each content URI to a table of one SQLite database and runs queries and changes on it.
 * TABLES is the single schema source: DatabaseHelper builds every table from it, and the static
 * block turns its index i into the match codes 2*i and 2*i+1. Every CRUD method recovers the table
 * as TABLES[code / 2] and uses code % 2 to decide whether where and whereArgs add an _id filter.
 * Writes that change at least one row notify the URI they were made on, and query cursors watch
 * that URI.
 */
package com.teldatix.guardiancloud.healthdb;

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
 * The content provider behind HealthSettings: one SQLite database with a table per path segment.
 * content://com.teldatix.guardiancloud.healthdb.settings/&lt;table&gt; addresses the table and
 * .../&lt;table&gt;/# one row by _id. Selections, arguments and sort orders are passed to SQLite as
 * given (HealthControl puts "LIMIT 1" in a sort order), and every change notifies the URI it was
 * made on, so observers of a table registered with descendants see row changes too.
 */
public class HealthProvider extends ContentProvider {

    /**
     * A URI whose authority differs from this one matches nothing, and match then throws.
     */
    public static final String AUTHORITY = "com.teldatix.guardiancloud.healthdb.settings";

    private static final String DATABASE_NAME = "health.db";
    /**
     * Changing this number runs onUpgrade, which drops every table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 1;

    /** Columns shared by the measurement tables, at the end of each. */
    private static final String DATA_TAIL =
            "datetime INTEGER, savetime INTEGER, did INTEGER, discrible TEXT";

    /** Table names (the URI path segments) and their columns besides _id; see HealthSettings. */
    private static final String[][] TABLES = {
            {"stepcount", "stepcount INTEGER, hourstep INTEGER, daystep INTEGER, distance INTEGER, "
                    + "calories INTEGER, " + DATA_TAIL},
            {"heartbeat", "id INTEGER, hrvalue INTEGER, hrtype INTEGER, warning INTEGER, remark TEXT, "
                    + "avrhour INTEGER, avrday INTEGER, avrmonth INTEGER, " + DATA_TAIL},
            {"thermometer", "id INTEGER, tempvalue REAL, temptype INTEGER, warning INTEGER, remark TEXT, "
                    + "avrhour REAL, avrday REAL, avrmonth REAL, " + DATA_TAIL},
            {"blood_glucose", "id INTEGER, glu REAL, gluvalue REAL, glutype INTEGER, warning INTEGER, "
                    + "remark TEXT, type INTEGER, " + DATA_TAIL},
            {"oxygen", "id INTEGER, spo2 INTEGER, pi REAL, pulse INTEGER, " + DATA_TAIL},
            {"body_wth", "id INTEGER, weight REAL, fat REAL, water REAL, muscle REAL, bone REAL, bmr REAL, "
                    + "entralis REAL, age INTEGER, " + DATA_TAIL},
            // start and end are seconds, duration milliseconds (see DataSl)
            {"sleep", "id INTEGER, deep INTEGER, quiet INTEGER, type INTEGER, start INTEGER, \"end\" INTEGER, "
                    + "duration INTEGER, sleepData TEXT, minhr INTEGER, maxhr INTEGER, avehr INTEGER, "
                    + DATA_TAIL},
            {"bloodp", "id INTEGER, subuser TEXT, sbp INTEGER, dbp INTEGER, dp INTEGER, hr INTEGER, "
                    + "map INTEGER, blood_type INTEGER, warning INTEGER, remark TEXT, " + DATA_TAIL},
            {"locations", "id INTEGER, type INTEGER, coordtype INTEGER, direct REAL, speed REAL, "
                    + "satellites INTEGER, warning INTEGER, multilbs TEXT, location TEXT, latitude REAL, "
                    + "longitude REAL, " + DATA_TAIL},
            {"settings", "did INTEGER, daily_alarm INTEGER, weekly_alarm INTEGER, hr_start TEXT, "
                    + "hr_end TEXT, hr_span INTEGER, hr_up INTEGER, hr_low INTEGER, hr_alarm INTEGER, "
                    + "sbp_up INTEGER, sbp_low INTEGER, dbp_up INTEGER, dbp_low INTEGER, bp_alarm INTEGER, "
                    + "bg_up REAL, bg_low REAL, bg_alarm INTEGER, te_up REAL, te_low REAL, te_alarm INTEGER, "
                    + "pe_start TEXT, pe_end TEXT, pe_span INTEGER, pe_goal INTEGER, locate_start TEXT, "
                    + "locate_end TEXT, locate_span INTEGER, locate_mode INTEGER, sleep_start TEXT, "
                    + "sleep_end TEXT, sleep_enable INTEGER, sos1 TEXT, sos2 TEXT, sos3 TEXT, sos_sms TEXT, "
                    + "sdnum1 TEXT, sdnum2 TEXT, sdnum3 TEXT, sdnum4 TEXT, sed_start TEXT, sed_end TEXT, "
                    + "sed_enable INTEGER, discrible TEXT, headimg1 TEXT, headimg2 TEXT, headimg3 TEXT, "
                    + "headimg4 TEXT, nickname1 TEXT, nickname2 TEXT, nickname3 TEXT, nickname4 TEXT"},
            {"daily", "did INTEGER, day TEXT, datetime INTEGER, hraverage INTEGER, hrinfo TEXT, "
                    + "hrcontet TEXT, stepcount INTEGER, scinfo TEXT, sccontet TEXT, temperture REAL, "
                    + "teinfo TEXT, tecontet TEXT, bloodsugar REAL, bginfo TEXT, bgcontet TEXT, sdp INTEGER, "
                    + "dbp INTEGER, bloodinfo TEXT, bloodcontet TEXT, sleep TEXT, sleepinfo TEXT, "
                    + "sleepcontet TEXT, location TEXT, locationinfo TEXT, locationcontet TEXT, status TEXT, "
                    + "discrible TEXT"},
            // deviceId: HealthControl's weekly queries select on it, though HealthSettings.Weekly lacks it
            {"weekly", "did INTEGER, deviceId TEXT, datetime INTEGER, uri TEXT, discrible TEXT"},
            {"userinfo", "username TEXT, did INTEGER, uid INTEGER, type INTEGER, name TEXT, sex INTEGER, "
                    + "head TEXT, realname TEXT, idnumber TEXT, birthdate TEXT, discrible TEXT"},
            {"members", "admin INTEGER, communityId INTEGER, name TEXT, phone TEXT, did INTEGER, age INTEGER, "
                    + "height INTEGER, step INTEGER, weight INTEGER, sex INTEGER, head TEXT, deviceId TEXT, "
                    + "idnumber TEXT, fullname TEXT, birthdate TEXT, bloodgroup TEXT, profession TEXT, "
                    + "address TEXT, lat REAL, lng REAL, one TEXT, two TEXT, devType INTEGER, discrible TEXT"},
            {"todolist", "did INTEGER, hour INTEGER, minutes INTEGER, daysofweek INTEGER, date INTEGER, "
                    + "enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, amr_path TEXT, "
                    + "server_id INTEGER"},
            {"chatmsg", "msgUid TEXT, serverId INTEGER, userUid TEXT, userType TEXT, did INTEGER, "
                    + "sendDate INTEGER, saveDate INTEGER, msgType INTEGER, msgContent TEXT, audiolen INTEGER, "
                    + "msgUrl TEXT, sendState INTEGER, readState INTEGER, listenState INTEGER, discrible TEXT"},
            {"chat_leave_msg", "msgUid TEXT, serverId INTEGER, userUid TEXT, userType TEXT, did INTEGER, "
                    + "sendDate INTEGER, saveDate INTEGER, msgType INTEGER, msgContent TEXT, audiolen INTEGER, "
                    + "msgUrl TEXT, sendState INTEGER, readState INTEGER, listenState INTEGER, discrible TEXT, "
                    + "type INTEGER"},
            {"push_msg", "did INTEGER, seqnum INTEGER, subcmd INTEGER, upCmd INTEGER, comeCmd INTEGER, "
                    + "upBody TEXT, comeBody TEXT, title TEXT, body TEXT, upTime INTEGER, comeTime INTEGER, "
                    + "status INTEGER, discrible TEXT"},
    };

    /** Match code 2*i is TABLES[i] as a whole, 2*i+1 one of its rows. */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Example: stepcount is index 0, so .../stepcount gives 0 and .../stepcount/5 gives 1;
        // chatmsg is index 15, so its codes are 30 and 31. The "#" only matches a numeric segment.
        for (int i = 0; i < TABLES.length; i++) {
            sMatcher.addURI(AUTHORITY, TABLES[i][0], 2 * i);
            sMatcher.addURI(AUTHORITY, TABLES[i][0] + "/#", 2 * i + 1);
        }
    }

    /**
     * Set in onCreate; the database file itself is opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table gets an _id INTEGER PRIMARY KEY AUTOINCREMENT column ahead of its own
            // columns. The sleep column "end" is quoted because END is an SQL keyword.
            for (String[] table : TABLES) {
                db.execSQL("CREATE TABLE " + table[0]
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + table[1] + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Whatever the old and new versions are, every table is dropped and rebuilt empty.
            for (String[] table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            }
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; no database work happens yet.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = sMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for unknown URIs, so any negative code is rejected
        // before it can index TABLES.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** The row's _id ANDed with the caller's selection for a .../table/# URI. */
    private static String where(Uri uri, int code, String selection) {
        // An even code addresses the whole table, so the caller's selection is used as is; a null
        // selection reaches every row.
        if (code % 2 == 0) {
            return selection;
        }
        // For example, "did=3" becomes "(did=3) AND (_id=?)", and a null or empty selection
        // becomes just "_id=?".
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    /** The caller's selection arguments, then the row's _id for a .../table/# URI. */
    private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        // The _id goes last to line up with where's placeholder order: .../chatmsg/12 with
        // arguments ["3"] gives ["3", "12"].
        return DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {String.valueOf(ContentUris.parseId(uri))});
    }

    private void notifyChange(Uri uri) {
        // A null observer means every observer registered for this URI, or for an ancestor with
        // descendants, is told.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int code = match(uri);
        // There is no grouping or having; sortOrder goes to SQLite verbatim, so a trailing clause
        // such as "LIMIT 1" inside it still applies.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLES[code / 2][0], projection,
                where(uri, code, selection), whereArgs(uri, code, selectionArgs), null, null, sortOrder);
        // The cursor watches uri, so a later notifyChange on it marks the cursor's content as
        // changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // For example, .../chatmsg gives
        // "vnd.android.cursor.dir/vnd.com.teldatix.guardiancloud.healthdb.settings.chatmsg", and
        // .../chatmsg/7 gives the same name with "item" in place of "dir".
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "vnd." + AUTHORITY + "." + TABLES[code / 2][0];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLES[code / 2][0], null, values);
        // SQLiteDatabase.insert returns -1 when the row can't be added; the caller then gets null
        // and no observer is told.
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        // An insert on .../chatmsg that gets row 42 returns .../chatmsg/42.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The row form of the URI only chooses the table here; the _id segment is not used.
        String table = TABLES[match(uri) / 2][0];
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        // All rows go in one transaction, which commits once for the batch instead of once per
        // row. A row whose insert returns -1 is skipped and not counted, while the others still
        // commit.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insert(table, null, row) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notice covers the whole batch, and none is sent if no row went in.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mOpenHelper.getWritableDatabase().update(TABLES[code / 2][0], values,
                where(uri, code, selection), whereArgs(uri, code, selectionArgs));
        // A zero count means nothing matched, so observers are not woken.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mOpenHelper.getWritableDatabase().delete(TABLES[code / 2][0],
                where(uri, code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            // Rows are removed from the table named by the URI; with a row URI only that _id can
            // match, still narrowed by the caller's selection.
            notifyChange(uri);
        }
        return count;
    }
}
