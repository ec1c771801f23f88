/*
 * Response hook that extracts the 'psf' session map from the response headers and stores it in
 * CerHelper. When SessionHelper returns null, the map stored earlier is kept.
 */
package org.n.account.core.net;

import android.content.Context;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.utils.SessionHelper;
import org.n.account.net.impl.INetStrategy;

/**
 * Used to extract 'psf' cookie from response headers.
 */
@NotProguard
public class CerWebResponseStrategy implements INetStrategy<Request, Response>{
    public Context mContext;

    public CerWebResponseStrategy(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Request requestStrategy(Request rawRequest) {
        return null;
    }

    @Override
    public Response responseStrategy(Response response) {
        // A non-null result replaces the whole stored map rather than merging into it.
        Map<String, String> map = SessionHelper.extractPsfFromHeaders(response.headers());
        if (map != null) {
            CerHelper.getInstance().putSessionMap(map);
        }
        return null;
    }
}
