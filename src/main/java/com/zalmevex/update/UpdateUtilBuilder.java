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

    public UpdateUtilBuilder setUpdateListener(UpdateListener updateListener1){
        this.updateListener=updateListener1;
       return this;
    }

    public UpdateUtilBuilder setHandler(Handler handler1){
        handler=handler1;
        return this;
    }

    public UpdateUtilBuilder setNowVersion(long versionCode1){
        this.versionCode=versionCode1;

        return this;
    }

    public  UpdateUtilBuilder setHost(String host1){
        this.host=host1;

        return  this;
    }

    public  UpdateUtilBuilder isShowError(boolean isShowError1){
        this.isShowError=isShowError1;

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
