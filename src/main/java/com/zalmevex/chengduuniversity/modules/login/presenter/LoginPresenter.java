/*
 * Runs the login request for a login screen. It shows a progress dialog and posts the name and
 * password as a form to the base URL plus a login endpoint. On a status of "true" it stores the
 * user info and credentials through UserUtils and tells the view it succeeded. Otherwise it passes
 * the server's error code and text to the view. Network and parse failures both report code
 * "-100".
 */
package com.zalmevex.chengduuniversity.modules.login.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;
import com.zalmevex.chengduuniversity.modules.login.viewInterface.LoginInterface;
import com.zalmevex.chengduuniversity.utils.UserUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class LoginPresenter extends Presenter<LoginInterface.ViewInterface> {

    public LoginPresenter(LoginInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent mIntent) {

    }


    /**
     * Needs an attached view, since every step and callback calls getView(). Each callback branch
     * must dismiss the dialog opened here.
     */
    public void login(final String name, final String password) {
        CustomProgressDialog.createDialog(getView().getActivity(), "登录中");
        String url = getView().getContext().getString(R.string.base_url) + "login_cheackUser";
        RequestBody r_body = new FormBody.Builder().add("name", name).add("password", password)
                .build();
        HttpUtils.getInstance().post(getView().getHandler(), url, r_body, new HttpCallBack() {
            @Override
            public void onError(Call mCall, IOException e) {
                CustomProgressDialog.disMissDialog();
                // The dialog is dismissed before the error is shown. "-100" is the code this class
                // uses for local failures.
                getView().showError("-100", "网络错误");
            }

            @Override
            public void onSuccess(Call mCall, String mResponse) {
                try {
                    UserInfoBean mServerBean = JSON.parseObject(mResponse, UserInfoBean.class);
                    // The status is compared as the text "true". A null status throws here and is
                    // caught below as a data error.
                    if (mServerBean.getStatus().equals("true")) {
                        //保存个人信息
                        UserUtils.saveUserInfo(getView().getContext(), mServerBean);
                        //保存用户名密码
                        UserUtils.saveUserCodePwd(getView().getContext(), name, password);
                        getView().loginSuccess();
                    } else {
                        // The response is parsed again as a plain JSONObject to read error fields
                        // that the bean does not map. Missing keys reach showError as null.
                        JSONObject object = JSON.parseObject(mResponse);
                        getView().showError(object.getString("errorCode"), object.getString("errorContent"));
                    }

                    CustomProgressDialog.disMissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomProgressDialog.disMissDialog();
                    getView().showError("-100", "数据错误");
                }
            }
        }, 60000);
    }


}
