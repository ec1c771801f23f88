/*
 * Keeps small typed values as strings in a key/value table reached through a content provider, and
 * reads them back with parsing and caller-supplied defaults. set turns an accepted value into text
 * with String.valueOf and inserts it at DbProvider's share-data URI. apply runs that same insert
 * on a background task. Every typed getter goes through getString and parses its text. The table
 * makes the key UNIQUE with ON CONFLICT REPLACE, so writing a key again replaces its earlier row
 * and each key holds at most one value.
 */
package org.n.account.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Task;

import java.util.concurrent.Callable;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.utils.Utils;

@NotProguard
public class ShareDataHelper {

    public static final String KEY_IS_ACTIVE = "key_is_active";
    public static final String KEY_USER_ALLOW = "key_usr_aow";
    /**
     * Key that setSupaNo and getSupaNo use. The capital K is part of the stored key, so readers
     * must spell it exactly the same way.
     */
    public static final String KEY_SUPA_NO = "Key_supa_no";

    @NotProguard
    public interface DataKey {

        String CREDIT_BASE_CODE = "c_b_c";
        String SLOT_BASE_CODE = "s_b_c";

    }

    /**
     * Table and column names that set and getString use for their ContentValues and selection, so
     * renaming a column here changes both the schema and those queries.
     */
    public static class DB {
        public static final String TABLE_NAME = "share_data";

        public static final String COL_ID = "s_id";
        public static final String COL_KEY = "s_k";
        public static final String COL_VALUE = "s_v";

        public static void createDb(SQLiteDatabase db) {
            // IF NOT EXISTS makes repeated calls harmless. Under ON CONFLICT REPLACE, SQLite
            // deletes the old row and inserts a new one when a key is rewritten, so that key's
            // s_id changes on each rewrite.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + " ( "
                    + COL_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COL_KEY
                    + " TEXT NOT NULL,"
                    + COL_VALUE
                    + " TEXT"
                    + ",UNIQUE("
                    + COL_KEY
                    + ") ON CONFLICT REPLACE);");
        }
    }

    /**
     * set share data
     *
     * @param context - current context
     * @param key
     * @param value
     * @return true while success, otherwise false
     */
    public static <T> boolean set(Context context, String key, T value) {
        ContentValues cv = new ContentValues(2);
        cv.put(DB.COL_KEY, key);
        // Dispatches on the boxed type's simple name. Only these six types are stored. Any other
        // type, for example Short or Character, falls through to the final return false and
        // nothing is written. For example, set(ctx, "k", true) stores the text "true".
        switch (value.getClass().getSimpleName()) {
            case "Integer":
            case "Float":
            case "Long":
            case "Double":
            case "Boolean":
            case "String":
                try {
                    cv.put(DB.COL_VALUE, String.valueOf(value));
                    Uri uri = context.getContentResolver().insert(DbProvider.getShareDataUri(context), cv);
                    // Success means only that the provider returned a row URI. Any exception from
                    // the resolver is caught and reported as false.
                    return uri != null;
                } catch (Exception e) {
                    return false;
                }
            default:

        }
        return false;
    }

    public static <T> void apply(Context context, String key, T value) {
        // set's boolean is dropped, so callers of apply can never learn whether the write failed.
        // The Callable simply returns null.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShareDataHelper.set(context, key, value);
                return null;
            }
        });
    }

    /**
     * get share data
     *
     * @param context    - current context
     * @param key
     * @return string value
     */
    public static String getString(Context context, String key) {
        String value = null;
        // Matches the exact key as a bound argument. Because the key is unique, at most one row
        // can match.
        Cursor cursor = context.getContentResolver().query(DbProvider.getShareDataUri(context), null,
                DB.COL_KEY + "=?", new String[]{key}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The result stays null when no row matches, when the resolver returns no
                    // cursor, or when reading throws. The cursor is closed in finally on every
                    // path.
                    value = cursor.getString(cursor.getColumnIndex(DB.COL_VALUE));
                }
            } catch (Exception e) {
            } finally {
                Utils.closeCursor(cursor);
            }
        }
        return value;
    }

    public static int getInt(Context context, String key, int def) {
        String v = getString(context, key);
        try {
            // A missing key gives Integer.valueOf(null), which throws NumberFormatException and
            // yields def. Text such as "3.5" or "3000000000" also yields def.
            return Integer.valueOf(v);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        String v = getString(context, key);
        // Only null or empty text yields def. Any other text that is not "true", ignoring case,
        // yields false rather than def, so a stored "1" reads as false.
        if (TextUtils.isEmpty(v)) {
            return def;
        } else {
            return Boolean.valueOf(v);
        }
    }

    public static long getLong(Context context, String key, long def) {
        String v = getString(context, key);
        try {
            // A value written by set as an Integer, such as "7", parses here as 7L. A float string
            // such as "2.0" fails and yields def.
            return Long.valueOf(v);
        } catch (Exception e) {
            return def;
        }
    }

    public static float getFloat(Context context, String key, float def) {
        String v = getString(context, key);
        // Float.valueOf also accepts integer text, so "5" reads as 5.0f. Unparseable or missing
        // text yields def.
        try {
            return Float.valueOf(v);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same contract as getFloat, but parsing to double.
     */
    public static double getDounble(Context context, String key, double def) {
        String v = getString(context, key);
        try {
            return Double.valueOf(v);
        } catch (Exception e) {
            return def;
        }
    }

    @NotProguard
    public static String getSupaNo(Context context) {
        return getString(context, KEY_SUPA_NO);
    }

    /**
     * The boolean from set is discarded.
     */
    public static void setSupaNo(Context context, String supa_no) {
        set(context, KEY_SUPA_NO, supa_no);
    }
}
