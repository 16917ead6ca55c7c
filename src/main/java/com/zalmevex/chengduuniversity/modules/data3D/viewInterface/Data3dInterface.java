/*
 * MVP contract for the 3D screen, whose view receives the category and point list through
 * setCategory, called by Data3dPresenter.
 */
package com.zalmevex.chengduuniversity.modules.data3D.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.data3D.bean.PointBean;

import java.util.List;

public interface Data3dInterface extends MvpInterface {

  interface ViewInterface extends MvpInterface.ViewInterface {

    /**
     * 设置类型列表
     * @param data
     */
    void setCategory(List<PointBean> data);

  }

}
