/*
 * Request hook for the avatar upload that adds a session Cookie and the User-Agent header. It
 * always uses the current account and, unlike HeaderStrategy, returns null when the account lacks
 * its psu, key or random. For a request with a body it does not read the multipart content. It
 * composes the cookie from the form text that RequestHelper stored under the request URL, and it
 * removes that entry once used.
 */
package org.n.account.core.net;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Request;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;
import org.n.account.core.utils.NjordIdHelper;
import org.n.account.core.utils.SessionHelper;
import org.n.account.core.utils.UserAgent;
import org.n.account.net.AbstractNetStrategy;

@NotProguard
public class UploadHeaderStrategy extends AbstractNetStrategy {

    public Context mContext;

    public UploadHeaderStrategy(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Request requestStrategy(Request rawRequest) {
        Request.Builder builder = rawRequest.newBuilder();

        Account account = NjordAccountManager.getCurrentAccount(mContext);

        String psu = NjordIdHelper.getPSU(account);
        String key = NjordIdHelper.getKey(account);
        String randomKey = NjordIdHelper.getRandom(account);

        String cookie = null;
        if (!TextUtils.isEmpty(psu) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(randomKey)) {
            if (rawRequest.body() == null) {
                cookie = "psu=" + psu;
            } else {
                try {
                    String params = CerHelper.getInstance().getUploadParams(rawRequest.url().toString());
                    // When no params are stored for this URL, for example on a second send after
                    // the entry was removed, the cookie stays empty and the method returns null.
                    if (!TextUtils.isEmpty(params)) {
                        cookie = SessionHelper.composeCookieWithSession(mContext, key, psu, randomKey, params, true);
                        // Removal happens only after a successful compose, so when composing
                        // throws, the entry stays for a later attempt.
                        CerHelper.getInstance().removeUploadParams(rawRequest.url().toString());
                    }
                } catch (Exception ignore) {
                }
            }

            if (TextUtils.isEmpty(cookie)) {
                return null;
            }
            builder.header("Cookie", cookie);
        } else {
            return null;
        }

        builder.header("User-Agent", UserAgent.getCurrentUserAgent());

        return builder.build();
    }

    @Override
    public String responseStrategy(String rawResponse) {
        return null;
    }
}
