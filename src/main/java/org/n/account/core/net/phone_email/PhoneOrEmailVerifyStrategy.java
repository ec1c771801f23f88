/*
 * Rewrites outgoing verification requests. When the account carries a session id, an identity and
 * a random value, it attaches a Cookie header, then sets User-Agent on every request it returns.
 * It returns null when there is no account or when the cookie could not be built, and it returns
 * null for every response.
 */
package org.n.account.core.net.phone_email;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;
import org.n.account.core.utils.SessionHelper;
import org.n.account.core.utils.UserAgent;
import org.n.account.net.AbstractNetStrategy;

/**
 * Phone/Email/UserName verify strategy, mainly add cookie
 *
 */
@NotProguard
public class PhoneOrEmailVerifyStrategy extends AbstractNetStrategy {

  /**
   * The one-argument constructor leaves this null unless it is assigned later, and while it is
   * null requestStrategy returns null.
   */
  public Account mAccount;
  public Context mContext;

  public PhoneOrEmailVerifyStrategy(Context context) {
    mContext = context.getApplicationContext();
  }

  public PhoneOrEmailVerifyStrategy(Context context, Account account) {
    mContext = context.getApplicationContext();
    mAccount = account;
  }

  @Override
  public Request requestStrategy(Request request) {

    Request.Builder builder = request.newBuilder();

    if (mAccount == null) {
      return null;
    }

    String sid = mAccount.mSid;
    String identity = mAccount.mIdentity;
    String random = mAccount.mRandom;

    // If any of the three values is empty, no Cookie is added, but the request is still returned
    // with its User-Agent.
    if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(identity)
        && !TextUtils.isEmpty(random)) {
      String cookie = null;
      RequestBody body = request.body();

      // A request without a body carries only the psu session id. A request with a body has its
      // parameters read so the cookie can be composed from them.
      if (body == null) {
        cookie = "psu=" + sid;
      } else {
        // 获取到post请求中的参数
        try {
          Buffer buffer = new Buffer();
          body.writeTo(buffer);
          // UTF-8 is used unless the body's content type declares its own charset.
          Charset charset = Charset.forName("UTF-8");
          MediaType contentType = body.contentType();
          if (contentType != null) {
            charset = contentType.charset(charset);
          }
          cookie = SessionHelper.composeCookieWithSession(mContext,
              identity, sid, random, buffer.readString(charset),
              true);
        } catch (Exception ignore) {

        }
      }

      if (TextUtils.isEmpty(cookie)) {
        return null;
      }
      builder.header("Cookie", cookie);
    }
    builder.header("User-Agent", UserAgent.getCurrentUserAgent());
    return builder.build();
  }

  @Override
  public String responseStrategy(String response) {
    return null;
  }
}
