/*
 * Declares the callbacks InputPositionPresenter uses to push search results, the stored place
 * history and the current location to its screen. Each callback receives data the presenter has
 * already parsed, and the lists it receives may be empty.
 */
package com.zalmevex.chengduuniversity.modules.navigation.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;

import java.util.List;

public interface InputPositionInterface extends MvpInterface {
    interface ViewInterface extends MvpInterface.ViewInterface {

        /**
         * 设置搜索结果
         *
         * @param searchResultList
         */
        void setSearchResult(List<SearchResultBean> searchResultList);

        /**
         * 设置历史记录
         *
         */
        void setHistory(List<LocationBean> list);

        /**
         * 设置我的位置
         */
        void setLocation(LocationBean locationBean);
    }
}
