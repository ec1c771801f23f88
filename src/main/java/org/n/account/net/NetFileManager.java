/*
 * Runs one file download or upload over its own OkHttpClient, configured from a Builder that
 * collects the url, mode, params, parser, strategies, timeouts and callback. build() creates the
 * client, adding progress and strategy interceptors when requested. download() streams the body
 * into a file or hands it to a zip handler, while upload() sends a file as a multipart form. Each
 * enqueued call is recorded in a static map keyed by url, so cancel(url) can stop it later.
 * Download results reach the callback on OkHttp's callback thread, and upload results are posted
 * to the main looper.
 */
package org.n.account.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.interlaken.common.utils.FileUtil;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.net.CerHelper;
import org.n.account.core.utils.SessionHelper;
import org.n.account.core.utils.Utils;
import org.n.account.net.impl.INetParser;
import org.n.account.net.impl.INetStrategy;

@NotProguard
public class NetFileManager<T> {
    public static final String TAG = "NetFileManager";

    /**
     * Shared by all managers, it maps a url to its most recent call, and a later request for the
     * same url replaces the entry. Weak references let finished calls be collected without
     * removing them. The map is created lazily by the first download or upload.
     */
    public static HashMap<String, WeakReference<Call>> mCallMaps;

    /**
     * Compile-time-only annotation that holds the zip operation names as string constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @NotProguard
    public @interface OpType {
        String GZIP = "gzip";
        String DEFAULT = "default";
    }

    /**
     * Returns a raw Builder, so its setters chain without a type argument.
     */
    public static Builder newBuilder(Context c) {
        return new Builder(c);
    }

    /**
     * The builder is read live, not copied, so fields changed after build(), such as method in
     * upload(), are seen by the interceptors.
     */
    public Builder<T> mBuilder;
    public OkHttpClient mHttpClient;

