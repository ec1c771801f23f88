/*
 * Defines the local account table and the schema steps that shape it. createDb builds the full
 * table, alterWebToken adds the web token column to tables that lack it, and fixDbName moves rows
 * from a database with an older name into the current one. The table keeps at most one row per
 * supa number, because a UNIQUE constraint on that column replaces the old row on conflict.
 * fixDbName reads the old database read-only, copies each account row column by column, and then
 * deletes every database file whose name starts with the old name.
 */
package org.n.account.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import org.interlaken.common.utils.FileUtil;
import org.n.account.core.constant.Constant;
import org.n.account.core.utils.Utils;

/**
 * 账号表
 *
 */

public class AccountDb {

    public static final String TABLE_NAME = "account";

    /**
     * Column name constants used both in the CREATE statement and when copying rows;
     * COL_BG_PICTURE_PATH maps to a column whose name ends in url.
     */
    public static final String COL_ID = "_id";
    public static final String COL_LOGIN_TYPE = "ac_login_type";
    public static final String COL_SUPA_NO = "ac_supa_no";
    public static final String COL_UID = "ac_uid";
    public static final String COL_NICKNAME = "ac_nickname";
    public static final String COL_PICTURE_URL = "ac_picture_url";
    public static final String COL_BG_PICTURE_PATH = "ac_bg_picture_url";

    public static final String COL_SESSION_STATUS = "ac_session_status";
    public static final String COL_SESSION_SID = "ac_sid";
    public static final String COL_IDENTITY = "ac_identity";
    public static final String COL_SERVERTIME = "ac_servertime";
    public static final String COL_RANDOM = "ac_random";
    public static final String COL_AC_STATUS = "ac_status";
    public static final String COL_SOURCE_APP = "ac_source_app";
    /**
     * Added to older tables by alterWebToken, and fixDbName does not copy this column.
     */
    public static final String COL_WEB_TOKEN = "ac_vtoken";

    public static final String COL_ACCESSTOKEN = "ac_accesstoken";

    public static void createDb(SQLiteDatabase db) {
        // Login type, supa number, account status and session status are NOT NULL, so every insert
        // must supply them. The trailing UNIQUE clause with ON CONFLICT REPLACE makes a second row
        // with the same supa number delete the first, and the new row gets a fresh _id.
        String sqlBuilder = "CREATE TABLE "
                + TABLE_NAME
                + " ( "
                + COL_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_LOGIN_TYPE
                + " INTEGER NOT NULL,"
                + COL_SUPA_NO
                + " TEXT NOT NULL,"
                + COL_UID
                + " TEXT,"
                + COL_NICKNAME
                + " TEXT,"
                + COL_PICTURE_URL
                + " TEXT,"
                + COL_BG_PICTURE_PATH
                + " TEXT,"
                + COL_SOURCE_APP
                + " TEXT,"
                + COL_AC_STATUS
                + " INTEGER NOT NULL,"
                + COL_SESSION_SID
                + " TEXT,"
                + COL_SESSION_STATUS
                + " INTEGER NOT NULL,"
                + COL_ACCESSTOKEN
                + " TEXT,"
                + COL_IDENTITY
                + " TEXT,"
                + COL_SERVERTIME
                + " INTEGER,"
                + COL_RANDOM
                + " TEXT,"
                + COL_WEB_TOKEN
                + " TEXT"
                + ","
                + "UNIQUE("
                + COL_SUPA_NO
                + ") ON CONFLICT REPLACE"
                + ");";
        db.execSQL(sqlBuilder);
    }

    public static void alterWebToken(SQLiteDatabase db) {
        // Skipped for a null or closed database. SQLite rejects adding a column that already
        // exists, so this may only run on tables that lack it; DbHelper calls it only for versions
        // below 4.
        if(db != null && db.isOpen()) {
            db.execSQL("ALTER TABLE "
                    + TABLE_NAME
                    + " ADD COLUMN "
                    + COL_WEB_TOKEN
                    + " TEXT;");
        }
    }

