/*
 * Collects update-check settings through chained setters and copies them into a new UpdateUtil on
 * build; each build returns a separate instance holding the current values. isShowError defaults
 * to true here, while a bare UpdateUtil starts with false, so built checkers show a toast when the
 * app is already current unless told otherwise.
 */
package com.zalmevex.update;

import android.app.Activity;
import android.os.Handler;

/**
 * 构造类
 */

public class UpdateUtilBuilder {
    private UpdateListener updateListener;
    private String url;
    private Handler handler;
    private long versionCode;
    private boolean isShowError=true;
    private String host;
    private Activity activity;


    public UpdateUtilBuilder(Activity context) {
        activity=context;

    }

    public UpdateUtilBuilder setURL(String url){
        this.url=url;
        return  this;
    }

    public UpdateUtilBuilder setUpdateListener(UpdateListener updateListener){
        this.updateListener=updateListener;
       return this;
    }

    public UpdateUtilBuilder setHandler(Handler handler){
        this.handler=handler;
        return this;
    }

    /**
     * The installed app's version code, stored as UpdateUtil's versionCode and compared with the
     * server's value.
     */
    public UpdateUtilBuilder setNowVersion(long versionCode){
        this.versionCode=versionCode;

        return this;
    }

    public  UpdateUtilBuilder setHost(String host){
        this.host=host;

        return  this;
    }

    public  UpdateUtilBuilder isShowError(boolean isShowError){
        this.isShowError=isShowError;

        return  this;
    }




    public  UpdateUtil build(){
        UpdateUtil updateUtil = new UpdateUtil();
        updateUtil.setUpdateListener(updateListener);
        updateUtil.setUrl(url);
        updateUtil.setHandler(handler);
        updateUtil.setActivity(activity);
        updateUtil.setVersionCode(versionCode);
        updateUtil.setHost(host);
        updateUtil.setShowError(isShowError);
        return updateUtil;
    }

}
