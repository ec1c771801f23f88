package org.n.account.core.utils;

import android.content.Context;
import android.text.TextUtils;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.exception.NoAvailableUserException;
import org.n.account.core.model.Account;

/**
 * Reads identity and token fields of the current or given account.
 */
@NotProguard
public class NjordIdHelper {

    /**
     * @param PSU 业务token
     * @return 二级身份
     * @throws NoAvailableUserException 当前用户没有 supa no
     */
    public static String getNjordId(Context context, String PSU) throws NoAvailableUserException {
        return getNjordId(NjordAccountManager.getCurrentAccount(context), PSU);
    }

    /**
     * 获取业务token
     */
    public static String getPSU(Context context) {
        return getPSU(NjordAccountManager.getCurrentAccount(context));
    }

    /**
     * 获取安全令牌
     */
    public static String getKey(Context context) {
        return getKey(NjordAccountManager.getCurrentAccount(context));
    }

    /**
     * @param PSU 业务token
     * @return 二级身份
     * @throws NoAvailableUserException 当前用户没有 supa no
     */
    public static String getNjordId(Account user, String PSU) throws NoAvailableUserException {
        // A null user and a user without a supa no are both reported by the exception; the PSU
        // argument is not used.
        String supaNo = (user!=null)?user.mSupaNo:null;
        if (supaNo == null) throw new NoAvailableUserException("curren user doesn't have a supa no");
        return supaNo;
    }

    /**
     * 获取安全令牌
     */
    public static String getKey(Account user) {
        // An enabled session is required for each token getter; otherwise null is returned.
        if (user != null && user.mSessionStatus == Constant.SessionStatus.ENABLED) {
            return user.mIdentity;
        }
        return null;
    }

    /**
     * 获取业务token
     */
    public static String getPSU(Account user) {
        if (user != null && user.mSessionStatus == Constant.SessionStatus.ENABLED) {
            return user.mSid;
        }
        return null;
    }


    public static String getRandom(Account user) {
        if (user != null && user.mSessionStatus == Constant.SessionStatus.ENABLED) {
            return user.mRandom;
        }
        return null;
    }

    public static String getWebToken(Account user) {
        if (user != null && user.mSessionStatus == Constant.SessionStatus.ENABLED) {
            return user.mWebToken;
        }
        return null;
    }

    /**
     * 用户的账号是否有效
     *
     * @return 是否有效
     */
    public static boolean isValid(Account user) {
        // Valid needs a non-null user, an enabled account and a non-empty mSid; session status is
        // not checked.
        if (user == null) {
            return false;
        }

        if (user.mAccountStatus != Constant.AccountStatus.ENABLED) {
            return false;
        }

        if (TextUtils.isEmpty(user.mSid)) {
            return false;
        }

        return true;
    }
}
