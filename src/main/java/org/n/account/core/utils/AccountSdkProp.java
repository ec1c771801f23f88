/*
 * Reads SDK settings from the a_global.prop file through PropFileImpl and keeps one process-wide
 * instance of it. getInstance creates that instance lazily, and reload swaps in a freshly read
 * copy under the same class lock. Callers that kept an older reference still see the old values.
 * Each getter looks up one key and supplies a fallback when the key is missing.
 */
package org.n.account.core.utils;

import android.content.Context;
import android.text.TextUtils;

import org.interlaken.common.env.PropFileImpl;
import org.n.account.core.AccountSDK;
import org.n.account.core.contract.NotProguard;

public class AccountSdkProp extends PropFileImpl {

    @NotProguard
    public static final String PROP_FILE = "a_global.prop";

    /**
     * Shared by getInstance and reload; volatile so a replacement made by reload is seen by other
     * threads without locking.
     */
    public static volatile AccountSdkProp mGlobalProp;

    @NotProguard
    public static AccountSdkProp getInstance(Context context) {
        // Double-checked lazy init; the field is volatile, so a thread that sees it set sees the
        // whole instance.
        if (mGlobalProp == null) {
            synchronized (AccountSdkProp.class) {
                if (mGlobalProp == null) {
                    // Uses the application context so the cached instance does not keep the
                    // caller's Activity or Service alive.
                    mGlobalProp = new AccountSdkProp(context.getApplicationContext(),
                            AccountSDK.isV5Prop());
                }
            }
        }
        return mGlobalProp;
    }

    @Override
    public String getTestDate() {
        return "";
    }

    public AccountSdkProp(Context context, boolean v5) {
        super(context, PROP_FILE, "UTF-8", v5);
    }

    /**
     * 用户系统域名
     */
    public static final String USER_SYSTEM_URL = "host";

    /**
     * 新的用户系统域名
     */
    public static final String NEW_USER_SYSTEM_URL = "new_user_host";

    /**
     * 个性化设置 dashboard
     */
    public static final String DASHBOARD_URL = "d.b.u";

    /**
     * Profile Hobbies url
     */
    public static final String PROFILE_HOBBIES_URL = "profile.hobbies.u";

    /**
     * gdpr 自身申请链接
     */
    public static final String GDPR_LOCAL_URL = "d.l.u";

    /**
     * gdpr 管理入口文字是否显示（"1" 为显示）
     */
    public static final String GDPR_MANAGE_TEXT_SHOW = "d.m.t.s";

    @NotProguard
    public String getUserServerHost() {
        // Falls back to the host from the SDK config when the file has no host key.
        return get(USER_SYSTEM_URL, AccountSDK.getConfig().getHost());
    }

    @NotProguard
    public String getNewUserServerHost() {
        return getRandomHost(NEW_USER_SYSTEM_URL, 2);
    }

    @NotProguard
    public String getDashBoard() {
        return get(DASHBOARD_URL, "");
    }

    @NotProguard
    public String getHobbiesUrl() {
        return get(PROFILE_HOBBIES_URL, "");
    }

    @NotProguard
    public String getGdprLocalUrl() {
        return get(GDPR_LOCAL_URL, "");
    }

    @NotProguard
    public boolean gdprManageTextShow() {
        // A missing key yields "0", so the text shows only when the file holds exactly "1"; values
        // such as "true" or " 1" count as hidden.
        String prop = get(GDPR_MANAGE_TEXT_SHOW, "0");
        return TextUtils.equals(prop, "1");
    }

    @NotProguard
    public static void reload(Context context) {
        synchronized (AccountSdkProp.class) {
            // Replaces the instance rather than clearing it, so getInstance never sees null after
            // a reload.
            mGlobalProp = new AccountSdkProp(context.getApplicationContext(), AccountSDK.isV5Prop());
        }
    }
}