    /**
     * 如果存在旧名称的数据库，则将其中的账号数据迁移到当前数据库并删除旧数据库
     */
    public static void fixDbName(Context context, SQLiteDatabase newDb) {
        // Needs an open target database; otherwise it does nothing.
        if(context == null || newDb == null || !newDb.isOpen()) {
            return;
        }
        byte[] chars = {'a','p','u','s','_','a','c','c','o','u','n','t','_','d','b'};
        String beforeDb = new String(chars);
        // When the current database already uses the old name there is nothing to move, and going
        // on would delete the live database in the prefix loop below.
        if(TextUtils.equals(Constant.DB.NAME, beforeDb)) {
            return;
        }
        String otherPath = null;
        // Any failure while resolving the old path leaves otherPath null, which ends the migration
        // below.
        try {
            File dataBase = context.getDatabasePath(beforeDb);
            if(dataBase == null || !dataBase.exists()) {
                return;
            }
            otherPath = dataBase.getAbsolutePath();
        } catch (Exception ignore) {}
        if(TextUtils.isEmpty(otherPath)) {
            return;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
             // Opened read-only, because rows are only read from it before its files are deleted.
             db = SQLiteDatabase.openDatabase(otherPath, null, SQLiteDatabase.OPEN_READONLY, null);
            cursor = db.query(AccountDb.TABLE_NAME, null, null, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    // getColumnIndex returns -1 for a column the old table lacks, and the getter
                    // then throws. That aborts the rest of the migration quietly: rows already
                    // inserted stay, and the old files are kept.
                    String supa = cursor.getString(cursor.getColumnIndex(COL_SUPA_NO));
                    cv.put(COL_SUPA_NO, supa);
                    String uid = cursor.getString(cursor.getColumnIndex(COL_UID));
                    cv.put(COL_UID, uid);
                    int type = cursor.getInt(cursor.getColumnIndex(COL_LOGIN_TYPE));
                    cv.put(COL_LOGIN_TYPE, type);
                    String nickName = cursor.getString(cursor.getColumnIndex(COL_NICKNAME));
                    cv.put(COL_NICKNAME, nickName);
                    String portrait = cursor.getString(cursor.getColumnIndex(COL_PICTURE_URL));
                    cv.put(COL_PICTURE_URL, portrait);
                    String bgPicture = cursor.getString(cursor.getColumnIndex(COL_BG_PICTURE_PATH));
                    cv.put(COL_BG_PICTURE_PATH, bgPicture);
                    String accessToken = cursor.getString(cursor.getColumnIndex(COL_ACCESSTOKEN));
                    cv.put(COL_ACCESSTOKEN, accessToken);
                    int status = cursor.getInt(cursor.getColumnIndex(COL_AC_STATUS));
                    cv.put(COL_AC_STATUS, status);
                    int sessionStatus = cursor.getInt(cursor.getColumnIndex(COL_SESSION_STATUS));
                    cv.put(COL_SESSION_STATUS, sessionStatus);
                    String sessionSid = cursor.getString(cursor.getColumnIndex(COL_SESSION_SID));
                    cv.put(COL_SESSION_SID, sessionSid);
                    String identity = cursor.getString(cursor.getColumnIndex(COL_IDENTITY));
                    cv.put(COL_IDENTITY, identity);
                    long serverTime = cursor.getLong(cursor.getColumnIndex(COL_SERVERTIME));
                    cv.put(COL_SERVERTIME, serverTime);
                    String random = cursor.getString(cursor.getColumnIndex(COL_RANDOM));
                    cv.put(COL_RANDOM, random);
                    String sourceApp = cursor.getString(cursor.getColumnIndex(COL_SOURCE_APP));
                    cv.put(COL_SOURCE_APP, sourceApp);
                    // Conflict replace keeps one row per supa number, so an old row overwrites any
                    // current row with the same number; _id is not copied, so a new one is
                    // assigned.
                    newDb.insertWithOnConflict(AccountDb.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                } while (cursor.moveToNext());
            }
            // The old database is closed before its files are deleted; the finally block closes it
            // again only if it is still open.
            if(db != null && db.isOpen()) {
                db.close();
            }
            // Every name with the old prefix is deleted, which includes the database's journal and
            // other companion files in the databases directory.
            String[] dbs = context.databaseList();
            for(String dbName : dbs) {
                if(dbName.startsWith(beforeDb)) {
                    FileUtil.forceDelete(context.getDatabasePath(dbName));
                }
            }
        } catch (Exception ignore) {

        } finally {
            Utils.closeCursor(cursor);
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
