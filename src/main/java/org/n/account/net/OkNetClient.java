/*
 * Builds and sends HTTP requests through OkHttp, then delivers each reply to the callback of the
 * assembler that started it, on the main thread. The caller gets an assembler from newAssembler(),
 * fills in its URL, method, body, callback, parser and strategies, and calls build().execute(). A
 * single interceptor lets the assembler's strategies rewrite the outgoing request and inspect the
 * response, and retries once after a socket timeout. Each enqueued call is kept in a static map
 * keyed by its URL path, so cancel() and cancelAll() can stop calls from any client instance.
 */
package org.n.account.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.interlaken.common.net.NetworkInfoUtil;
import org.n.account.core.AccountSDK;
import org.n.account.core.constant.AlexConstant;
import org.n.account.net.impl.INetAssembler;
import org.n.account.net.impl.INetCallback;
import org.n.account.net.impl.INetClient;
import org.n.account.net.impl.INetParser;
import org.n.account.net.impl.INetStrategy;

/**
 * OkHttp-based client. Each newAssembler() call replaces the assembler, and execute() sends
 * whatever the latest assembler holds; its reply goes to that assembler's callback.
 */
public class OkNetClient extends AbstractNetClient<RequestBody> {

    /**
     * The assembler most recently returned by newAssembler(), which execute() reads; it must be
     * set before execute() runs.
     */
    public AbstractNetAssembler<RequestBody> netAssembler;
    /**
     * Created the first time a reply arrives off the main thread, then reused to post callback
     * work to the main looper.
     */
    public Handler handler;
    public Context mContext;
    public OkHttpClient okHttpClient;
    /**
     * Shared by every client instance and keyed by URL path, so a newer call to the same path
     * replaces the older entry.
     */
    public static HashMap<String, WeakReference<Call>> mCallMaps;

    public static final String TAG = "OkNetClient";

    public static final int MAX_RETRY_NUM = 1;
    /**
     * Shared by all requests of this client and reset to zero only in onResponse.
     */
    public AtomicInteger mRetryCount = new AtomicInteger(0);

