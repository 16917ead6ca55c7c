/*
 * Declares an empty view contract that adds nothing to MvpInterface.ViewInterface.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

public interface MyRoomInterface extends MvpInterface {

    interface ViewInterface extends MvpInterface.ViewInterface{

    }
}
