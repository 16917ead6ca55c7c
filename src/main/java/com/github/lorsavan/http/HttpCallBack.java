package com.github.lorsavan.http;

import java.io.IOException;

import okhttp3.Call;

/**
 * The answer to one request, given on the main thread (or the caller's handler).
 */
public interface HttpCallBack {
    /**
     * Network failure, or a non-2xx status reported as "HTTP <code>".
     */
    void onError(Call call, IOException e);

    void onSuccess(Call call, String body);
}
