package org.n.account.core.net.phone_email;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.model.Account;
import org.n.account.core.net.LoginParser;
import org.n.account.net.NetException;

public class PhoneOrEmailCodeVerifyParser extends LoginParser {

  public PhoneOrEmailCodeVerifyParser(Context context, int requestCode) {
    super(context, requestCode);
  }

  @Override
  public Account parse(boolean isCache, String result) throws NetException {
    this.isCache = isCache;
    if (result == null || result.isEmpty()) {
      throw new NetException(-4115,
          "result is null");
    }
    try {
      resultJson = new JSONObject(result);
    } catch (JSONException e) {
      throw new NetException(-4115, "");
    }
    errorCode = resultJson.optInt("error_code",
        -4112);
    message = resultJson.optString("error_msg");
    // 0 and the default code -4112 both count as success
    if (errorCode != 0
        && errorCode != -4112) {
      throw new NetException(errorCode, message);
    }
    return parse(result);
  }
}
