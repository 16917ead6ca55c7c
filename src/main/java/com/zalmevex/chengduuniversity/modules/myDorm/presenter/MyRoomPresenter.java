/*
 * Presenter for the my-room view that holds only the view reference; its init ignores the Intent,
 * and it makes no requests.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.presenter;

import android.content.Intent;

import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.modules.myDorm.viewInterface.MyRoomInterface;

public class MyRoomPresenter extends Presenter<MyRoomInterface.ViewInterface> {

    public MyRoomPresenter(MyRoomInterface.ViewInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {


    }
}
