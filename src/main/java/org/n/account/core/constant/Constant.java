/*
 * Collects the account module's shared constants: broadcast action strings, nested groups of int
 * codes for edit fields, client platforms, genders, account and session states and login types,
 * key names for extras and login bundles, relative paths for user requests, and the local database
 * name and version. The nested @interface types only hold int or string constants. LoginType has
 * source retention, so it works only as a compile-time marker on int parameters, as in
 * LoginApi.Factory.create and AbstractLoginApi's constructor.
 */
package org.n.account.core.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.n.account.core.contract.NotProguard;

public class Constant {

    @NotProguard
    public static final String ACTION_LOGIN = "org.njord.account.action.LOGIN";

    @NotProguard
    public static final String ACTION_LOGOUT = "org.njord.account.action.LOGOUT";

    @NotProguard
    public static final String ACTION_SEND_AUTH_CODE = "org.njord.account.action.SEND_AUTH_CODE";

    @NotProguard
    public static final String ACTION_REGISTER = "org.njord.account.action.REGISTER";

    @NotProguard
    public static final String ACTION_UPDATE_INFO = "org.njord.account.action.UPDATE_INFO";

    public static final String PROVIDER_AUTH = ".db";

    @NotProguard
    public static final int ACCOUNT_VERSION = 2;

    /**
     * Edit field codes run from 16 to 22 with no gaps, one per editable profile field.
     */
    @NotProguard
    public interface EditType {
        int NAME = 16;
        int WHATSUP = 17;
        int USERID = 18;
        int HOBBRIES = 19;
        int OCCUPATION = 20;
        int EDUCATION = 21;
        int ADDRESS = 22;
    }

    /**
     * Short string codes that tell an avatar picture from a background picture.
     */
    @NotProguard
    public interface UploadPicType {
        String AVATAR = "hpic";
        String BACKGROUND = "bpic";
    }

    /**
     * The constant names do not always match their values; LOGIN_SUCCESS_TO_ACTIVITY is
     * login_to_aty, so lookups must go through the constant rather than its name.
     */
    @NotProguard
    public interface IntentKey {

        String EDIT_TYPE = "edit_type";

        String TITLE = "title";
        String CONTENT = "content";
        String ADDRESS = "address";
        String EDUCATION = "education";
        String HOBBIES = "hobbies";
        String LIMIT_NUM = "limit_num";

        String CROP_SHAPE = "crop_shape";

        String PROFILE_SCOPES = "profile_scopes";

        String REGION = "region";

        String LOGIN_SUCCESS_TO_ACTIVITY = "login_to_aty";

        // 设置的主题色
        String THEME_ID = "theme_id";

        String JUMP_CONFIG_DATA = "jump_config_data";
    }

    @NotProguard
    public interface StatisticKey {
        String PAGE_LOG = "sta_key_p_log";

        String PAGE_LOGIN = "sta_key_p_login";
    }

    /**
     * Platform codes are numbered 0 through 9 in sequence.
     */
    @NotProguard
    public interface ClientType {
        int WEB = 0;
        int ANDROID = 1;
        int ANDROID_PAD = 2;
        int IPHONE = 3;
        int IPAD = 4;
        int MAC = 5;
        int PC = 6;
        int WIN_PHONE = 7;
        int WIN_PAD = 8;
        int WAP = 9;
    }

    /**
     * MALE is 1 and FEMALE is 2, the reverse of their declaration order, so compare against the
     * constants, never by position.
     */
    @NotProguard
    public @interface Gender {
        int UNKNOWN = 0;
        int FEMALE = 2;
        int MALE = 1;
    }

    /**
     * Here ENABLED is 4 and DISABLED 0, while SessionStatus uses 1 for enabled and 2 for disabled,
     * so the two sets must not be mixed.
     */
    public @interface AccountStatus {
        int DISABLED = 0;
        int ENABLED = 4;
    }

    public @interface SessionStatus {
        int ENABLED = 1;
        int DISABLED = 2;
    }

    public @interface DB {
        String NAME = "njord_account_db";
        int VERSION = 4;
    }

    /**
     * Request paths are relative, with no leading slash.
     */
    @NotProguard
    public interface UserSystem {
        String BIND_URL = "user/bind";

        String UN_BIND_URL = "user/unbind";

        String LOGIN_URL = "user/login";

        String LOGOUT_URL = "user/logout";

        String REGISTRATION_URL = "user/register";

        String VERIFY_CODE_URL = "user/verifycode";

        String NATION_CODE_URL = "user/nationcode";

        String DEREGISTER_URL = "user/deregister";

        String GET_USER_DETAIL_INFO = "user/getinfo";

        String UPDATE_INFO = "user/updateinfo";

        String UPLOAD_USER_PIC = "user/pic";

        String RETRIEVE_WEB_TOKEN_URL = "user/retrive_cookie";

        /**
         * NEED_KEY and NEED_NO_KEY are the flag strings "1" and "0", not paths.
         */
        @NotProguard
        String NEED_KEY = "1";

        @NotProguard
        String NEED_NO_KEY = "0";
    }

    @NotProguard
    public interface LoginBundleKey {
        String KEY_USER_NAME = "user_name";
        String KEY_PASSWORD = "password";
        String KEY_NATION_CODE = "nation_code";
        String KEY_AUTH_CODE = "code";
    }

    /**
     * Most types are small positive codes, with 10 unused; UNKNOWN, SSO, ACCOUNTKIT and ALL are
     * negative, so a check such as type > 0 would drop them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @NotProguard
    public @interface LoginType {
        int UNKNOWN = -1;
        int OFFICIAL = 1;
        int GOOGLE = 2;
        int FACEBOOK = 3;
        int TWITTER = 4;
        int ACCOUNTKIT = -4899;
        int ALL = -4900;
        int ACCOUNTKIT_EMAIL = 5;
        int ACCOUNTKIT_PHONE = 6;
        int EMAIL = 7;
        int PHONE = 8;
        int WECHAT = 9;
        int GUEST = 11;
        int SSO = -7;
    }
}
