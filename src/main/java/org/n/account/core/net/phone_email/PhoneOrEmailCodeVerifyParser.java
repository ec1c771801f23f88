/*
 * Checks a code-verification response before passing it to the inherited login parsing. It records
 * the cache flag, parses the raw text into resultJson and stores error_code and error_msg. It
 * throws NetException with NET_PARSE_ERROR for empty or malformed text, and with the server's code
 * for any other failure code.
 */
package org.n.account.core.net.phone_email;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.model.Account;
import org.n.account.core.net.LoginParser;
import org.n.account.net.NetCode;
import org.n.account.net.NetException;

public class PhoneOrEmailCodeVerifyParser extends LoginParser {

  public PhoneOrEmailCodeVerifyParser(Context context, int requestCode) {
    super(context, requestCode);
  }

  @Override
  public Account parse(boolean isCache, String result) throws NetException {
    this.isCache = isCache;
    if (result == null || result.isEmpty()) {
      throw new NetException(NetCode.NET_PARSE_ERROR, "result is null");
    }
    try {
      resultJson = new JSONObject(result);
    } catch (JSONException e) {
      throw new NetException(NetCode.NET_PARSE_ERROR, "");
    }
    // A missing error_code falls back to DEFAULT, which the check below accepts as success.
    errorCode = resultJson.optInt("error_code", NetCode.DEFAULT);
    message = resultJson.optString("error_msg");
    // SUCCESS and the DEFAULT code both count as success
    if (errorCode != NetCode.SUCCESS && errorCode != NetCode.DEFAULT) {
      throw new NetException(errorCode, message);
    }
    return parse(result);
  }
}
