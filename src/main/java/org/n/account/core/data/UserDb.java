/*
 * Defines the SQLite schema of the user_info table, one row per supa_no holding profile fields.
 * The COL_ constants are the column names the table is built with. createDb issues a single CREATE
 * TABLE IF NOT EXISTS, so calling it on an existing database changes nothing, even if the columns
 * listed here have changed.
 */
package org.n.account.core.data;

import android.database.sqlite.SQLiteDatabase;

public class UserDb {
    public static final String TABLE_NAME = "user_info";

    /**
     * Auto-increment primary key. Because of the REPLACE conflict rule, it changes whenever a row
     * with the same supa_no is inserted again.
     */
    public static final String COL_ID = "_id";
    public static final String COL_SUPA_NO = "supa_no";
    public static final String COL_USER_NAME = "user_name";
    public static final String COL_NICKNAME = "nickname";
    public static final String COL_PICTURE_URL = "picture_url";
    /**
     * The constant's name says path, but the column it creates is bg_picture_url.
     */
    public static final String COL_BG_PICTURE_PATH = "bg_picture_url";
    public static final String COL_EMAIL = "email";
    public static final String COL_MOBILE = "mobile";
    public static final String COL_SELFINFO = "self_info";
    public static final String COL_BIRTHYDATE = "birthydate";
    public static final String COL_WORKEXP = "work_exp";
    public static final String COL_BINDINFO = "bindinfo";
    public static final String COL_ADDRESS = "address";
    public static final String COL_EDUCATION = "education";
    public static final String COL_HOBBIES = "hobbies";
    public static final String COL_USER_STATES = "user_states";
    public static final String COL_GENDER = "gender";

    public static void createDb(SQLiteDatabase db) {
        // supa_no is NOT NULL and UNIQUE with REPLACE, so inserting a user whose supa_no already
        // exists deletes the old row and writes a new one. user_states and gender are INTEGER
        // columns; every other profile field is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + " ( "
                + COL_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SUPA_NO
                + " TEXT NOT NULL,"
                + COL_USER_NAME
                + " TEXT,"
                + COL_NICKNAME
                + " TEXT,"
                + COL_PICTURE_URL
                + " TEXT,"
                + COL_BG_PICTURE_PATH
                + " TEXT,"
                + COL_EMAIL
                + " TEXT,"
                + COL_MOBILE
                + " TEXT,"
                + COL_SELFINFO
                + " TEXT,"
                + COL_BIRTHYDATE
                + " TEXT,"
                + COL_WORKEXP
                + " TEXT,"
                + COL_BINDINFO
                + " TEXT,"
                + COL_ADDRESS
                + " TEXT,"
                + COL_EDUCATION
                + " TEXT,"
                + COL_HOBBIES
                + " TEXT,"
                + COL_USER_STATES
                + " INTEGER,"
                + COL_GENDER
                + " INTEGER,"
                + "UNIQUE("
                + COL_SUPA_NO
                + ") ON CONFLICT REPLACE);");
    }

}
