/*
 * MVP contract for a 2D view that can switch to one floor by index or show all floors.
 */
package com.zalmevex.chengduuniversity.modules.data2D;

import com.github.mvp.mvpInterface.MvpInterface;

public interface Data2DInterface extends MvpInterface {

  interface ViewInterface {
    /**
     * 设置楼层
     * @param zindex
     */
    void setFloor(int zindex);

    /**
     * 显示所有楼层
     */
    void  showAllFloor();
  }

}
