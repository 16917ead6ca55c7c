package com.zalmevex.chengduuniversity.modules.myDorm.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.BedInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomDetailsBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomInfoBean;

import java.util.List;

/**
 * Contract between ChooseRoomPresenter and the room selection screen. The presenter calls NoRoom
 * or haveRoom after loading and showDormInfoDialog after a bed detail request.
 */
public interface ChooseRoomInterface extends MvpInterface {

    interface ViewInterface extends MvpInterface.ViewInterface {

        /**
         * 设置房间号集合
         * @param roomInfoBeanList 房间信息集合
         * @param size 几楼
         */
        void setRoomList(List<RoomInfoBean> roomInfoBeanList,int size);
        /**
         * 设置床位信息集合
         * @param bedInfoBeanList 床位信息集合
         * @param size 几楼
         */
        void setBedList(List<BedInfoBean> bedInfoBeanList,int size);

        /**
         * 显示床位信息
         * @param bedId bet 编号
         * @param roomDetailsBean bet 信息
         */
        void showDormInfoDialog(long bedId, RoomDetailsBean roomDetailsBean);
        /**
         * 没有房间
         */
        void NoRoom();

        /**
         * 有房间
         */
        void haveRoom();
    }
}
