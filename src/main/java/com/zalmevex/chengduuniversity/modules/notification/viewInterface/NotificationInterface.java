/*
 * Declares the callbacks a notification screen implements, so the presenter can report a load
 * failure, replace or extend the shown list, or signal that no further page exists.
 */
package com.zalmevex.chengduuniversity.modules.notification.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.chengduuniversity.modules.notification.bean.NotificationBean;

import java.util.List;

public interface NotificationInterface extends MvpInterface {
    interface ViewInterface extends MvpInterface.ViewInterface {
        void LoadError();

        void setNotificationList(List<NotificationBean> list);

        void addNotificationList(List<NotificationBean> list);

        void noNextPage();

    }
}
