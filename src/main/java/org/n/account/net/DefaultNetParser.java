/*
 * Default parser that checks the JSON reply envelope and returns the reply's "data" value as a
 * string. The shared check in parse(boolean, String) rejects empty input, malformed JSON and
 * non-success error codes, then delegates to parse(String).
 */
package org.n.account.net;

import android.content.Context;

import androidx.annotation.CallSuper;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.AccountSDK;
import org.n.account.core.contract.NotProguard;
import org.n.account.net.impl.INetParser;

/**
 * <p>description：网络返回的数据默认解析
 */
@NotProguard
public class DefaultNetParser implements INetParser<String> {


    public Context mContext;
    public JSONObject resultJson;
    public int errorCode;
    public String message;
    public boolean isCache;

    public DefaultNetParser(Context context) {
        mContext = context.getApplicationContext();
    }

    public String parse(String result) throws NetException {
        // optString gives "" when "data" is absent, and gives the JSON text when "data" is an
        // object. The raw result is returned only if no envelope has been parsed yet.
        return resultJson != null ? resultJson.optString("data") : result;
    }

    /**
     * Subclasses that override this method must call it, so that resultJson, errorCode and message
     * are set before their own parsing.
     */
    @CallSuper
    @Override
    public String parse(boolean fromCache, String result) throws NetException {
        this.isCache = fromCache;
        if (result == null || result.isEmpty()) {
            throw new NetException(NetCode.NET_PARSE_ERROR, "result is null");
        }
        try {
            resultJson = new JSONObject(result);
            //error_code 为 0 或缺省时视为成功
            errorCode = resultJson.optInt("error_code", NetCode.DEFAULT);
            message = resultJson.optString("error_msg");
            // Any error_code other than SUCCESS and DEFAULT triggers the global exception handler,
            // if one is set, and then throws with that code and the reply's error_msg.
            if (errorCode != NetCode.SUCCESS && errorCode != NetCode.DEFAULT) {
                if (AccountSDK.getExceptionHandler() != null) {
                    AccountSDK.getExceptionHandler().handleException(mContext, errorCode, message);
                }
                throw new NetException(errorCode, message);
            }
        } catch (JSONException e) {
            // Malformed JSON is reported as NET_PARSE_ERROR with an empty message.
            throw new NetException(NetCode.NET_PARSE_ERROR, "");
        }
        return parse(result);
    }

}
