/*
 * Ignores the response text and instead copies the psf entry of the CerHelper singleton's session
 * map into the current account's web token, then returns that account.
 */
package org.n.account.core.net;

import android.content.Context;

import java.util.Map;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

/**
 * Parse WebToken
 *
 */
@NotProguard
public class WebTokenParser extends AbstractNetParser<Account> {

  public WebTokenParser(Context context) {
    super(context);
  }

  @Override
  public Account parse(String result) throws NetException {
    Account account = NjordAccountManager.getCurrentAccount(mContext);
    Map<String, String> sessionMap = CerHelper.getInstance().getSessionMap();
    // When the session map is null, the current account is returned with its web token unchanged.
    if (sessionMap != null) {
      account.mWebToken = sessionMap.get("psf");
    }
    return account;
  }
}
