/*
 * Supports a screen where the user enters a place. It fills in the device's current coordinates as
 * a "my location" entry, keeps a per-zone history of up to five chosen places in
 * SharedPreferences, and searches places through the server's map_search endpoint. The zoneid
 * field is appended to both the preferences key and the search query, so setZoneid must run before
 * addHistory, getHistory or searchPoint for them to use that zone. Results go back to the view
 * through setLocation, setHistory and setSearchResult.
 */
package com.zalmevex.chengduuniversity.modules.navigation.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.dialog.DialogUtils;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.viewInterface.InputPositionInterface;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mixlocation.MixLocation;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class InputPositionPresenter extends Presenter<InputPositionInterface.ViewInterface> {
    /**
     * Empty until setZoneid is called. With "" the history key is plain "inputPositionHistory" and
     * the query ends with "zoneid=".
     */
    private String zoneid = "";

    public InputPositionPresenter(InputPositionInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {
    }

    /**
     * Builds a type-1 entry from the coordinates LocationService returns at call time and hands it
     * to the view. The progress dialog is opened and closed within this same call.
     */
    public void getNowLocation(){
        CustomProgressDialog.createDialog(getView().getActivity(), "定位中");
        LocationBean locationBean = new LocationBean();
        locationBean.setType(1);
        locationBean.setName("我的位置");
        MixLocation.MixLocationResult result = LocationService.getLocationResultl();
        locationBean.setLat(result.latitude);
        locationBean.setLon(result.longitude);
        getView().setLocation(locationBean);
        CustomProgressDialog.disMissDialog();
    }

    /**
     * 设置历史导航记录
     *
     * @param locationBean
     */
    public void addHistory(LocationBean locationBean) {
        // Reads the stored JSON array, which is an empty array if the key is absent. It appends
        // locationBean unless an equal entry exists, and keeps at most five entries by dropping
        // the oldest at index 0. Example: with five stored and a new place, index 0 goes and the
        // new place lands at index 4. With a duplicate, the same list is written back unchanged.
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        JSONArray json = JSON.parseArray(sharedPreferences.getString("inputPositionHistory"+zoneid, "[]"));
        boolean isReapet = false;
        //检查重复
        for (int i = 0; i < json.size(); i++) {
            // Each stored element is read back as a LocationBean, so the match is decided by
            // LocationBean.equals.
            if (json.getObject(i, LocationBean.class).equals(locationBean)) {
                isReapet = true;
            }
        }
        //检测个数是否超过限制
        if (json.size() >= 5 && !isReapet) {
            // Removing before adding keeps the size at five: 5 - 1 + 1.
            json.remove(0);
        }
        //没有重复的才添加
        if (!isReapet) {
            json.add(locationBean);
        }
        // 成功解析后存储
        sharedPreferences.edit().putString("inputPositionHistory"+zoneid, json.toJSONString()).commit();
    }

    /**
     * 获得历史导航记录
     */
    public void getHistory() {
        // 历史信息缓存
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Reads the same per-zone key that addHistory writes, oldest first, and a missing key
        // yields an empty list.
        List<LocationBean> locationBeanList = JSON.parseObject(sharedPreferences.getString("inputPositionHistory"+zoneid, "[]"),
                new TypeReference<List<LocationBean>>() {
                });
        getView().setHistory(locationBeanList);
    }

    public void stopService() {
    }

    /**
     * keywords is encoded into the URL's query.
     */
    public void searchPoint(final String keywords) {
        // The dialog stays up until one of the callbacks below dismisses it.
        CustomProgressDialog.createDialog(getView().getActivity(), "搜索中");
        // Uri.encode escapes the keywords so that spaces or an & in them cannot split the query.
        // zoneid is appended as it is.
        String url = getView().getContext().getString(R.string.base_url) + "map_search?keywords=" + Uri.encode(keywords)
                + "&zoneid=" + zoneid;
        HttpUtils.getInstance().get(url,
                new HttpCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        CustomProgressDialog.disMissDialog();
                        DialogUtils.dismissDialog();
                        // Retrying calls searchPoint again with the same keywords, which opens the
                        // progress dialog anew.
                        DialogUtils.showDialog(getView().getActivity(), "网络错误，是否重试？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchPoint(keywords);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Call call, String body) {
                        // The body is parsed as a ServerListBean of SearchResultBean, and its
                        // status is compared as the string "true".
                        ServerListBean<SearchResultBean> serverListBean = JSON.parseObject(body,
                                new TypeReference<ServerListBean<SearchResultBean>>() {
                                });
                        if (serverListBean.getStatus().equals("true")) {
                            // An empty list still goes to setSearchResult, after the warning
                            // toast.
                            if (serverListBean.getData().size() == 0) {
                                ToastUtil.showShortWarn(getView().getContext(), "没有搜索到内容");
                            }
                            getView().setSearchResult(serverListBean.getData());
                            CustomProgressDialog.disMissDialog();
                        } else {
                            CustomProgressDialog.disMissDialog();
                            ToastUtil.showShortWarn(getView().getContext(), "数据错误");
                            // Any status other than "true" closes the activity after the toast.
                            getView().getActivity().finish();
                        }
                    }
                });
    }

    public String getZoneid() {
        return zoneid;
    }

    /**
     * Must be called before the history and search methods for them to work on this zone.
     */
    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }
}
