/*
 * Holds the route being built as a NavigationBean and stores a per-zone history of up to five
 * routes in SharedPreferences, under "NavigationBeanHistory" plus the zone id. init creates an
 * empty bean, which callers fill or replace through setNavigationBean before addHistory saves it.
 * getHistory and clearHistory both end by passing the stored list to the view's setHistory.
 */
package com.zalmevex.chengduuniversity.modules.navigation.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;
import com.zalmevex.chengduuniversity.modules.navigation.viewInterface.NavigationInterface;

import java.util.List;

public class NavigationPresenter extends Presenter<NavigationInterface.ViewInterface> {
    /**
     * Null until init runs. addHistory saves whatever bean this field holds at call time.
     */
    private NavigationBean navigationBean;

    public NavigationPresenter(NavigationInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
        navigationBean = new NavigationBean();
    }

    public NavigationBean getNavigationBean() {
        return navigationBean;
    }

    public void setNavigationBean(NavigationBean navigationBean) {
        this.navigationBean = navigationBean;
    }

    /**
     * 设置历史导航记录
     *
     * @param zoneid
     */
    public void addHistory(String zoneid) {
        // Appends navigationBean unless an equal route is already stored. At five entries the
        // oldest at index 0 is dropped first, so after six distinct routes the second through
        // sixth remain.
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        JSONArray json = JSON.parseArray(sharedPreferences.getString("NavigationBeanHistory"+zoneid, "[]"));
        boolean isReapet = false;
        //检查重复
        for (int i = 0; i < json.size(); i++) {
            // Stored entries are routes, read back as NavigationBean for the comparison.
            if (json.getObject(i, NavigationBean.class).equals(navigationBean)) {
                isReapet = true;
            }
        }
        //检测个数是否超过限制
        if (json.size() >= 5 && !isReapet) {
            json.remove(0);
        }
        //没有重复的才添加
        if (!isReapet) {
            json.add(navigationBean);
        }
        // 成功解析后存储
        sharedPreferences.edit().putString("NavigationBeanHistory"+zoneid, json.toJSONString()).apply();
    }

    /**
     * zoneid must match the one used in addHistory. A missing key parses as an empty array and
     * gives an empty list.
     */
    public void getHistory(String zoneid) {
        // 历史信息缓存
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        List<NavigationBean> locationBeanList = JSON.parseObject(sharedPreferences.getString("NavigationBeanHistory"+zoneid, "[]"),
                new TypeReference<List<NavigationBean>>() {
                });
        getView().setHistory(locationBeanList);
    }

    public void clearHistory(String zoneid) {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Writes an empty array rather than removing the key. apply updates the in-memory value at
        // once, so the getHistory call right after already reads the empty list.
        sharedPreferences.edit().putString("NavigationBeanHistory"+zoneid, "[]").apply();
        getHistory(zoneid);
    }
}
