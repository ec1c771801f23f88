/*
 * Response hook that reads the login JSON and records the server key and session cookies for
 * LoginParser. The whole body is buffered and read through a clone, so the body can still be read
 * afterwards. The key comes from "data.key", or from NjordIdHelper's stored key when that is
 * empty. It is saved as the server cer and then passed to SessionHelper, which pulls the psu
 * session map from the response headers.
 */
package org.n.account.core.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.utils.NjordIdHelper;
import org.n.account.core.utils.SessionHelper;
import org.n.account.net.impl.INetStrategy;

@NotProguard
public class CerResponseStrategy implements INetStrategy<Request, Response> {

    public Context mContext;

    public CerResponseStrategy(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Request requestStrategy(Request rawRequest) {
        return null;
    }

    @Override
    public Response responseStrategy(Response response) {
        BufferedSource source = response.body().source();
        Buffer buffer = null;
        try {
            // Forces the whole body into the source's buffer; the clone below reads a copy, so the
            // bytes stay there for whoever reads the body next.
            source.request(Long.MAX_VALUE);
            buffer = source.buffer();

            // Read as UTF-8 unless the content type names a charset; only IO and JSON errors are
            // caught.
            MediaType contentType = response.body().contentType();
            JSONObject resultJson = new JSONObject(buffer.clone().readString(contentType == null ? Util.UTF_8 : contentType.charset(Util.UTF_8)));
            // A response without a "data" object throws here and the exception is swallowed, so
            // neither the server cer nor the session map is updated.
            JSONObject data = resultJson.getJSONObject("data");
            String key = data.optString("key");
            if (TextUtils.isEmpty(key)) {
                key = NjordIdHelper.getKey(mContext);
            }
            CerHelper.getInstance().putServerCer(key);

            Map<String, String> map = SessionHelper.extractPsuFromHeaders(response.headers(), key);
            if (map != null) {
                CerHelper.getInstance().putSessionMap(map);
            }
        } catch (IOException ignore) {
        }catch (JSONException jException){
        }finally {
            if (buffer != null) {
                buffer.close();
            }
        }
        return null;
    }
}
