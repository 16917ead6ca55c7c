/*
 * Callbacks for an update check: request start and end, success, error and progress.
 */
package com.zalmevex.update;

/**
 * 更新监听
 */

public interface UpdateListener {

    void onStartRequest();

    void onEndRequest();

    void onSuccess();

    void onError();

    void onProgress(long progressMB,long sizeMB);

}
