// Stand-in for the maker's private library org.interlaken.common: the common request parameters,
// DES-encrypted and Base64-encoded as the SDK's other parameters are.
package org.interlaken.common.utils;

import android.content.Context;

public class ParamUtils {

    private static final ParamUtils sInstance = new ParamUtils();

    public static ParamUtils getInstance() {
        return sInstance;
    }

    public String getCommonDesParams(Context context, String clientId, String channelId, String sessionId) {
        String params = "pkg=" + context.getPackageName() + "&client_id=" + clientId + "&channel_id=" + channelId
                + "&session_id=" + sessionId;
        return CipherUtil.encodeBase64(CipherUtil.DES_encrypt(params, ConvertUtil.getHttpDesKey()));
    }
}
