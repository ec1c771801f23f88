/*
 * Public static entry point that runs a login and reports its outcome to one callback, plus
 * read-only queries on the current account. Login calls made off the main thread are posted to a
 * main-looper handler. startLogin stores the callback, answers at once when the account already
 * fits the requested type, and otherwise launches the login activity. That activity's result
 * returns through postResult as a handler message, and invokeCallBack delivers it once and clears
 * the slot, so only one login can be pending at a time.
 */
package com.lorsalin.now.lib;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.interlaken.common.impl.BaseXalContext;
import org.interlaken.common.utils.PackageInfoUtil;
import org.json.JSONObject;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.exception.AuthFailureError;
import org.n.account.core.model.Account;
import org.n.account.core.utils.NjordIdHelper;
import org.n.account.core.utils.SessionHelper;

public class LNAccountHelper {

    /**
     * Bound to the main looper, so posted login tasks and login results run on the main thread
     * whichever thread called in.
     */
    public static Handler handler = new LNHandler();

    /**
     * The single pending callback. startLogin overwrites it, so if a second login starts before
     * the first reports, the first caller is never called back.
     */
    public static LNAccountCallBack callBack = null;

    public static final String KEY_LOGIN_TYPE = "loginType";


    public static void login(int loginType, LNAccountCallBack callBack) {

        startLogin(loginType, callBack);
    }

    public static void notifyLoginResult(boolean isSuccess) {
        invokeCallBack(isSuccess);
    }

    public static class LNHandler extends Handler {