    public OkNetClient(Context context) {
        super();
        this.mContext = context.getApplicationContext();
        // Reads and writes time out after 30 seconds and connects after 10. DNS failures come
        // through SafeDns, and the interceptor below runs before each network attempt.
        this.okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .dns(new SafeDns())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request r = chain.request();
                        // The assembler that sent this request, though a newer one may have
                        // replaced it since.
                        AbstractNetAssembler<RequestBody> netAssembler = (AbstractNetAssembler<RequestBody>) r.tag();

                        // Requests without strategies pass straight through with no retry
                        // handling.
                        if (netAssembler == null || netAssembler.netStrategies == null) {
                            return chain.proceed(r);
                        }

                        Response sent = null;
                        try {
                            // Strategies run in the order they were added, and each sees the
                            // request the previous one returned. A null return keeps the current
                            // request.
                            for (INetStrategy strategy : netAssembler.netStrategies) {
                                Request tmp = (Request) strategy.requestStrategy(r);
                                if (tmp != null) {
                                    r = tmp;
                                }
                            }
                            Response resp = chain.proceed(r);
                            sent = resp;
                            // Every strategy sees the same response, and the list is then cleared,
                            // so a strategy never runs twice for one assembler.
                            for (INetStrategy strategy : netAssembler.netStrategies) {
                                strategy.responseStrategy(resp);
                            }
                            netAssembler.netStrategies.clear();
                            return resp;
                        } catch (SocketTimeoutException e) {
                            // With MAX_RETRY_NUM at 1, a first timeout reads 0 from the counter
                            // and retries. If that retry also times out, the counter reads 1 and
                            // the loop ends.
                            while (mRetryCount.getAndAdd(1) < MAX_RETRY_NUM) {
                                try {
                                    Response resp = chain.proceed(r);
                                    sent = resp;
                                    for (INetStrategy strategy : netAssembler.netStrategies) {
                                        strategy.responseStrategy(resp);
                                    }
                                    netAssembler.netStrategies.clear();
                                    return resp;
                                } catch (SocketTimeoutException ee) {
                                    //超时则继续重试
                                } catch (Exception eee) {
                                    //其他异常，不重试
                                    if (sent != null) sent.close();
                                    // A non-timeout error during the retry makes one more plain
                                    // attempt, with no strategies run.
                                    return chain.proceed(r);
                                }
                            }
                        } catch (Exception e) {
                            // Any other error during strategy handling falls back to a plain
                            // proceed of the current request, once a reply already obtained is
                            // closed. Errors from that proceed go to OkHttp's failure callback.
                            if (sent != null) sent.close();
                            return chain.proceed(r);
                        }
                        // Reached after retries are used up, as in the second timeout above. This
                        // makes one last attempt, and its exception goes to onFailure.
                        return chain.proceed(r);
                    }
                })
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Hostname checks are delegated unchanged to OkHttp's standard verifier.
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                }).build();

    }

    @Override
    public void execute() {

        // When offline, no request is made. Strategies receive a null response, their errors are
        // swallowed, and the callback gets NET_CONNECTION_ERROR followed by onFinish.
        if (!NetworkInfoUtil.isNetworkConnected(mContext)) {

            // Each request outcome (no network, failure or success) logs the URL and a result
            // string under the same event.
            if (AccountSDK.getAlexLogWatcher() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("url_s", netAssembler.url);
                bundle.putString("result_code_s", "No network connection");
                AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_URL_REQUEST, bundle);
            }

            // Strategies run once with a null response so that they still finish when no request
            // is made.
            if (netAssembler.netStrategies != null) {
                for (INetStrategy strategy : netAssembler.netStrategies) {
                    try {
                        strategy.responseStrategy(null);
                    } catch (Exception e) {
                    }
                }
                netAssembler.netStrategies.clear();
            }

            if (netAssembler.callback != null) {
                netAssembler.callback.onFailure(NetCode.NET_CONNECTION_ERROR, "No network connection");
                netAssembler.callback.onFinish();
            }
            return;
        }

        // A method other than GET or POST leaves the builder's default, which in OkHttp is GET.
        Request.Builder builder = new Request.Builder().url(netAssembler.url).tag(netAssembler);

        // Only POST sends the assembler's request body.
        if (netAssembler.method == HttpMethod.GET) {
            builder.get();
        } else if (netAssembler.method == HttpMethod.POST) {
            builder.post(netAssembler.requestBody);
        }

        // onStart runs on the caller's thread before the call is queued, so it always comes before
        // any reply.
        if (netAssembler.callback != null) {
            netAssembler.callback.onStart();
        }
        // enqueue runs the call on OkHttp's dispatcher threads, and its callbacks normally arrive
        // off the main thread.
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {

            String result = null;
            // This request's assembler: a later newAssembler() call must not take its reply.
            AbstractNetAssembler<RequestBody> netAssembler = OkNetClient.this.netAssembler;

            @Override
            public void onFailure(Call call, final IOException e) {
                // Callbacks run directly when already on the main thread and are otherwise posted
                // there, so the callback always sees onFailure then onFinish on the main thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    if (netAssembler.callback != null) {
                        netAssembler.callback.onFailure(NetCode.NET_UNKNOWN_ERROR, e.getMessage());
                        netAssembler.callback.onFinish();
                    }
                } else {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (netAssembler.callback != null) {
                                netAssembler.callback.onFailure(NetCode.NET_UNKNOWN_ERROR, e.getMessage());
                                netAssembler.callback.onFinish();
                            }
                        }
                    });
                }

                // Logging runs on the thread that received the failure, apart from callback
                // delivery.
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url_s", netAssembler.url);
                    bundle.putString("result_code_s", e.getMessage());
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_URL_REQUEST, bundle);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any reply that reaches this point resets the timeout retry budget for later
                // requests.
                mRetryCount.set(0);
                ResponseBody body = response.body();
                MediaType contentType = body.contentType();
                // UTF-8 is the default. A charset parameter in the Content-Type replaces it, and
                // an unsupported one leaves UTF-8 in place.
                Charset charset = Util.UTF_8;
                if (contentType != null) {
                    try {
                        charset = contentType.charset(charset);
                    } catch (Exception e) {
                    }
                }

                try {
                    // bytes() reads the whole body into memory and closes it.
                    result = new String(body.bytes(), charset.name());
                } catch (Exception e) {
                    // Reported as any other failure: on the main thread, and only to a callback.
                    onFailure(call, new IOException(e.getMessage()));
                    return;
                }

                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    if (netAssembler.callback != null) {
                        try {
                            // With no parser the raw text is passed on; otherwise the parsed value
                            // is. A NetException from the parser becomes onFailure with its own
                            // code, and onFinish follows in both cases.
                            if (netAssembler.parser == null) {
                                netAssembler.callback.onSuccess(result);
                            } else {
                                netAssembler.callback.onSuccess(netAssembler.parser.parse(false, result));
                            }
                        } catch (NetException e) {
                            netAssembler.callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                        netAssembler.callback.onFinish();
                    }
                } else {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (netAssembler.callback != null) {
                                try {
                                    if (netAssembler.parser == null) {
                                        netAssembler.callback.onSuccess(result);
                                    } else {
                                        netAssembler.callback.onSuccess(netAssembler.parser.parse(false, result));
                                    }
                                } catch (NetException e) {
                                    netAssembler.callback.onFailure(e.getErrorCode(), e.getMessage());
                                }
                                netAssembler.callback.onFinish();
                            }
                        }
                    });
                }

                // "success" is logged once the body is read, even if the parser later rejects it
                // on the main thread.
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url_s", netAssembler.url);
                    bundle.putString("result_code_s", "success");
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_URL_REQUEST, bundle);
                }
            }
        });
        // The call is registered after it is queued. A URL without a path is not registered and
        // cannot be cancelled by name.
        ensureCallMaps();
        Uri uri = Uri.parse(netAssembler.url);
        if (uri.getPath() != null) {
            mCallMaps.put(uri.getPath(), new WeakReference<>(call));
        }
    }

    @Override
    public INetAssembler<RequestBody> newAssembler() {
        // Replaces the client's current assembler. Requests already in flight keep theirs through
        // the request tag and the callback's captured field.
        this.netAssembler = new OkNetAssembler(this);
        return netAssembler;
    }

    public static class OkNetAssembler extends AbstractNetAssembler<RequestBody> {

        public OkNetAssembler(INetClient netClient) {
            super(netClient);
        }

        @Override
        public OkNetAssembler url(String url) {
            this.url = url;
            return this;
        }

        @Override
        public OkNetAssembler requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        @Override
        public OkNetAssembler method(int method) {
            this.method = method;
            return this;
        }

        @Override
        public OkNetAssembler callback(INetCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public INetAssembler addNetStrategy(INetStrategy strategy) {
            if (strategy == null) {
                return this;
            }
            if (netStrategies == null) {
                netStrategies = new ArrayList<>();
            }
            netStrategies.add(strategy);
            return this;
        }

        @Override
        public INetAssembler parser(INetParser parser) {
            this.parser = parser;
            return this;
        }

        @Override
        public INetClient build() {
            // Returns the owning client, so a call chain can end with build().execute().
            return netClient;
        }
    }

    /**
     * The map is created once, with the check repeated inside the lock in case two threads both
     * found it null.
     */
    public static void ensureCallMaps() {
        if (mCallMaps == null) {
            synchronized (OkNetClient.class) {
                if (mCallMaps == null) {
                    mCallMaps = new HashMap<>();
                }
            }
        }
    }

    /**
     * 取消路径以<code>apiName</code>结尾的第一个请求
     *
     * @param apiName /index.php
     */
    public static void cancel(String apiName) {
        // Failures while searching or cancelling are swallowed.
        try {
            if (mCallMaps == null || mCallMaps.isEmpty()) {
                return;
            }
            String key = null;
            Set<String> maps = mCallMaps.keySet();

            if (maps == null) {
                return;
            }

            // Keys are URL paths matched by suffix, so "/index.php" matches "/v1/index.php".
            // HashMap order decides which match is taken first.
            for (String k : maps) {
                if (k.endsWith(apiName)) {
                    key = k;
                    break;
                }
            }

            if (key == null) {
                return;
            }

            WeakReference<Call> ref = mCallMaps.get(key);

            // The Call may already have been garbage-collected or cancelled, and in either case
            // nothing is done.
            if (ref != null && ref.get() != null && !ref.get().isCanceled()) {
                ref.get().cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 取消已启动的所有请求
     */
    public static void cancelAll() {
        // Cancels every registered call that is still reachable and not yet cancelled. Entries
        // stay in the map afterwards.
        if (mCallMaps == null || mCallMaps.isEmpty()) {
            return;
        }
        for (Map.Entry<String, WeakReference<Call>> entry : mCallMaps.entrySet()) {
            if (entry != null && entry.getValue() != null) {
                Call call = entry.getValue().get();
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }

            }
        }
    }
}
