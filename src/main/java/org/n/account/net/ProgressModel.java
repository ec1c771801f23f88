package org.n.account.net;

/**
 * One progress update of a transfer, handed from the transfer thread to the main thread.
 */
public class ProgressModel {

    public final long currentBytes;
    public final long contentLength;
    public final boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
