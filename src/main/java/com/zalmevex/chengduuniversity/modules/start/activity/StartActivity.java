/*
 * Splash screen that hides the toolbar, asks its presenter for the 3D map configuration of zoneid
 * "1023" and for an automatic login, then routes by the outcome: a successful login opens the main
 * tab screen and any error opens the login screen. Both routes finish this activity, so it does
 * not stay on the back stack.
 */
package com.zalmevex.chengduuniversity.modules.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.activity.LoginActivity;
import com.zalmevex.chengduuniversity.modules.start.presenter.StartPresenter;
import com.zalmevex.chengduuniversity.modules.start.viewInterface.StartInterface;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;

public class StartActivity extends BaseActivity implements StartInterface.ViewInterface {


    private StartPresenter presenter;
    private Context context;
    private boolean isStart=true;

    /**
     * Message 20 is the only one handled: it opens the login screen and closes this one.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 20:
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    finish();
                    break;
            }
        }
    };


    //获取当前页面布局
    public int getLayout() {
        return R.layout.activity_start;
    }

    //初始化布局
    public void initView(View mView) {
        hideToolBar();
    }

    //初始化数据
    public Presenter initData() {
        presenter = new StartPresenter(this);
        presenter.get3DConfigurationData("1023");
        /**自动登录**/
        presenter.login();
        return presenter;
    }

    @Override
    public void showError(String code, String msg) {
        // Code "303" means no saved credentials, so the splash stays for 2000 ms before going to
        // login; any other code calls handleMessage directly on the current thread and goes to
        // login at once.
        if(code.equals("303")){
            Message message=new Message();
            message.what=20;
            handler.sendMessageDelayed(message,2000);
        }else{
            Message message=new Message();
            message.what=20;
            handler.handleMessage(message);
        }
    }


    @Override
    public void loginSuccess() {
        startActivity(new Intent(getContext(), MainTabAcitivity2.class));
        finish();
    }


    @Override
    public void Success() {
    }

}
