package com.github.lorsavan.http;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * The answer to one download, given on the caller's handler: progress as it goes, then the file.
 */
public interface HttpFileCallBack {
    void onError(Call call, IOException e);

    void onSuccess(Call call, File file);

    /**
     * allByte is -1 when the server sends no content length.
     */
    void onProgress(long progressByte, long allByte);
}
