package org.n.account.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * <p>description：对文件的处理接口,如果需要对文件进行 zip/unzip 需要实现
 */
public interface INetFileZipHandler {

    /**
     * 实现op方法，只需要返回NetFileManager.OpType.{}
     * @return 压缩方式
     */
    String operatorType();

    /**
     * 需要先把文件压缩掉再上传出去，因此需要自己实现这里
     *
     * @param context 上下文
     * @param builder 配置生成的builder
     * @return file
     * @throws IOException io
     */
    File zip(Context context, NetFileManager.Builder builder) throws IOException;

    /**
     * @param context  上下文
     * @param file     下载下来的文件
     * @param response 可通过response获取Header信息
     * @throws IOException io
     */
    void unzip(Context context, File file, Response response) throws IOException;
}
