/*
 * Request hook that adds a session Cookie and the User-Agent header to outgoing calls. It uses the
 * account passed to the constructor, or the current account when none was given. When the
 * account's psu, key and random are all present, a bodyless request gets a bare psu cookie. A
 * request with a body has its form text read back and handed to SessionHelper, which composes the
 * cookie from it. Without all three values only the User-Agent is added.
 */
package org.n.account.core.net;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;
import org.n.account.core.utils.NjordIdHelper;
import org.n.account.core.utils.SessionHelper;
import org.n.account.core.utils.UserAgent;
import org.n.account.net.AbstractNetStrategy;

@NotProguard
public class HeaderStrategy extends AbstractNetStrategy {

    public Context mContext;
    public Account mAccount;

    public HeaderStrategy(Context context) {
        mContext = context.getApplicationContext();
    }
    public HeaderStrategy(Context context, Account account) {
        mContext = context.getApplicationContext();
        mAccount = account;
    }

    @Override
    public Request requestStrategy(Request rawRequest) {
        Request.Builder builder = rawRequest.newBuilder();

        Account account = mAccount == null ? NjordAccountManager.getCurrentAccount(mContext) : mAccount;

        String psu = NjordIdHelper.getPSU(account);
        String key = NjordIdHelper.getKey(account);
        String randomKey = NjordIdHelper.getRandom(account);

        String cookie = null;
        // An empty value in any of the three skips the Cookie entirely, so partial credentials are
        // never sent.
        if (!TextUtils.isEmpty(psu) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(randomKey)) {
            RequestBody body = rawRequest.body();
            if (body == null) {
                cookie = "psu=" + psu;
            } else {
                Charset UTF8 = Charset.forName("UTF-8");
                try {
                    Buffer buffer = new Buffer();
                    // Writing the body into a separate buffer yields its encoded text, for example
                    // "a=1&b=2" for a form body. The text is decoded with the charset from the
                    // content type, or UTF-8 when none is declared.
                    body.writeTo(buffer);
                    Charset charset = UTF8;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    String params = buffer.readString(charset);
                    cookie = SessionHelper.composeCookieWithSession(mContext, key, psu, randomKey, params, true);
                } catch (Exception ignore) {
                }
            }

            // Reached when composing the cookie returned empty or threw; the method then returns
            // null instead of a request.
            if (TextUtils.isEmpty(cookie)) {
                return null;
            }
            builder.header("Cookie", cookie);
        }

        builder.header("User-Agent", UserAgent.getCurrentUserAgent());
        return builder.build();
    }

    @Override
    public String responseStrategy(String rawResponse) {
        return null;
    }

}
