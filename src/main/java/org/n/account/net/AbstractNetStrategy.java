/*
 * OkHttp-side strategy base: subclasses rewrite outgoing requests and inspect each reply as text.
 * The Response variant buffers the entire body and passes a UTF-8 copy of it to the String
 * variant.
 */
package org.n.account.net;

import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.n.account.net.impl.INetStrategy;

/**
 * <p>description：策略模式
 */
public abstract class AbstractNetStrategy implements INetStrategy<Request, Response> {

    @Override
    public abstract Request requestStrategy(Request request);

    @Override
    public Response responseStrategy(Response response) throws Exception {
        if (response == null) {
            // A null reply still reaches the String variant, as null, so subclasses must accept
            // null.
            responseStrategy((String) null);
            return null;
        }
        BufferedSource source = response.body().source();
        Buffer buffer = null;
        try {
            // Requesting Long.MAX_VALUE bytes buffers the entire body, or as much as the source
            // has.
            source.request(Long.MAX_VALUE);
            buffer = source.buffer();
            // The clone is consumed instead of the buffer itself, so the body's bytes stay unread
            // for later readers. The String result is ignored here.
            responseStrategy(buffer.clone().readString(Charset.forName("UTF-8")));
        } finally {
            if (buffer != null) {
                buffer.close();
            }
        }
        return response;
    }

    public abstract String responseStrategy(String netResponse) throws Exception;
}
