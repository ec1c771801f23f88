/*
 * Wraps a RequestBody so that every chunk written while uploading reports a running byte count to
 * a NetFileCallback. The content type and length come from the wrapped body, and only the write
 * path is intercepted.
 */
package org.n.account.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public final RequestBody requestBody;
    public final NetFileCallback netFileCallback;
    public BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, NetFileCallback netFileCallback) {
        this.requestBody = requestBody;
        this.netFileCallback = netFileCallback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            // The wrapped body writes into a counting sink, which forwards to OkHttp's sink.
            // Closing it in finally also closes that sink.
            bufferedSink = Okio.buffer(sink(sink));
            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (Exception e) {
            // Non-IO exceptions are printed and swallowed.
            e.printStackTrace();
            // A failed write fails the upload.
            if (e instanceof IOException) throw (IOException) e;
        } finally {
            if (bufferedSink != null) {
                bufferedSink.close();
            }
        }
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // Both start at zero. The length is fetched from the wrapped body after the first
            // write, so the first write is never trimmed.
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    // A write that would pass the known length is trimmed to what remains: with a
                    // length of 100, 90 bytes written and a chunk of 20, only 10 are forwarded.
                    if (contentLength > 0 && bytesWritten < contentLength && bytesWritten + byteCount >= contentLength) {
                        byteCount = contentLength - bytesWritten;
                    }
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        contentLength = ProgressRequestBody.this.contentLength();
                    }
                    bytesWritten += byteCount;
                    // Done becomes true once the running total reaches the length.
                    netFileCallback.update(bytesWritten, contentLength, bytesWritten >= contentLength);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof IOException) throw (IOException) e;
                }
            }
        };
    }
}
