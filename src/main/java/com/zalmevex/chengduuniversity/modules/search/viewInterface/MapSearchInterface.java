/*
 * Declares the contract between the map search screen and its presenter: the callbacks the
 * presenter uses to push departments, search results, history and organization details to the
 * screen, and the Retrofit endpoints it calls.
 */
package com.zalmevex.chengduuniversity.modules.search.viewInterface;

import com.github.mvp.bean.ServerListBean;
import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.search.bean.DepartmentBean;
import com.zalmevex.chengduuniversity.modules.search.bean.OrganizationBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SencondDepartmentBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MapSearchInterface extends MvpInterface {

    interface ViewInterface extends MvpInterface.ViewInterface {

        public void showTypeView(List<DepartmentBean> lists);

        public void setSearchReslut(List<SearchResultBean> list);

        public void noneResult();
        public void setHistory(List<SearchBean> list);

        public void setHotList(List<String> hotList);

        /**
         * Receives the whole batch of organization details from one sub-department load, which may
         * be empty.
         */
        public void setResult(List<OrganizationBean> result);
    }

    /**
     * Each endpoint carries an absolute URL, which Retrofit uses in place of any base URL, and the
     * same "cache:5" header.
     */
    interface ApiServer {


        @GET("http://maps.campus.example/map_getParentDepartments")
        @Headers("cache:5")
        public  Call<ServerListBean<DepartmentBean>> getParentDepartments(@Query("zoneid") String zoneid);


        @GET("http://maps.campus.example/map_getDepartmentsByPid")
        @Headers("cache:5")
        public  Call<ServerListBean<SencondDepartmentBean>> getSecondDepartments(@Query("oid") String oid);

        @GET("http://maps.campus.example/map_getDepartmentById")
        @Headers("cache:5")
        public  Call<OrganizationBean> getOrganizationsInfo(@Query("oid") String oid);


        /**
         * Keywords and zone id are both sent as query parameters; the list reply arrives wrapped
         * in ServerListBean.
         */
        @GET("http://maps.campus.example/map_search")
        @Headers("cache:5")
        public Call<ServerListBean<SearchResultBean>> search(@Query("keywords") String keywords, @Query("zoneid") String zoneid);

    }
}
