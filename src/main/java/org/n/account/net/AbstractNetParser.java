/*
 * Base parser that checks the JSON reply envelope before a subclass turns the raw text into a
 * value of type T. parse(boolean, String) rejects empty input and error codes, then calls the
 * abstract parse(String). The envelope fields stay set on the instance so the subclass can read
 * them.
 */
package org.n.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.AccountSDK;
import org.n.account.core.contract.NotProguard;
import org.n.account.net.impl.INetParser;

/**
 * <p>description：网络返回的数据解析
 */
@NotProguard
public abstract class AbstractNetParser<T> implements INetParser<T> {

    public boolean isCache;

    public Context mContext;
    /**
     * These three fields are overwritten on each parse, so they describe only the most recent
     * reply.
     */
    public JSONObject resultJson;
    public int errorCode;
    public String message;


    public AbstractNetParser(Context context) {
        mContext = context.getApplicationContext();
    }

    public abstract T parse(String result) throws NetException;

    @Override
    public T parse(boolean fromCache, String result) throws NetException {
        this.isCache = fromCache;
        // Null or an empty string fails before any JSON work, with NET_PARSE_ERROR.
        if (result == null || result.isEmpty()) {
            throw new NetException(NetCode.NET_PARSE_ERROR, "result is null");
        }
        try {
            resultJson = new JSONObject(result);
            //error_code 为 0 或缺省时视为成功
            errorCode = resultJson.optInt("error_code", NetCode.DEFAULT);
            message = resultJson.optString("error_msg");
            // For example, {"error_code":7,"error_msg":"x"} reaches the global exception handler,
            // if one is set, and then throws NetException(7, "x"). A reply of {"data":1} keeps
            // DEFAULT and passes.
            if (errorCode != NetCode.SUCCESS && errorCode != NetCode.DEFAULT) {
                if (AccountSDK.getExceptionHandler() != null) {
                    AccountSDK.getExceptionHandler().handleException(mContext, errorCode, message);
                }
                throw new NetException(errorCode, message);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object, such as plain HTML, becomes NET_PARSE_ERROR with an
            // empty message.
            throw new NetException(NetCode.NET_PARSE_ERROR, "");
        }
        // Only a reply that passed the envelope check reaches the subclass.
        return parse(result);
    }

    public AbstractNetParser setCache(boolean isCache) {
        this.isCache = isCache;
        return this;
    }

}
