/*
 * Exposes the account, user_info and share_data tables through one ContentProvider, whose
 * authority is the app package name followed by ".db". Each operation maps the URI to a table
 * name, with unknown URIs falling back to account, and opens the DbHelper lazily. share_data is
 * served differently from the others: a query reads a single key from the in-memory map instead of
 * the table, and insert and delete also adjust that map.
 */
package org.n.account.core.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.n.account.core.utils.Utils;

/**
 * 账号信息Provider,支持ContentProvider的所有操作
 *
 */
public class DbProvider extends ContentProvider {

    public static final String TAG = "AccountDb";

    /**
     * Created on first use by createIfNull rather than in onCreate.
     */
    public SQLiteOpenHelper mDbHelper = null;

    public static final int ACCOUNT = 0;

    public static final int USER = 1;

    public static final int SHARE_DATA = 2;

    /**
     * Static, so its patterns are shared by all instances; they are added in onCreate.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static volatile Boolean loginState;

    /**
     * In-memory copy of share_data. It is loaded lazily, and an empty map counts as not loaded, so
     * an empty table is read again on each call. The methods that use it hold this provider's
     * lock, as binder threads may call them at once.
     */
    public HashMap<String, String> mSPHashMap = new HashMap<String, String>();

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".db";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    /**
     * Unknown codes fall back to the account path. For example, SHARE_DATA yields the content URI
     * of the package-plus-".db" authority with the path share_data.
     */
    public static Uri getUriFor(Context context, int uriCode) {
        Uri baseUri = getContentUri(context);
        Uri uri;
        switch (uriCode) {
            case ACCOUNT:
                uri = Uri.withAppendedPath(baseUri, "account");
                break;
            case USER:
                uri = Uri.withAppendedPath(baseUri, "user_info");
                break;
            case SHARE_DATA:
                uri = Uri.withAppendedPath(baseUri, "share_data");
                break;
            default:
                uri = Uri.withAppendedPath(baseUri, "account");
        }
        return uri;
    }

    public static Uri getAccountUri(Context context) {
        return getUriFor(context, ACCOUNT);
    }

    public static Uri getUserUri(Context context) {
        return getUriFor(context, USER);
    }

    public static Uri getShareDataUri(Context context) {
        return getUriFor(context, SHARE_DATA);
    }

    @Override
    public boolean onCreate() {
        String authority = getAuthority(getContext());
        sUriMatcher.addURI(authority, "account", ACCOUNT);
        sUriMatcher.addURI(authority, "user_info", USER);
        sUriMatcher.addURI(authority, "share_data", SHARE_DATA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For share_data, projection, selection and sort order are ignored, and the result is at
        // most the value for the first selection argument.
        String table = matchTable(uri);
        switch (table) {
            case "share_data":
                return querySPValue(uri, selectionArgs);
            default:
                return defaultQuery(table, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = matchTable(uri);
        try {
            createIfNull();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            int code = sUriMatcher.match(uri);
            switch (code) {
                case SHARE_DATA:
                    // The map is filled from the table before the first share-data insert, so the
                    // cache holds the earlier rows as well as the new one. Otherwise, the
                    // non-empty map left after this insert would stop ensureLoaded from reading
                    // those rows later.
                    if (this.mSPHashMap == null || this.mSPHashMap.isEmpty()) {
                        this.ensureLoaded(db, uri);
                    }
            }
            // replaceOrThrow deletes any row that clashes on a unique constraint and inserts the
            // new one; its errors become a null return through the catch.
            long rowId = db.replaceOrThrow(table, null, values);
            if (rowId < 0) {
                return null;
            }
            // Cached only once stored. String.valueOf turns a missing key into the text "null",
            // which is what gets cached.
            if (code == SHARE_DATA) {
                this.mSPHashMap.put(String.valueOf(values.get("s_k")), String.valueOf(values.get("s_v")));
            }

            // For every table, the returned URI is built on the account URI with the new row id
            // appended.
            return Uri.withAppendedPath(getAccountUri(getContext()), String.valueOf(rowId));

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = matchTable(uri);
        try {
            createIfNull();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            int count = db.delete(table, selection, selectionArgs);
            // With no selection arguments the whole cache is cleared; otherwise the first argument
            // is taken as the deleted key. Example: a delete with args {"k"} removes k from the
            // map, and ensureLoaded then refills the map from the table only if that removal left
            // it empty.
            if(TextUtils.equals(table, "share_data")) {
                if (selectionArgs == null || selectionArgs.length < 1) {
                    if(this.mSPHashMap != null) {
                        this.mSPHashMap.clear();
                    }
                } else {
                    if(this.mSPHashMap != null) {
                        this.mSPHashMap.remove(selectionArgs[0]);
                    }
                    this.ensureLoaded(db, uri);
                }
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = matchTable(uri);
        try {
            createIfNull();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            return db.update(table, values, selection, selectionArgs);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.accounts";
    }

    /**
     * Unmatched URIs resolve to account, the same default as in getUriFor.
     */
    private String matchTable(Uri uri) {
        int code = sUriMatcher.match(uri);
        switch (code) {
            case ACCOUNT:
                return "account";
            case USER:
                return "user_info";
            case SHARE_DATA:
                return "share_data";
        }
        return "account";
    }

    /**
     * Loads share_data from the table only when the map is empty. Each caller holds the provider's
     * lock. An error on a row stops loading and keeps the rows read so far.
     */
    private void ensureLoaded(SQLiteDatabase db, Uri uri) {
        if (this.mSPHashMap == null) {
            this.mSPHashMap = new HashMap<String, String>();
        }

        if (this.mSPHashMap.isEmpty()) {
            String table = matchTable(uri);
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if(cursor.moveToFirst()) {
                        do {
                            String key = cursor.getString(cursor.getColumnIndex("s_k"));
                            String value = cursor.getString(cursor.getColumnIndex("s_v"));
                            this.mSPHashMap.put(key, value);
                        } while(cursor.moveToNext());
                    }
                } catch (Exception ignore) {
                } finally {
                    Utils.closeCursor(cursor);
                }
            }
        }
    }

    private synchronized Cursor querySPValue(Uri uri, String[] keys) {
        Cursor cursor;

        try {
            this.createIfNull();
            SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
            this.ensureLoaded(db, uri);
            // Only keys[0] is looked up. A key that is not cached gives a one-row cursor holding
            // null, while no keys at all gives a null cursor.
            if (keys != null && keys.length >= 1) {
                MatrixCursor hashMapCursor = new MatrixCursor(new String[]{"s_v"});
                hashMapCursor.addRow(new Object[]{this.mSPHashMap.get(keys[0])});
                cursor = hashMapCursor;
            } else {
                return null;
            }
        } catch (Exception e) {
            cursor = null;
        }

        return cursor;
    }

    private Cursor defaultQuery(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            createIfNull();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            return null;
        }
    }

    private void createIfNull() {
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(getContext());
        }
    }
}
