/*
 * Runs once at process start. It sets up Fresco image loading, MobclickAgent analytics and JPush
 * messaging, reads the vibrator service, and configures the MVP library's base color and theme. It
 * then points HttpUtils at the baseUrl string resource, gives MixLocation the application context
 * and, last, starts LocationService. Every call uses the application context, which lives as long
 * as the process.
 */
package com.zalmevex.chengduuniversity.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.bean.Mvp;
import com.github.mvp.bean.MvpConfig;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mixlocation.MixLocation;
import com.umeng.analytics.MobclickAgent;

public class AppApplication extends Application {
    public LocationService locationService;
    /**
     * Vibrator system service, fetched once in onCreate for other code to use.
     */
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(false);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        this.mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        MvpConfig mvpConfig = new MvpConfig();
        mvpConfig.setBaseColor(R.color.colorPrimary);
        mvpConfig.setmStyle(R.style.AppTheme);
        Mvp.init(mvpConfig);
        // Uses the same baseUrl resource that AboutPresenter builds its update URL from.
        HttpUtils.init(getString(R.string.baseUrl), getApplicationContext());
        MixLocation.setContext(getApplicationContext());
        // The service starts only after all the library setup above has run.
        startService(new Intent(getApplicationContext(), LocationService.class));
    }
}
