/*
 * Reads the student number and password and hands them to LoginPresenter when the login button is
 * tapped. On success it opens the main tab screen; on failure it shows the error text in a toast.
 */
package com.zalmevex.chengduuniversity.modules.login.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.presenter.LoginPresenter;
import com.zalmevex.chengduuniversity.modules.login.viewInterface.LoginInterface;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;

/**
 * 登录：学号和密码交给LoginPresenter，成功后进入主页
 */
public class LoginActivity extends BaseActivity implements LoginInterface.ViewInterface, View.OnClickListener {

    /**
     * Shadows BaseActivity's presenter field; initData sets this field and returns it, so the base
     * field holds the same object.
     */
    private LoginPresenter presenter;
    private EditText editName;
    private EditText editPassword;

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(View mView) {
        setTitle("登录");
        editName = (EditText) mView.findViewById(R.id.login_name);
        editPassword = (EditText) mView.findViewById(R.id.login_password);
        mView.findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new LoginPresenter(this);
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the name is trimmed; the password is passed exactly as typed.
        presenter.login(editName.getText().toString().trim(), editPassword.getText().toString());
    }

    @Override
    public void loginSuccess() {
        startActivity(new Intent(getContext(), MainTabAcitivity2.class));
        // Finished so that Back from the main screen does not return to login.
        finish();
    }

    @Override
    public void showError(String errorCode, String errorContent) {
        // Only errorContent is shown; errorCode is not used here.
        ToastUtil.showShortError(getContext(), errorContent);
    }
}
