/*
 * The view side of NavigationPresenter, with one callback that receives the stored route history,
 * which is empty after clearHistory.
 */
package com.zalmevex.chengduuniversity.modules.navigation.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;

import java.util.List;

public interface NavigationInterface extends MvpInterface{
    interface ViewInterface extends MvpInterface.ViewInterface{

        void setHistory(List<NavigationBean> navigationBeanList);
    }
}
