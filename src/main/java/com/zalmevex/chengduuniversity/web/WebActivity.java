/*
 * Shows a web page in a SimpleWebView. The title and address come from the extras of the Intent
 * that started this activity, under the TITLE and URL keys.
 */
package com.zalmevex.chengduuniversity.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.github.lorsavan.libs.SimpleWebView;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;

public class WebActivity extends BaseActivity {


    public static final String TITLE = "title";
    public static final String URL = "url";

    private SimpleWebView simpleWebView;

    @Override
    public int getLayout() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void initView(View mView) {
        simpleWebView = mView.findViewById(R.id.simpleWebView);
    }

    /**
     * This method reads simpleWebView, so initView must already have run, or the setUrl call would
     * fail with a NullPointerException.
     */
    @Override
    public Presenter initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        // A null or empty title leaves the activity's default title in place.
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        simpleWebView.setUrl(intent.getStringExtra(URL));
        // No presenter is created for this screen.
        return null;
    }

}
