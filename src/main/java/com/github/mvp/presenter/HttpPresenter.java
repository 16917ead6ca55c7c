/*
 * Builds a Retrofit service lazily on first use and keeps it for the life of the presenter. The
 * service runs on the shared OkHttp client plus a 5 MiB disk cache in the http folder of the cache
 * directory. A network interceptor turns a request's cache header into a Cache-Control max-age on
 * the response so the cache keeps that answer. Retrofit callbacks run through the view's handler.
 */
package com.github.mvp.presenter;

import android.content.Intent;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.github.lorsavan.http.HttpDataProcess;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * A presenter that talks to the server through a Retrofit interface (getApiServerClass) on the
 * app's shared OkHttp client. A request's "cache: n" header keeps its answer for n seconds.
 */
public abstract class HttpPresenter<V extends MvpInterface.ViewInterface, A> extends Presenter<V> {
    /** One cache for all presenters: OkHttp allows one Cache per directory. */
    private static Cache cache;
    private A apiServer;
    private HttpDataProcess<V> process;

    public HttpPresenter(V mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
    }

    /**
     * The Retrofit interface the service is created from; it is read once, on the first
     * getApiServer call.
     */
    public abstract Class<A> getApiServerClass();

    public A getApiServer() {
        if (apiServer == null) {
            File cacheDir = new File(getView().getContext().getCacheDir(), "http");
            // Reuses the single static Cache unless none exists yet or its directory differs from
            // this context's cache folder.
            if (cache == null || !cache.directory().equals(cacheDir)) {
                cache = new Cache(cacheDir, 5 * 1024 * 1024);
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getView().getContext().getString(R.string.base_url))
                    .client(HttpUtils.getInstance().getClient().newBuilder()
                            .cache(cache)
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();
                                    String seconds = request.header("cache");
                                    Response response = chain.proceed(request.newBuilder().removeHeader("cache").build());
                                    return seconds == null ? response : response.newBuilder()
                                            .header("Cache-Control", "max-age=" + seconds).removeHeader("Pragma").build();
                                }
                            }).build())
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .callbackExecutor(getView().getHandler()::post) // answers on the main thread, as on Android
                    .build();
            apiServer = retrofit.create(getApiServerClass());
        }
        return apiServer;
    }

    public HttpDataProcess<V> getProcess() {
        // Created on the first call and reused afterwards, bound to this presenter's view.
        if (process == null) {
            process = new HttpDataProcess<V>(getView());
        }
        return process;
    }
}
