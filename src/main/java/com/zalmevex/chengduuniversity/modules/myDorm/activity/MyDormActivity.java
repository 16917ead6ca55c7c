/*
 * Shows the screen after a dorm bed has been taken. initView binds the views and the navigation
 * button; initData then reads the zone id extra, writes a fixed success message and calls
 * UserUtils.getUserInfo, returning no presenter.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.utils.UserUtils;

public class MyDormActivity
        extends BaseActivity
        implements View.OnClickListener {

    private TextView bedName;
    private TextView message;
    private ImageView navigation;
    private double[] dormLocation;
    private String zoneid;


    @Override
    public int getLayout() {
        return R.layout.activity_my_room;
    }

    @Override
    public void initView(View mView) {
        setTitle("我的宿舍");
        bedName = (TextView) findViewById(R.id.bed_name);
        message = (TextView) findViewById(R.id.message);
        navigation = (ImageView) findViewById(R.id.navigation);
        navigation.setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        zoneid = getIntent().getStringExtra("zoneid");
        setBedNameAndMessage();
        setNavigation();
        // Returning null gives the base activity no presenter for this screen.
        return null;
    }

    private void setBedNameAndMessage() {
        message.setText("恭喜你成功入住，如需要修改，请到学校分配管理处办理");
    }

    private void setNavigation() {
        // The returned user info is not kept here.
        UserUtils.getUserInfo(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation:
                // The tap only opens a progress dialog labelled for locating; no other work starts
                // here.
                CustomProgressDialog.createDialog(getActivity(), "定位中");
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