    /**
     * 取消上传或者下载请求
     *
     * @param url 下载的url, data/上传的key data.requestUrl
     */
    @NotProguard
    public static void cancel(String url) {
        // Each lookup step can come up empty: no request yet, an unknown url, or a call already
        // collected. In each case the method returns quietly. Only the latest call for a url can
        // be cancelled.
        if (mCallMaps == null) {
            return;
        }
        WeakReference<Call> ref = mCallMaps.get(url);

        if (ref == null) {
            return;
        }
        Call call = ref.get();
        if (call == null) {
            return;
        }
        // Exceptions from cancel are swallowed, so cancelling does not propagate them to the
        // caller.
        try {
            call.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Timeouts are given in milliseconds, with builder defaults of 5000 for connect and 300000 for
     * read and write. The interceptors depend on the builder's state at this moment.
     */
    private NetFileManager(final Builder<T> builder) {
        this.mBuilder = builder;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The logging interceptor is attached with level NONE, so it records nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(logging);
        // Without a verifier, OkHttp's default hostname check stays in place.
        if (builder.hostnameVerifier != null) {
            okBuilder.hostnameVerifier(builder.hostnameVerifier);
        }
        //下载进度条
        if (builder.method == HttpMethod.DOWNLOAD && builder.showProgress) {
            // As a network interceptor it wraps the body that comes off the wire, before
            // download() reads it, so progress is reported to netFileCallback as the body is
            // consumed.
            okBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    // upload() switches the method after the client is built.
                    if (builder.method != HttpMethod.DOWNLOAD) {
                        return originalResponse;
                    }
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), builder.netFileCallback))
                            .build();
                }
            });
        }
        //如果config中配置了策略
        if (builder.netStrategies != null && !builder.netStrategies.isEmpty()) {
            okBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response sent = null;
                    try {
                        // Each strategy may rewrite the request. A null return keeps the previous
                        // request, so rewrites chain in list order.
                        for (INetStrategy strategy : builder.netStrategies) {
                            Request req = (Request) strategy.requestStrategy(request);

                            if (req != null) {
                                request = req;
                            }
                        }

                        Response response = chain.proceed(request);
                        sent = response;
                        // Response strategies see the same response in the same order, and their
                        // return values are ignored.
                        for (INetStrategy strategy : builder.netStrategies) {
                            strategy.responseStrategy(response);
                        }
                        // Clearing the builder's list means later requests through this client
                        // skip every strategy, though the interceptor stays installed. The list is
                        // not cleared if a strategy throws.
                        builder.netStrategies.clear();
                        return response;
                    } catch (Exception e) {
                    }
                    // If any strategy throws, the request is sent again with the last assembled
                    // request, once a reply already obtained is closed. By then the first attempt
                    // may already have reached the server.
                    if (sent != null) sent.close();
                    return chain.proceed(request);
                }
            });
        }
        mHttpClient = okBuilder.build();
    }

    /**
     * Enqueues the download and returns at once. downloadFilePath must be set, and its missing
     * parent directories are created first. Extra and public params are sent as a form body only
     * for POST; GET sends none.
     */
    public void download() {
        // FORCE_NETWORK makes the file come from the server rather than from an HTTP cache.
        final Request.Builder request = new Request.Builder().url(mBuilder.url).cacheControl(CacheControl.FORCE_NETWORK);
        final File file = mBuilder.downloadFilePath;
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (mBuilder.requestMethod == HttpMethod.POST) {
            if (mBuilder.mExtraParams != null) {
                for (Map.Entry<String, String> entry : mBuilder.mExtraParams.entrySet()) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            if (mBuilder.enablePublicParams) {
                Utils.assembleBasicParams(mBuilder.mContext, bodyBuilder);
            }
        }

        if (mBuilder.netFileCallback != null) {
            // The start callback runs on the caller's thread, before the call is enqueued.
            mBuilder.netFileCallback.onInternalStart();
        }
        Call call;
        if (mBuilder.requestMethod == HttpMethod.POST) {
            call = mHttpClient.newCall(request.post(bodyBuilder.build()).build());
        } else {
            call = mHttpClient.newCall(request.get().build());
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mBuilder.netFileCallback != null) {
                    //Http 连接错误，例如host not found, connect timeout
                    mBuilder.netFileCallback.onInternalFailure(NetCode.NET_UNKNOWN_ERROR, e.getMessage());
                    mBuilder.netFileCallback.onInternalFinish();
                }
            }

            @Override
            public void onResponse(Call call,
                                   final Response response) throws IOException {
                // A null response maps to NET_UNKNOWN_ERROR. Any status other than 200, such as
                // 304 or 404, goes to the else branch with the status itself as the error code.
                int code = response == null ? NetCode.NET_UNKNOWN_ERROR : response.code();
                if (response != null && code == NetCode.DOWNLOAD_FILE_SUCCESS) {
                    try {
                        //是否有自行处理文件的类
                        if (mBuilder.netFileZipHandler != null) {
                            // The zip handler takes over the response body entirely, including
                            // writing or unpacking into file.
                            mBuilder.netFileZipHandler.unzip(mBuilder.mContext, file, response);
                        } else {
                            ResponseBody body = response.body();
                            // The whole body is copied into file, replacing its contents. Sink and
                            // body close in finally, and a failed write surfaces as an IOException
                            // in the catch below.
                            BufferedSink sink = Okio.buffer(Okio.sink(file));
                            try {
                                sink.writeAll(Okio.buffer(body.source()));
                                sink.flush();
                            } finally {
                                sink.close();
                                body.close();
                            }
                        }
                        if (mBuilder.netFileCallback != null) {
                            if (mBuilder.parser != null) {
                                // The parser receives an empty string, not the body. A parser that
                                // rejects empty input throws NetException and takes the branch
                                // that deletes the file.
                                mBuilder.netFileCallback.onInternalSuccess(mBuilder.parser.parse(false, ""));
                            } else {
                                // Without a parser, the success value is the File itself.
                                mBuilder.netFileCallback.onInternalSuccess(mBuilder.downloadFilePath);
                            }
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    } catch (IOException e) {
                        // A failed write or unzip is reported as DOWNLOAD_FILE_UNZIP_FAILED, and
                        // any partial file is left on disk.
                        if (mBuilder.netFileCallback != null) {
                            //文件分析失败
                            mBuilder.netFileCallback.onInternalFailure(NetCode.DOWNLOAD_FILE_UNZIP_FAILED, e.getMessage());
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    } catch (NetException e) {
                        //解析失败，删除已下载的文件
                        FileUtil.forceDelete(file);
                        if (mBuilder.netFileCallback != null) {
                            mBuilder.netFileCallback.onInternalFailure(NetCode.NET_PARSE_ERROR, e.getMessage());
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    }
                } else {
                    if (response != null) {
                        // The unread body is closed so the connection can be released.
                        response.close();
                    }
                    if (mBuilder.netFileCallback != null) {
                        //Http 连接错误，其他错误码
                        mBuilder.netFileCallback.onInternalFailure(code, "");
                        mBuilder.netFileCallback.onInternalFinish();
                    }
                }
            }
        });


        if (mCallMaps == null) {
            mCallMaps = new HashMap<>();
        }
        // The call is registered after enqueueing and replaces any earlier call for the same url.
        mCallMaps.put(mBuilder.url, new WeakReference<>(call));
    }

    /**
     * Checks the file, optionally replaces it with the zip handler's output, builds a multipart
     * body and enqueues it. A null uploadFile throws. A missing file is reported through onFailure
     * and onFinish without sending anything.
     */
    public void upload() throws Exception {
        if (mBuilder.uploadFile == null) {
            throw new Exception("uploadFile has to be set");
        }
        if (!mBuilder.uploadFile.exists()) {
            mBuilder.netFileCallback.onFailure(NetCode.FILE_NOT_EXIST,
                    "file not exist. path is " + mBuilder.uploadFile.getAbsolutePath());
            mBuilder.netFileCallback.onFinish();
            return;
        }
        // The download progress interceptor reads the method, so the reply is not reported as
        // upload progress.
        mBuilder.method = HttpMethod.UPLOAD;
        Request.Builder builder = new Request.Builder().url(mBuilder.url);

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        File uploadFile = mBuilder.uploadFile;
        //是否有经过parse类压缩文件
        if (mBuilder.netFileZipHandler != null) {
            // The zip handler's file is what gets sent, but the form part keeps the original
            // file's name.
            uploadFile = mBuilder.netFileZipHandler.zip(mBuilder.mContext, mBuilder);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData(mBuilder.uploadFileKey, mBuilder.uploadFile.getName(), requestBody);
        // Form parts go in this order: extra params, then the file part, then public params.
        if (mBuilder.mExtraParams != null) {
            for (Map.Entry<String, String> entry : mBuilder.mExtraParams.entrySet()) {
                multiBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        multiBuilder.addPart(part);
        if (mBuilder.enablePublicParams) {
            Utils.assembleBasicParams(mBuilder.mContext, multiBuilder);
        }

        //对上传的文件参数进行处理
        CerHelper cerHelper = CerHelper.getInstance();
        // Upload params built from the context and extra params are handed to CerHelper, keyed by
        // the url, before the request is built.
        cerHelper.putUploadParams(mBuilder.url, SessionHelper.getUploadParams(mBuilder.mContext, mBuilder.mExtraParams));


        if (mBuilder.showProgress) {
            // With progress on, the whole multipart body is wrapped, including the params as well
            // as the file.
            builder.post(new ProgressRequestBody(multiBuilder.build(), mBuilder.netFileCallback));
        } else {
            builder.post(multiBuilder.build());
        }

        //异步上传
        Handler handler = null;
        // The main-thread handler exists only when there is a callback; every later use of
        // mainHandler is also behind a callback check.
        if (mBuilder.netFileCallback != null) {
            handler = new Handler(Looper.getMainLooper());
            mBuilder.netFileCallback.onInternalStart();
        }
        // A final copy is needed for capture by the callbacks, and it is null when no callback was
        // set.
        final Handler mainHandler = handler;
        Call call = mHttpClient.newCall(builder.build());
        // This is the file that was sent, either the zip output or the original, and it is deleted
        // once the call ends either way.
        final File file = uploadFile;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (mBuilder.netFileCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //Http 连接错误，例如host not found, connect timeout
                            mBuilder.netFileCallback.onInternalFailure(NetCode.NET_UNKNOWN_ERROR, e.getMessage());
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    });
                }
                // On a connection failure the file is deleted as well. Without a zip handler, this
                // removes the caller's own uploadFile.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, and results are posted to the main
                // thread. Other statuses than 2xx fail with the status as the code.
                if (response != null && response.code() >= 200 && response.code() < 300 && mBuilder.netFileCallback != null) {
                    // string() reads and closes the body on OkHttp's thread, so only the text
                    // crosses to the main thread.
                    final String result = response.body().string();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Without a parser, no success is delivered, only finish.
                            if (mBuilder.parser != null) {
                                try {
                                    // The parser applies its envelope check to the reply text. A
                                    // NetException is delivered as a failure carrying its own code
                                    // and message.
                                    mBuilder.netFileCallback.onInternalSuccess(mBuilder.parser.parse(false, result));
                                } catch (NetException e1) {
                                    mBuilder.netFileCallback.onInternalFailure(e1.getErrorCode(), e1.getMessage());
                                }
                            }
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    });
                } else if (mBuilder.netFileCallback != null) {
                    // A null response maps to NET_UNKNOWN_ERROR; otherwise the HTTP status, such
                    // as 500, becomes the error code.
                    final int code = response == null ? NetCode.NET_UNKNOWN_ERROR : response.code();
                    if (response != null) {
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //Http 连接错误，其他错误码
                            mBuilder.netFileCallback.onInternalFailure(code, "");
                            mBuilder.netFileCallback.onInternalFinish();
                        }
                    });
                }

                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        });

        if (mCallMaps == null) {
            mCallMaps = new HashMap<>();
        }
        mCallMaps.put(mBuilder.url, new WeakReference<>(call));
    }


    /**
     * Mutable settings that NetFileManager reads. method selects download or upload handling and
     * the progress interceptor, while requestMethod selects POST or GET for downloads only.
     */
    public static class Builder<E> {
        public Context mContext;

        public String url;
        /**
         * The default is DOWNLOAD, so a progress interceptor is installed at build() whenever
         * showProgress is already set.
         */
        public int method = HttpMethod.DOWNLOAD;
        public File downloadFilePath;
        public HostnameVerifier hostnameVerifier;

        public INetParser<E> parser;
        public List<INetStrategy> netStrategies;
        public UINetFileCallback netFileCallback;

        public long connectTimeout = 5000;
        public long readTimeout = 300000;
        public long writeTimeout = 300000;

        /**
         * POST is the default, which makes download() send extra and public params as a form body.
         */
        public int requestMethod = HttpMethod.POST;
        public boolean enablePublicParams = true;


        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Created lazily by addParam, and null means no extra params. A repeated key keeps its
         * last value.
         */
        public HashMap<String, String> mExtraParams;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setDownloadFilePath(File file) {
            this.downloadFilePath = file;
            return this;
        }

        public Builder setParser(INetParser<E> parser) {
            this.parser = parser;
            return this;
        }

        public Builder setNetFileCallback(UINetFileCallback netCallback) {
            this.netFileCallback = netCallback;
            return this;
        }

        //毫秒
        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        //毫秒
        public Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        //毫秒
        public Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Strategies run in insertion order. The built manager's interceptor uses this same list
         * and clears it after a successful pass.
         */
        public Builder addNetStrategy(INetStrategy strategy) {
            if (netStrategies == null) {
                netStrategies = new ArrayList<>();
            }
            netStrategies.add(strategy);
            return this;
        }

        public Builder addParam(String key, String value) {
            if (mExtraParams == null) {
                mExtraParams = new HashMap<>();
            }
            mExtraParams.put(key, value);
            return this;
        }

        public File uploadFile;
        public String uploadFileKey;

        /**
         * The key is the multipart field name. The server sees the file under that name with the
         * file's own name.
         */
        public Builder setUploadFile(String key, File file) {
            this.uploadFile = file;
            this.uploadFileKey = key;
            return this;
        }

        public boolean showProgress;

        /**
         * For downloads this must be set before build(), because the progress interceptor is only
         * added at construction. For uploads it is read when upload() runs.
         */
        public Builder showProgress(boolean show) {
            showProgress = show;
            return this;
        }

        public INetFileZipHandler netFileZipHandler;

        public Builder setNetFileZipHandler(INetFileZipHandler handler) {
            this.netFileZipHandler = handler;
            return this;
        }

        /**
         * Each call builds a new manager and client that share this builder, so later setter calls
         * affect every manager built from it.
         */
        public NetFileManager build() {
            return new NetFileManager<E>(this);
        }

        public Builder setRequestMethod(int requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder setEnablePublicParams(boolean enablePublicParams) {
            this.enablePublicParams = enablePublicParams;
            return this;
        }
    }
}
