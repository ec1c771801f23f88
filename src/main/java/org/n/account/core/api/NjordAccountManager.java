/*
 * Reads and changes the locally stored account through the content provider at
 * DbProvider.getAccountUri, where the active account is the row with ac_status=4.
 * getCurrentAccount and readFromCursor turn such a row into an Account, and parseAccount builds an
 * Account from a server JSON reply plus response headers. isLogined caches its answer in
 * DbProvider.loginState. localLogout and clearUserInfo reset that cache to null, so the next
 * isLogined call queries the provider again. logout clears local state first and then tells the
 * server through AccountApiManager. checkOrLoadWebToken fetches a web token only for a current
 * account that lacks one, and registerGuest starts guest login when no account is active.
 */
package org.n.account.core.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.contract.impl.AccountApiManager;
import org.n.account.core.data.DbProvider;
import org.n.account.core.data.NjordAccountReceiver;
import org.n.account.core.data.ShareDataHelper;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.core.model.UserModel;
import org.n.account.core.net.CerHelper;
import org.n.account.core.utils.Utils;
import org.n.account.net.impl.INetCallback;

public class NjordAccountManager {

    public static final String TAG = "account.manager";


    /**
     * Returns the first active row only. Returns null when the cursor is null, no row matches, or
     * reading the row throws; the cursor is closed in each of these cases.
     */
    @NotProguard
    public static Account getCurrentAccount(final Context context) {
        Cursor cursor = context.getContentResolver().query(
                DbProvider.getAccountUri(context), null,
                "ac_status=4", null, null);
        Account account = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    account = readFromCursor(cursor);
                }
            } catch (Exception e) {
            } finally {
                Utils.closeCursor(cursor);
            }
        }

        return account;
    }

    @NotProguard
    public static boolean isLogined(final Context context) {

        // loginState has three values: null means unknown, and TRUE or FALSE is a cached answer.
        // Only a null value triggers a provider query.
        if(DbProvider.loginState == null){
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        DbProvider.getAccountUri(context), null,
                        "ac_status=4", null, null);
                if (cursor != null) {
                    DbProvider.loginState = cursor.moveToFirst();
                } else {
                    DbProvider.loginState = false;
                }
            } catch (Exception e) {
                // A failed query leaves the state unknown, so the next call tries again instead of
                // caching a wrong false.
                DbProvider.loginState = null;
            } finally {
                Utils.closeCursor(cursor);
            }
        }

        // Guards against unboxing null. While the state is unknown, the answer is false.
        return DbProvider.loginState != null ? DbProvider.loginState : false;

    }

    /**
     * Needs a "data" object containing "supa_no"; getJSONObject and getString throw when either is
     * missing. Any exception, including a non-numeric sex or servertime, makes the method return
     * null. As a side effect it records whether the user is new in CerHelper.
     */
    public static Account parseAccount(Context context, JSONObject orgObj,
                                        final Map<String, String> headers, final int loginType) {
        try {
            Account account = new Account();
            JSONObject data = orgObj.getJSONObject("data");
            String supaNo = data.getString("supa_no");
            // optString gives an empty string, not null, when the key is missing. The same holds
            // for the nickname.
            String uid = data.optString("uid");

            String accessToken = null;
            // An access token is kept only for Google and Facebook; other types store null.
            if (loginType == Constant.LoginType.GOOGLE || loginType == Constant.LoginType.FACEBOOK) {
                accessToken = data.optString("access_token");
            }
            String screenName = data.optString("nickname");
            int accountType = data.optInt("account_type");
            String email = null;
            // Google never fills the email, and email is not copied to the account by this method
            // in any case.
            if (loginType != Constant.LoginType.GOOGLE) {
                email = data.optString("email");
            }
            String pictureUrl = null;
            // Picture URLs are set only when their keys exist; otherwise they stay null, unlike
            // the optString fields, which default to "".
            if (data.has("upic")) {
                pictureUrl = data.getString("upic");
            }

            String bgPicture = null;
            if (data.has("bg_pic")) {
                bgPicture = data.getString("bg_pic");
            }
            int gender = 0;
            // The sex value is read as a string and parsed. For example, "1" gives gender 1, while
            // "m" throws and the whole method returns null.
            if (data.has("sex")) {
                gender = Integer.parseInt(data.getString("sex"));
            }

            account.mSupaNo = supaNo;
            account.mUid = uid;
            account.mNickName = screenName;
            account.mPictureUrl = pictureUrl;
            account.mBgPicture = bgPicture;
            // With null headers, the session id, server time and web token stay unset. psu fills
            // the session id, psf fills the web token, and servertime is parsed as a long.
            if(headers != null){
                account.mSid = headers.get("psu");
                if(headers.get("servertime") != null){
                    account.mServerTime = Long.parseLong(headers.get("servertime"));
                }
                account.mWebToken = headers.get("psf");
            }
            account.mLoginType = loginType;
            // New accounts are written as active with an enabled session, matching the query used
            // by getCurrentAccount.
            account.mAccountStatus = Constant.AccountStatus.ENABLED;
            account.mSessionStatus = Constant.SessionStatus.ENABLED;
            account.mAccessToken = accessToken;

            // A new_user value of 1 marks a fresh registration. It is stored globally in
            // CerHelper, not on the Account.
            boolean isRegister = data.optInt("new_user", 0) == 1;
            CerHelper.getInstance().setIsNew(isRegister);

            return account;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name. The caller
     * positions the cursor and closes it; this method does neither.
     */
    @NotProguard
    public static Account readFromCursor(Cursor cursor) {
        Account account = new Account();
        account.mSupaNo = cursor.getString(cursor
                .getColumnIndex("ac_supa_no"));
        account.mUid = cursor.getString(cursor
                .getColumnIndex("ac_uid"));
        account.mLoginType = cursor.getInt(cursor
                .getColumnIndex("ac_login_type"));
        account.mNickName = cursor.getString(cursor
                .getColumnIndex("ac_nickname"));
        account.mPictureUrl = cursor.getString(cursor
                .getColumnIndex("ac_picture_url"));
        account.mBgPicture = cursor.getString(cursor
                .getColumnIndex("ac_bg_picture_url"));
        account.mAccessToken = cursor.getString(cursor
                .getColumnIndex("ac_accesstoken"));
        account.mAccountStatus = cursor.getInt(cursor
                .getColumnIndex("ac_status"));
        account.mSessionStatus = cursor.getInt(cursor
                .getColumnIndex("ac_session_status"));
        account.mSid = cursor.getString(cursor.getColumnIndex("ac_sid"));
        account.mLocalId = cursor.getLong(cursor.getColumnIndex("_id"));
        account.mSourceApp = cursor.getString(cursor.getColumnIndex("ac_source_app"));
        account.mIdentity = cursor.getString(cursor.getColumnIndex("ac_identity"));
        account.mServerTime = cursor.getLong(cursor.getColumnIndex("ac_servertime"));
        account.mRandom = cursor.getString(cursor.getColumnIndex("ac_random"));
        account.mWebToken = cursor.getString(cursor.getColumnIndex("ac_vtoken"));

        return account;
    }

    /**
     * The caller owns the returned cursor and must close it. The result may be null, just as
     * getCurrentAccount allows.
     */
    @NotProguard
    public static Cursor getCurrentAccountCursor(final Context context) {
        return context.getContentResolver().query(
                DbProvider.getAccountUri(context), null,
                "ac_status=4", null, null);

    }

    /**
     * 本地清空用户数据
     *
     * @param context
     */
    @NotProguard
    public static void localLogout(Context context) {
        // Rows are marked DISABLED rather than deleted, so they stay stored but no longer match
        // ac_status=4. Resetting loginState first makes the next isLogined call see the change.
        // Any exception stops the remaining steps without being reported.
        try {
            DbProvider.loginState = null;
            UserModel.disableUserCache(context);
            CerHelper.getInstance().clear();
            ShareDataHelper.setSupaNo(context, "");
            ContentValues values = new ContentValues();
            values.put("ac_status",
                    Constant.AccountStatus.DISABLED);
            context.getApplicationContext()
                    .getContentResolver()
                    .update(DbProvider.getAccountUri(context), values,
                            "ac_status=4", null);
        } catch (Exception e) {
        }

        // Outside the try block, so the logout action is posted even when clearing local data
        // failed.
        NjordAccountReceiver.postAccountAction(context,
                Constant.ACTION_LOGOUT);
    }

    @NotProguard
    public static void clearUserInfo(Context context) {
        try {
            if (context == null) {
                return;
            }
            DbProvider.loginState = null;
            CerHelper.getInstance().clear();
            ShareDataHelper.setSupaNo(context, "");
            UserModel.deleteUserCache(context);
            context.getApplicationContext()
                    .getContentResolver()
                    .delete(DbProvider.getAccountUri(context), null, null);
            NjordAccountReceiver.postAccountAction(context, Constant.ACTION_LOGOUT);

            //清除积分相关数据库
            String creditDbName = "njord_credit";
            // The credit tables are cleared only when that database file exists on this device.
            if(context.getDatabasePath(creditDbName).exists()){
                Uri uri = getContentUri(context);
                //清除task
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "task_list"), null, null);
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "behaviors"), null, null);
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "goods"), null, null);
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "share_data"), null, null);
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "actives"), null, null);
            }

            //清除推送相关数据库
            String notifyDb = "push_db";
            if(context.getDatabasePath(notifyDb).exists()){
                // The push provider authority is the package name plus ".push.db".
                Uri uri = Uri.parse("content://" + context.getPackageName() + ".push.db");
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "keyvalue"), null, null);
                context.getContentResolver().delete(Uri.withAppendedPath(uri, "push_messages"), null, null);
            }
        } catch (Exception ignored) {
        }
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".credit.provider";
    }

    @NotProguard
    public static void logout(final Context context, final INetCallback<String> callback) {
        Account account = getCurrentAccount(context);
        localLogout(context);
         AccountApiManager mAccountApiManager = new AccountApiManager(context);
        mAccountApiManager.logout(account, new INetCallback<String>() {

            @Override
            public void onStart() {
                if(callback != null) callback.onStart();
            }

            @Override
            public void onFinish() {
                if(callback != null)callback.onFinish();
            }

            @Override
            public void onSuccess(String obj) {
                if(callback != null)callback.onSuccess(obj);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if(callback != null) callback.onFailure(errCode, errMsg);
            }
        });
    }

    @NotProguard
    public static void checkOrLoadWebToken(final Context cxt, final INetCallback<Account> callback) {
        Account account = getCurrentAccount(cxt);
        if(account != null){
            if(account.mWebToken == null){
                AccountApiManager mAccountApiManager = new AccountApiManager(cxt);
                mAccountApiManager.retrieveWebToken(new INetCallback<Account>() {

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess(Account obj) {
                        obj.updateCurrentAccountWebToken(cxt);
                        if (callback != null) {
                            callback.onSuccess(obj);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailure(errCode, errMsg);
                        }
                    }

                });
            }
        }
    }

    /**
     * Guest registration runs only when that type is allowed and no active account
     * exists; otherwise it returns without calling the callback.
     */
    public static void registerGuest(Context context, ILoginCallback iLoginCallback) {
        if (!Utils.allowLogin(Constant.LoginType.GUEST)) {
            return;
        }
        Account account = getCurrentAccount(context);
        if (account != null) {
            return;
        }
        try {
            // When the factory refuses with NotAllowLoginException, the exception is printed and
            // iLoginCallback is never called.
            LoginApi loginApi = LoginApi.Factory.create(context, Constant.LoginType.GUEST);
            loginApi.login(iLoginCallback);
        } catch (NotAllowLoginException e) {
            e.printStackTrace();
        }
    }

}
