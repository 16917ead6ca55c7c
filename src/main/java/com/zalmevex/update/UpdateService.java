/*
 * A Service with no work of its own; onBind returns null, so it offers no bound interface.
 */
package com.zalmevex.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 预留的下载service
 */
public class UpdateService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }
}
