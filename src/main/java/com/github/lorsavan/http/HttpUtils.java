package com.github.lorsavan.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client over OkHttp: requests run off the main thread, answers come back on the
 * main thread (get) or on the caller's handler (post, downloadFile). An answer other than 2xx is
 * an error. A url without a scheme is taken relative to the base url given to init.
 */
public class HttpUtils {
    private static HttpUtils instance;
    private final String baseUrl;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtils(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void init(String baseUrl, Context context) {
        instance = new HttpUtils(baseUrl);
    }

    public static HttpUtils getInstance() {
        return instance;
    }

    private String url(String url) {
        return url.startsWith("http") ? url : baseUrl + url;
    }

    public void get(String url, HttpCallBack callBack) {
        send(client, mainHandler, new Request.Builder().url(url(url)).build(), callBack);
    }

    public void post(Handler handler, String url, RequestBody body, HttpCallBack callBack, int timeoutMs) {
        OkHttpClient timed = client.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        send(timed, handler, new Request.Builder().url(url(url)).post(body).build(), callBack);
    }

    private void send(OkHttpClient okHttpClient, final Handler handler, Request request, final HttpCallBack callBack) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String text = body.string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(call, text);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public void downloadFile(final Handler handler, String url, final File file, final HttpFileCallBack callBack) {
        client.newCall(new Request.Builder().url(url(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long all = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long progress = done;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onProgress(progress, all);
                                }
                            });
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(call, file);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
