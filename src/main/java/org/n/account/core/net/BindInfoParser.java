/*
 * Converts a bind response into a BindInfo by reading the "data" object from the inherited
 * resultJson field. The raw string argument is not read, and a null resultJson, a missing "data"
 * object or a JSON error all yield null.
 */
package org.n.account.core.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.model.BindInfo;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

public class BindInfoParser extends AbstractNetParser<BindInfo> {

    public BindInfoParser(Context context) {
        super(context);
    }

    @Override
    public BindInfo parse(String raw) throws NetException {
        if (resultJson == null) {
            return null;
        }
        try {
            return BindInfo.parseJson(resultJson.getJSONObject("data"));
        } catch (JSONException ignore) {
        }
        return null;
    }
}
