/*
 * Reads the data object of the inherited resultJson and returns its upic and opic picture
 * addresses in a map. It returns null when resultJson is unset or has no data object.
 */
package org.n.account.core.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

/**
 * 分析上传图片返回结果
 *
 * <br>data Map<String,String> 图片地址，键为 "upic" 和 "opic"
 *
 */
public class UploadParser extends AbstractNetParser<Map<String, String>> {

  public UploadParser(Context context) {
    super(context);
  }

  @Override
  public Map<String, String> parse(String result) throws NetException {
    if (resultJson == null) {
      return null;
    }
    JSONObject data = resultJson.optJSONObject("data");
    if (data == null) {
      return null;
    }

    Map<String, String> picMap = new HashMap<>();
    // optString gives an empty string for an absent key, so both keys are always present in the
    // map.
    picMap.put("upic", data.optString("upic"));
    picMap.put("opic", data.optString("opic"));
    return picMap;
  }
}