        private LNHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            // Message what 1 is a login result from postResult: arg1 1 means success and 0
            // failure. arg2 carries the login type and is not read here.
            switch(msg.what) {
                case 1:
                    notifyLoginResult(msg.arg1 > 0);
                    break;
            }

        }
    }


    /**
     * Called by the login activity when it finishes. Sending a message defers the callback until
     * the current main-thread work returns.
     */
    public static void postResult(int result, int loginType) {
        Message msg = handler.obtainMessage(1, result, loginType);
        handler.sendMessage(msg);
    }

    /**
     * Clearing after the call makes delivery one-shot: a later result for the same login, such as
     * a repeated lnFinish, finds null and is dropped.
     */
    public static void invokeCallBack(boolean success) {
        if (callBack != null) {
            callBack.onFinish(success);
            callBack = null;
        }

    }


    public static void startLogin(int loginType, LNAccountCallBack c) {
        callBack = c;
        // Types with a logged-in check succeed without opening any screen. Guest has no check
        // here; the login activity itself finishes with success when any account is logged in.
        if (loginType == Constant.LoginType.FACEBOOK) {
            if (isFacebookLogined()) {
                invokeCallBack(true);
                return;
            }
        } else if (loginType == Constant.LoginType.WECHAT) {
            if (isWeChatLogined()) {
                invokeCallBack(true);
                return;
            }
            // Reports failure at once when the WeChat package is missing, before any activity is
            // launched.
            if(!PackageInfoUtil.isInstalled(BaseXalContext.getContext(), "com.tencent.mm" ) ){
                invokeCallBack(false);
                return;
            }
        } else if (loginType == Constant.LoginType.PHONE) {
            if (isPhoneLogined()) {
                invokeCallBack(true);
                return;
            }
        }

        // NEW_TASK lets this start work even when the context from BaseXalContext is not an
        // activity. The login type travels as the KEY_LOGIN_TYPE extra that the activity reads in
        // onCreate.
        Intent intent = new Intent(BaseXalContext.getContext(), LNLogInActivity.class);
        intent.putExtra(KEY_LOGIN_TYPE, loginType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseXalContext.getContext().startActivity(intent);
    }

    /**
     * Starts a guest login. From a background thread, the request is wrapped in LNAccountSDKTask
     * and run on the main looper.
     */
    public static void initAccountSDK(LNAccountCallBack c) {

        if (BaseXalContext.isMainThread()) {
            startLogin(Constant.LoginType.GUEST, c);
        } else {
            handler.post(new LNAccountSDKTask(Constant.LoginType.GUEST, c));
        }

    }

    /**
     * Carries a login request to the main thread. run hands the callback to the helper and then
     * drops its own reference.
     */
    public static class LNAccountSDKTask implements Runnable {

        public LNAccountCallBack callBack;
        public int loginType;

        private LNAccountSDKTask(int loginType, LNAccountCallBack c) {
            callBack = c;
            this.loginType = loginType;

        }

        @Override
        public void run() {
            LNAccountHelper.login(loginType, callBack);
            callBack = null;
        }
    }


    public static void loginFacebook(LNAccountCallBack c) {

        if (BaseXalContext.isMainThread()) {
            startLogin(Constant.LoginType.FACEBOOK, c);
        } else {
            handler.post(new LNAccountSDKTask(Constant.LoginType.FACEBOOK, c));
        }

    }

    public static void loginWeChat(LNAccountCallBack c) {

        if (BaseXalContext.isMainThread()) {
            startLogin(Constant.LoginType.WECHAT, c);
        } else {
            handler.post(new LNAccountSDKTask(Constant.LoginType.WECHAT, c));
        }

    }

    public static void loginPhone(LNAccountCallBack c) {

        if (BaseXalContext.isMainThread()) {
            startLogin(Constant.LoginType.PHONE, c);
        } else {
            handler.post(new LNAccountSDKTask(Constant.LoginType.PHONE, c));
        }

    }

    /**
     * 判断微信是否登陆或者已经被绑定
     */
    public static boolean isWeChatLogined() {
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        if (account == null) {
            return false;
        }
        // A guest account whose nickname does not contain its mSupaNo also counts, the same rule
        // isFacebookLogined uses. For example, nickname "abc" with mSupaNo "1234" returns true.
        if (account.mLoginType == Constant.LoginType.GUEST
                && !account.mNickName.contains(account.mSupaNo)) {
            return true;
        }

        return account.mLoginType == Constant.LoginType.WECHAT;
    }

    public static String getAccoutAppId () {
        return LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_ACCOUNT_ID");
    }

    public static boolean isLogined() {

        return NjordAccountManager.isLogined(BaseXalContext.getContext());

    }

    public static boolean isGuestLogined() {
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        if (account == null) {
            return false;
        }
        return account.mLoginType == Constant.LoginType.GUEST;
    }

    public static boolean isPhoneLogined() {
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        if (account == null) {
            return false;
        }
        return account.mLoginType == Constant.LoginType.PHONE;
    }


    /**
     * 判断FBID是否登陆或者已经被绑定
     */
    public static boolean isFacebookLogined() {
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        if (account == null) {
            return false;
        }
        if (account.mLoginType == Constant.LoginType.GUEST
                && !account.mNickName.contains(account.mSupaNo)) {
            return true;
        }

        return account.mLoginType == Constant.LoginType.FACEBOOK;
    }

    public static String getNickName() {
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        if (account == null) {
            return "";
        }
        return account.mNickName;
    }

    public static String getPictureUrl() {

        String url = "";
        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        // The configured LN_PICTURE_URL replaces the account picture only while the nickname still
        // contains mSupaNo.
        if (account != null && account.mNickName.contains(account.mSupaNo)) {
            url = LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_PICTURE_URL");
        }

        // Falls back to the account's own picture when no override applies or the configured value
        // is empty, and to "" with no account. For example, nickname "u1234" with mSupaNo "1234"
        // and a configured URL yields that URL.
        return TextUtils.isEmpty(url)? account == null ? "" : account.mPictureUrl : url;

    }


    /**
     * Runtime override for the account host. While it is empty, getAccountHostUrl reads the
     * LN_ACCOUNT_HOST_URL string resource.
     */
    public static String accountHostUrl = "";


    public static void setAccountHostUrl(String url) {

        accountHostUrl = url;

    }

    public static String getAccountHostUrl() {
        return TextUtils.isEmpty(accountHostUrl)? LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_ACCOUNT_HOST_URL") : accountHostUrl;
    }


    /**
     * Builds a session cookie over the request body. A JSON body becomes its top-level keys sorted
     * ascending, written as key=value pairs joined by &. Returns null when there is no account or
     * the session helper raises AuthFailureError.
     */
    public static String getCookie(byte[] body) {

        Account account = NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        String requestBody = "";

        if (body != null) {
            JSONObject jsonObject = null;
            try {
                // A body that is not a JSON object leaves requestBody empty, so the cookie is
                // still composed, over no body bytes.
                jsonObject = new JSONObject(new String(body, "UTF-8"));
            } catch (Exception e) {

            }
            if (jsonObject != null) {

                Iterator<String> iterator = jsonObject.keys();
                final ArrayList<String> keys = new ArrayList<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    keys.add(key);
                }
                // Sorting removes dependence on key order: {"b":2,"a":1} and {"a":1,"b":2} both
                // give "a=1&b=2". Nested values are appended in their toString form.
                Collections.sort(keys);
                int index = 0;
                StringBuilder sbdBody = new StringBuilder();
                for (String key : keys) {
                    sbdBody.append(key);
                    sbdBody.append("=");
                    sbdBody.append(jsonObject.opt(key));
                    // The separator goes only between pairs, so there is no trailing &.
                    if (index < keys.size() - 1) {
                        sbdBody.append("&");
                    }
                    index++;
                }

                requestBody = sbdBody.toString();
            }
        }


        if (null != account) {
            String psu = NjordIdHelper.getPSU(account);
            String key = NjordIdHelper.getKey(account);
            String random = NjordIdHelper.getRandom(account);
            try {
                // getBytes() with no charset uses the platform default, which is UTF-8 on Android.
                return SessionHelper.composeCookieWithSession(BaseXalContext.getContext(),
                        key,
                        psu,
                        random,
                        requestBody.getBytes());
            } catch (AuthFailureError e) {

            }
        }
        return null;
    }

    public static Account getAccountInfo(){
        return NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
    }

    public static String getAccountNum(){
        Account account =  NjordAccountManager.getCurrentAccount(BaseXalContext.getContext());
        return account != null ? account.mSupaNo : "";
    }



    /**
     * 清除登录信息
     */
    public static void localLogout(){
        NjordAccountManager.localLogout(BaseXalContext.getContext());
    }

}
