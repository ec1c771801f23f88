/*
 * Holds one signed-in account and writes it to, and updates it in, the account table behind
 * DbProvider's account URI. persist first disables the currently enabled account, inserts this
 * one, records login state and the supa_no in ShareDataHelper, and sets mLocalId from the returned
 * row URI. The status, session and update methods then address that row through "_id=" + mLocalId,
 * which is why most of them return false while mLocalId is still negative. Each write supplies the
 * same ac_ column names that persist uses.
 */
package org.n.account.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.DbProvider;
import org.n.account.core.data.ShareDataHelper;
import org.n.account.core.utils.Utils;

public class Account {
    public static final boolean DEBUG = false;
    public static final String TAG = "Account";

    /**
     * Row id in the account table. It stays -1 until persist succeeds, and every method that
     * checks it refuses to write while it is negative.
     */
    public long mLocalId = -1;

    @NotProguard
    public String mSupaNo = null;
    @NotProguard
    public String mUid = null;
    @NotProguard
    public int mLoginType = -1;
    @NotProguard
    public String mNickName = null;
    @NotProguard
    public String mPictureUrl = null;
    @NotProguard
    public String mAccessToken = null;
    @NotProguard
    public int mAccountStatus = 0;
    @NotProguard
    public int mSessionStatus = 2;
    @NotProguard
    public String mSid = null;
    @NotProguard
    public String mIdentity = null;
    @NotProguard
    public long mServerTime = -1;
    @NotProguard
    public String mRandom = null;
    @NotProguard
    public String mBgPicture = null;
    @NotProguard
    public String mSourceApp = null;
    @NotProguard
    public String mWebToken;

