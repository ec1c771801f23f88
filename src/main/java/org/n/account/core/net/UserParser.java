/*
 * Builds a User from the data object of the inherited resultJson. It returns null when resultJson
 * is null, or when data is missing or not an object, or when User.parseJson throws JSONException.
 */
package org.n.account.core.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.model.User;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

/**
 * 解析获取用户信息
 *
 * @see User
 */
public class UserParser extends AbstractNetParser<User> {

  public UserParser(Context context) {
    super(context);
  }

  @Override
  public User parse(String result) throws NetException {
    if (resultJson == null) {
      return null;
    }

    try {
      JSONObject data = resultJson.getJSONObject("data");
      return User.parseJson(data);
    } catch (JSONException ignore) {
    }
    return null;
  }
}
