/*
 * Opens the account database under Constant.DB.NAME at version 4, creating the account, user and
 * share-data tables on first use and upgrading older files one step at a time.
 */
package org.n.account.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;

/**
 * 创建数据表
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 4;

    public Context context;

    public DbHelper(Context context) {
        super(context, Constant.DB.NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three tables are created in one transaction, and the migration of data under the old
        // database name runs only after it ends, into the new tables.
        db.beginTransaction();
        AccountDb.createDb(db);
        UserDb.createDb(db);
        ShareDataHelper.DB.createDb(db);
        db.setTransactionSuccessful();
        db.endTransaction();
        AccountDb.fixDbName(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: a version 2 database gets the share-data table and then the web token
        // column, while a version 3 database gets only the column.
        if(oldVersion < 3) {
            ShareDataHelper.DB.createDb(db);
        }
        if(oldVersion < 4) {
            AccountDb.alterWebToken(db);
            NjordAccountManager.checkOrLoadWebToken(context.getApplicationContext(), null);
        }
    }
}
