/*
 * Builds a new Account from the session state held by CerHelper rather than from the response
 * text. The psu session entry becomes mSid, the client certificate becomes mRandom and the server
 * certificate becomes mIdentity.
 */
package org.n.account.core.net.phone_email;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.model.Account;
import org.n.account.core.net.CerHelper;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

public class PhoneOrEmailRegisterParser extends AbstractNetParser<Account> {

  public PhoneOrEmailRegisterParser(Context context) {
    super(context);
  }

  @Override
  public Account parse(String result) throws NetException {
    Account account = new Account();
    Map<String, String> sessionMap = CerHelper.getInstance().getSessionMap();
    if (sessionMap != null) {
      account.mSid = sessionMap.get("psu");
    }
    String clientCer = CerHelper.getInstance().getClientCer();
    String serverCer = CerHelper.getInstance().getServerCer();

    // An empty or null client certificate leaves mRandom at its default.
    if (!TextUtils.isEmpty(clientCer)) {
      account.mRandom = clientCer;
    }
    //serverCer为空时读取当前账号的 identity
    if (null == serverCer) {
      Account curAccount = NjordAccountManager.getCurrentAccount(mContext);
      if (null != curAccount && null != curAccount.mIdentity) {
        serverCer = curAccount.mIdentity;
      }
    }
    account.mIdentity = serverCer;
    return account;
  }
}
