package org.n.account.net;

/**
 * bytesWritten counts up to contentLength; done marks the final call.
 */
public interface NetFileCallback {
    /**
     * @param bytesWritten 下载了多少字节
     * @param contentLength 整个文件多少字节
     * @param done true 代表写入完毕
     */
    void update(long bytesWritten, long contentLength, boolean done);
}
