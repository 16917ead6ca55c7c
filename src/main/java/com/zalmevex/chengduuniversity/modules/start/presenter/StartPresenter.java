/*
 * Startup presenter with two independent requests: one fetches the map configuration for a zone
 * and stores it through UserUtils, the other logs in again with the credentials UserUtils saved
 * earlier. Configuration results reach the view only through Success on a true status, and
 * failures there are dropped. Login always ends in either loginSuccess or showError, which the
 * start screen uses to pick its next screen.
 */
package com.zalmevex.chengduuniversity.modules.start.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.bean.ToConfigureBeen;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;
import com.zalmevex.chengduuniversity.modules.start.viewInterface.StartInterface;
import com.zalmevex.chengduuniversity.utils.UserUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class StartPresenter extends Presenter<StartInterface.ViewInterface>  {
    public StartPresenter(StartInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
    }

    /**
     * 获取三维配置信息
     */
    public void get3DConfigurationData(final String carkParkId) {
        String url = getView().getContext().getString(R.string.base_url) + "map_getMapConfig?zoneid="+carkParkId;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            // A network failure is ignored; the view gets no callback.
            @Override
            public void onError(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String data) {
                try {
                    ToConfigureBeen toConfigureBeen = JSON.parseObject(data, ToConfigureBeen.class);
                    if (toConfigureBeen.getStatus()) {
                        //保存配置信息
                        UserUtils.save3DData(getView().getContext(), toConfigureBeen, carkParkId);
                        getView().Success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 自动登录
     */
    public void login() {
        // Credentials come from the values UserUtils stored at an earlier login.
        String code = UserUtils.getUserCode(getView().getContext());
        String password = UserUtils.getUserPassword(getView().getContext());

        // Both saved values must be non-empty; otherwise no request is made and "303" is reported,
        // which the start screen treats as a delayed move to login.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
            // The saved credentials go in the request body, as the login screen sends them.
            String url = getView().getContext().getString(R.string.base_url) + "login_cheackUser";
            RequestBody body = new FormBody.Builder().add("name", code).add("password", password).build();
            HttpUtils.getInstance().post(getView().getHandler(), url, body, new HttpCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    //登录失败
                    getView().showError("-100", "");
                }

                @Override
                public void onSuccess(Call call, String data) {
                    try {
                        UserInfoBean serverBean = JSON.parseObject(data, UserInfoBean.class);
                        // User info is saved again only on a "true" status; any other status
                        // re-reads the raw reply for its errorCode and errorContent.
                        if (serverBean.getStatus().equals("true")) {
                            //保存用户信息
                            UserUtils.saveUserInfo(getView().getContext(), serverBean);
                            getView().loginSuccess();
                        } else {
                            JSONObject jsonObject = JSON.parseObject(data);
                            getView().showError(jsonObject.getString("errorCode"), jsonObject.getString("errorContent"));
                        }
                    } catch (Exception e) {
                        // A malformed reply, or a null status, throws inside the try and is
                        // reported as "-100", the same code as a network failure.
                        e.printStackTrace();
                        getView().showError("-100", "");
                    }
                }
            }, 60000);

        } else {
            getView().showError("303", "网络错误");
        }

    }

}