    /**
     * save the user/account to users db and init other info
     *
     * @param context
     * @return true while success otherwise false
     */
    @NotProguard
    public boolean persist(final Context context, final boolean isActive) {
        Account account = NjordAccountManager.getCurrentAccount(context);
        // Runs before the insert, so a previous current account that is enabled is disabled
        // first.
        if (account != null) {
            if (account.mAccountStatus == Constant.AccountStatus.ENABLED) {
                account.setAccountStatus(context, Constant.AccountStatus.DISABLED, account.mAccountStatus);
            }
        }

        ContentValues values = new ContentValues();
        values.put("ac_supa_no", mSupaNo);
        values.put("ac_uid", mUid);
        values.put("ac_login_type", mLoginType);
        values.put("ac_nickname", mNickName);
        values.put("ac_picture_url", mPictureUrl);
        values.put("ac_bg_picture_url", mBgPicture);
        values.put("ac_accesstoken", mAccessToken);
        values.put("ac_status", mAccountStatus);
        values.put("ac_session_status", mSessionStatus);
        values.put("ac_sid", mSid);
        values.put("ac_identity", mIdentity);
        values.put("ac_servertime", mServerTime);
        values.put("ac_random", mRandom);
        // An empty source app falls back to this application's package name.
        values.put("ac_source_app", TextUtils.isEmpty(mSourceApp) ? context.getPackageName() : mSourceApp);
        values.put("ac_vtoken", mWebToken);
        Uri accountUri = null;
        try {
            // Any exception from the insert is swallowed, which leaves accountUri null so persist
            // returns false.
            accountUri = context.getContentResolver().insert(
                    DbProvider.getAccountUri(context), values);
        } catch (Exception e) {
        }

        if (accountUri != null) {

            // The static login flag and the stored supa_no are updated only after a successful
            // insert.
            DbProvider.loginState = true;
            ShareDataHelper.setSupaNo(context, mSupaNo);

            // The second path segment of the returned URI is parsed as the row id; segments ["x",
            // "12"] give mLocalId 12. With fewer than two segments, persist returns false even
            // though the row was inserted and the login state above is already set.
            final List<String> pathSegs = accountUri.getPathSegments();
            if (pathSegs != null && pathSegs.size() >= 2) {
                mLocalId = Long.parseLong(pathSegs.get(1));
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @param newState
     * @param oldState if this value is less than zero, it means that the function does not
     *                 care about the old Status
     * @return
     */
    public boolean setAccountStatus(Context context, int newState, int oldState) {
        // Only ENABLED and DISABLED are written; every other newState is ignored. The method
        // returns false in every case, so the result carries no meaning.
        if (mLocalId < 0) {
            return false;
        }

        if (newState == Constant.AccountStatus.ENABLED
                || newState == Constant.AccountStatus.DISABLED) {
            ContentValues values = new ContentValues();
            values.put("ac_status", newState);
            // A non-negative oldState adds "ac_status=oldState" to the WHERE clause, so the row
            // changes only if it still holds that status. A negative oldState updates it
            // unconditionally.
            if (oldState >= 0) {
                context.getContentResolver().update(DbProvider.getAccountUri(context),
                        values, "_id=" + mLocalId + " and "
                                + "ac_status=" + oldState, null);
            } else {
                context.getContentResolver().update(DbProvider.getAccountUri(context),
                        values, "_id=" + mLocalId, null);
            }
        }
        return false;
    }

    public static List<Account> getAccountLogout(Context context) {
        List<Account> list = null;
        // Selects every row whose ac_status is not 4, using NjordAccountManager.readFromCursor for
        // each row.
        Cursor cursor = context.getContentResolver().query(DbProvider.getAccountUri(context),
                null, "ac_status<>4", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The list is created only once a first row exists, so the caller receives
                    // null rather than an empty list when nothing matches or the query fails. If
                    // reading throws partway through, the rows read so far are returned.
                    list = new ArrayList<>();
                    do {
                        list.add(NjordAccountManager.readFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                Utils.closeCursor(cursor);
            }
        }
        return list;
    }

    public boolean enableSession(Context context, final String serverTime, final String sid) {
        if (mLocalId < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("ac_sid", sid);
        // Stores the new sid and server time and marks the session enabled. The method returns
        // true even when no row matched, because the update count is ignored.
        values.put("ac_session_status", Constant.SessionStatus.ENABLED);
        values.put("ac_servertime", serverTime);
        context.getContentResolver().update(DbProvider.getAccountUri(context),
                values, "_id=" + mLocalId, null);
        return true;
    }

    public boolean disableSession(Context context) {
        if (mLocalId < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Only the session status column changes; the sid and server time stay in the row.
        values.put("ac_session_status", Constant.SessionStatus.DISABLED);
        context.getContentResolver().update(DbProvider.getAccountUri(context),
                values, "_id=" + mLocalId, null);
        return true;
    }

    @NotProguard
    public boolean updateAccountByUser(Context context, final User user) {
        if (null == user) {
            return false;
        }

        ContentValues values = new ContentValues();
        // Only the nickname and picture that differ from this object's values are written. This
        // object's own fields are not updated to match the user.
        if (!TextUtils.equals(mNickName, user.mNickName)) {
            values.put("ac_nickname", user.mNickName);
        }

        if (!TextUtils.equals(mPictureUrl, user.mPictureUrl)) {
            values.put("ac_picture_url", user.mPictureUrl);
        }

        // With no differences, the resolver is not called and the method returns false. mLocalId
        // is not checked first, so with -1 the WHERE clause matches no row and the result is also
        // false.
        int affectRows = values.size() > 0 ? context.getContentResolver().update(
                DbProvider.getAccountUri(context),
                values, "_id=" + mLocalId, null)
                : 0;
        return affectRows > 0;
    }

    @NotProguard
    public boolean updateCurrentAccount(Context context) {
        Account account = NjordAccountManager.getCurrentAccount(context);
        if (null == account) {
            return false;
        }

        if (account.mLocalId < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        // Writes this object's nickname and picture into the stored current account's row, whose
        // id is account.mLocalId rather than this.mLocalId. Only values that differ from that
        // account are written.
        if (!TextUtils.equals(mNickName, account.mNickName)) {
            values.put("ac_nickname", mNickName);
        }

        if (!TextUtils.equals(mPictureUrl, account.mPictureUrl)) {
            values.put("ac_picture_url", mPictureUrl);
        }
        int affectRows = values.size() > 0 ? context.getContentResolver().update(
                DbProvider.getAccountUri(context),
                values, "_id=" + account.mLocalId, null)
                : 0;
        return affectRows > 0;
    }

    @NotProguard
    public boolean updateCurrentAccountWebToken(Context context) {
        if (mLocalId < 0) {
            return false;
        }

        ContentValues values = new ContentValues();
        // An empty web token is never written, so clearing the token through this method is not
        // possible; the method then returns false.
        if (!TextUtils.isEmpty(mWebToken)) {
            values.put("ac_vtoken", mWebToken);
        }
        int affectRows = values.size() > 0 ? context.getContentResolver().update(
                DbProvider.getAccountUri(context),
                values, "_id=" + mLocalId, null)
                : 0;
        return affectRows > 0;
    }


    public boolean isGuest() {
        return mLoginType == Constant.LoginType.GUEST;
    }

    @Override
    public String toString() {
        // Leaves out mUid, mBgPicture, mSourceApp and mWebToken.
        return "Account{" +
                "mLocalId=" + mLocalId +
                "\nmSupaNo='" + mSupaNo + '\'' +
                "\nmLoginType=" + mLoginType +
                "\nmNickName='" + mNickName + '\'' +
                "\nmPictureUrl='" + mPictureUrl + '\'' +
                "\nmAccessToken='" + mAccessToken + '\'' +
                "\nmAccountStatus=" + mAccountStatus +
                "\nmSessionStatus=" + mSessionStatus +
                "\nmSid='" + mSid + '\'' +
                "\nmIdentity='" + mIdentity + '\'' +
                "\nmServerTime=" + mServerTime +
                "\nmRandom='" + mRandom + '\'' +
                "\n}";
    }
}
