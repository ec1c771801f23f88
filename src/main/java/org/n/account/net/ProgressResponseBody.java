/*
 * Wraps an OkHttp response body so that every read through source() reports progress to
 * netFileCallback. Each report carries the running byte count, the total length and whether the
 * end of the stream was hit. Content type and length pass straight through from the wrapped body.
 */
package org.n.account.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a body and reports download progress to netFileCallback as bytes are read.
 */
public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final NetFileCallback netFileCallback;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, NetFileCallback netFileCallback) {
        this.responseBody = responseBody;
        this.netFileCallback = netFileCallback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created once and cached, so repeated source() calls share one stream and one running
        // count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long bytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks the end of the stream: it adds nothing and sets the done
                    // flag. On a 17384-byte body, reads of 8192, 8192, 1000 and -1 report 8192,
                    // 16384, 17384, then 17384 with done true.
                    bytesRead += read != -1 ? read : 0;
                    if (netFileCallback != null) {
                        // Called on whichever thread reads the body. contentLength is -1 when the
                        // length is unknown.
                        netFileCallback.update(bytesRead, contentLength(), read == -1);
                    }
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
