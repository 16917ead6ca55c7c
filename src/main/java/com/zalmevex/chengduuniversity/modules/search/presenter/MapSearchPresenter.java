/*
 * Drives the campus map search screen: it loads top-level departments for the current zone, runs
 * keyword searches, and turns a department into the details of its sub-departments' organizations,
 * handing every result to the view callbacks. The zone id set by setZoneid scopes the department
 * list, the search and the stored history, so set it first. The three organization fields are
 * shared by all callbacks of one sub-department load and are reset when a new load starts.
 */
package com.zalmevex.chengduuniversity.modules.search.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpDataProcess;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.HttpPresenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.bean.DepartmentBean;
import com.zalmevex.chengduuniversity.modules.search.bean.OrganizationBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SencondDepartmentBean;
import com.zalmevex.chengduuniversity.modules.search.viewInterface.MapSearchInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MapSearchPresenter extends HttpPresenter<MapSearchInterface.ViewInterface, MapSearchInterface.ApiServer> {

    private String zoneid="";
    /**
     * Details collected for the current load; they go to the view as one batch once the count
     * check passes.
     */
    private List<OrganizationBean> organizationBeenList=new ArrayList<>();
    private int organizationSize=0;//有数据的
    /**
     * Starts at the number of sub-departments and drops by one for each failed or non-"true"
     * reply, so it ends as the number of usable replies.
     */
    private int organizationMaxSize=0;//全部的

    public MapSearchPresenter(MapSearchInterface.ViewInterface mView) {
        super(mView);
    }



    @Override
    public void init(Intent intent) {
        super.init(intent);
    }

    /**
     * 开始定位：请求该部门下的二级部门
     *
     * @param oid
     * @param isSerch
     */
    public void  startLocation(String oid, boolean isSerch){
        requestSecondDepartment(oid);

    }

    /**
     * 请求一级部门
     */
    public void requestParentDepartments() {
        getApiServer().getParentDepartments(zoneid);
        getProcess().doListBean(getApiServer().getParentDepartments(zoneid), new HttpDataProcess.Action<List<DepartmentBean>>() {

            @Override
            public void onResult(List<DepartmentBean> departmentBeen) {

                getView().showTypeView(departmentBeen);
            }
        });
    }

    /**
     * 请求二级部门
     *
     */
    public void requestSecondDepartment(String oid) {
        getProcess().doListBean(getApiServer().getSecondDepartments(oid), new HttpDataProcess.Action<List<SencondDepartmentBean>>() {
            @Override
            public void onResult(List<SencondDepartmentBean> departmentBeen) {
                // An empty list ends the chain here: the dialog closes, a "no data" toast appears
                // and setResult is never called.
                if (departmentBeen.size()==0){
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortError(getView().getContext(),"无数据");
                }else{
                    // Reset before fanning out so results from an earlier load don't mix into this
                    // one.
                    organizationBeenList.clear();
                    organizationSize=0;
                    organizationMaxSize=departmentBeen.size();
                    for (SencondDepartmentBean departmentBean:departmentBeen)
                        requestOrganizationsInfo(departmentBean.getOrganizationid());
                }
            }
        });
    }

    /**
     * 请求各个机构的信息
     * @param id
     */
    private void requestOrganizationsInfo(String id) {
        // Built from the base_url string resource instead of through the Retrofit interface, so
        // the reply is parsed here with fastjson.
        String url=getView().getContext().getString(R.string.base_url)+"map_getDepartmentById?oid="+id;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure shrinks the expected total so the other replies can still
                // finish the batch; if every request fails, max reaches 0, 0>=0 holds and an empty
                // list is delivered.
                organizationMaxSize--;
                if (organizationSize>=organizationMaxSize){
                    getView().setResult(organizationBeenList);
                    CustomProgressDialog.disMissDialog();
                }
            }

            @Override
            public void onSuccess(Call call, String data) {
                OrganizationBean organizationBean=JSON.parseObject(data,OrganizationBean.class);
                if(organizationBean.getStatus().equals("true")){
                    organizationBeenList.add(organizationBean);
                    organizationSize++;
                } else {
                    organizationMaxSize--;
                }
                // Example with 3 sub-departments: one reply has status "false" (max becomes 2),
                // the other two succeed (size 2), and on the last of them 2>=2 passes and both
                // details go to the view.
                if (organizationSize>=organizationMaxSize){
                    getView().setResult(organizationBeenList);
                    CustomProgressDialog.disMissDialog();
                }
            }
        });
    }

    /**
     * 搜索
     *
     * @param searchText
     */
    public void search(String searchText) {
        getProcess().doListBean(getApiServer().search(searchText, zoneid), new HttpDataProcess.Action<List<SearchResultBean>>() {
             @Override
            public void onResult(List<SearchResultBean> searchResultBean) {
                // An empty result closes the dialog and shows the no-result state.
                if (searchResultBean.size()==0){
                    CustomProgressDialog.disMissDialog();
                    getView().noneResult();}
                else
                    getView().setSearchReslut(searchResultBean);
            }
        });
    }


    /**
     * 获取本地搜索历史
     */
    public void getHotAndHistory() {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // History is a JSON array in the private "user" preferences under "history" plus the zone
        // id; a missing key reads as an empty list.
        List<SearchBean> searchBeenList = JSON.parseObject(sharedPreferences.getString("history"+zoneid, "[]"),new TypeReference<List<SearchBean>>(){});
        getView().setHistory(searchBeenList);
    }

    /**
     * 添加本地搜索历史
     * @param searchBean
     */

    public void addHistory(SearchBean searchBean) {
        SharedPreferences sharedPreferences = getView().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        JSONArray jsonArray = JSON.parseArray(sharedPreferences.getString("history"+zoneid, "[]"));

        boolean isReapet = false;

        // Duplicates are matched by name only.
        for (int i = 0; i < jsonArray.size(); i++) {
            SearchBean temp = jsonArray.getObject(i, SearchBean.class);
            if (temp.getName().equals(searchBean.getName())) {
                isReapet = true;
            }
        }
        // The oldest entry (index 0) is dropped only when a new name will be added: [A,B,C] plus D
        // gives [B,C,D], while adding B leaves [A,B,C] unchanged.
        if (jsonArray.size() >= 3 && !isReapet) //最大存三个
            jsonArray.remove(0);

        if (!isReapet)
            jsonArray.add(searchBean);
        sharedPreferences.edit().putString("history"+zoneid, jsonArray.toJSONString()).commit();
    }

    /**
     * 拨号
     *
     * @param telNumber
     */
    public void callPhone(String telNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
        tel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getView().getContext().startActivity(tel);
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }





    @Override
    public Class<MapSearchInterface.ApiServer> getApiServerClass() {
        return MapSearchInterface.ApiServer.class;
    }

}
