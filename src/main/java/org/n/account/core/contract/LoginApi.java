/*
 * Declares the lifecycle and login calls each login client answers, and a Factory that builds the
 * client for a login type. Factory wraps a Context in a proxy, Activity-backed for every type but
 * GUEST and Activity-free for GUEST, then checks Utils.allowLogin and picks the client class by
 * type. Only EMAIL, PHONE, WECHAT, FACEBOOK and GUEST have clients; any other allowed type yields
 * null, so callers must null-check the result.
 */
package org.n.account.core.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.n.account.core.constant.Constant;
import org.n.account.core.contract.impl.EmailLoginClient;
import org.n.account.core.contract.impl.FacebookLoginClient;
import org.n.account.core.contract.impl.GuestLoginClient;
import org.n.account.core.contract.impl.PhoneLoginClient;
import org.n.account.core.contract.impl.WeChatLoginClient;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.utils.Utils;

@NotProguard
public interface LoginApi {

    void onResume();

    void onDestroy();

    void verifyAccount(String user, ILoginCallback callback);

    void login(ILoginCallback callback);

    void login(Bundle params, ILoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults);

    @NotProguard
    class Factory {

        @SuppressWarnings("WrongConstant")
        public static LoginApi create(Context ctx, @Constant.LoginType int type) throws NotAllowLoginException {
            ContextProxy proxy;
            // GUEST is the only type given a proxy that does not need an Activity, so a plain
            // Context works for it.
            if (type != Constant.LoginType.GUEST) {
                proxy = new DefaultContextProxyImpl(ctx);
            } else {
                proxy = new NoneActivityContextProxyImpl(ctx);
            }
            return create(proxy, type);
        }

        @SuppressWarnings("WrongConstant")
        public static LoginApi create(ContextProxy proxy, @Constant.LoginType int type) throws NotAllowLoginException {
            // The allow check runs before the switch, so a disallowed type throws
            // NotAllowLoginException even when a client exists for it.
            if (!Utils.allowLogin(type)) {
                throw new NotAllowLoginException(type, "not allow login");
            }
            switch (type) {
                case Constant.LoginType.EMAIL:
                    return new EmailLoginClient(proxy, type);
                case Constant.LoginType.PHONE:
                    return new PhoneLoginClient(proxy, type);
                case Constant.LoginType.WECHAT:
                    return new WeChatLoginClient(proxy, type);
                case Constant.LoginType.FACEBOOK:
                    return new FacebookLoginClient(proxy, type);
                case Constant.LoginType.GUEST:
                    return new GuestLoginClient(proxy, type);
            }
            // Reached for allowed types without a client, such as GOOGLE or TWITTER; the caller
            // gets null, not an exception.
            return null;
        }
    }
}
