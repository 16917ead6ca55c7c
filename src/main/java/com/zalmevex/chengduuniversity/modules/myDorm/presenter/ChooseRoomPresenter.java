/*
 * Drives the choose-room screen with three GET requests built on the baseUrl string resource. The
 * bed-status request fills the room and bed lists and tells the view whether any room is free. The
 * bed-detail request opens a dialog for one bed, and the stay request checks the user in and moves
 * on to MyDormActivity. Each request shows a progress dialog first, and every callback branch
 * dismisses it. The two lists are kept as state and exposed through getters; they are filled only
 * after a successful bed-status response.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.presenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.dialog.DialogUtils;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.ServerBean;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.myDorm.activity.MyDormActivity;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.BedInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.CheckInRoomBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomDetailsBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.viewInterface.ChooseRoomInterface;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class ChooseRoomPresenter extends Presenter<ChooseRoomInterface.ViewInterface> {

    /**
     * Rooms parsed from param.roomAble; null until the first successful bed-status response.
     */
    private List<RoomInfoBean> roomInfoBeanList;
    /**
     * Beds parsed from param.bed, set together with roomInfoBeanList.
     */
    private List<BedInfoBean> bedInfoBeanList;


    public ChooseRoomPresenter(ChooseRoomInterface.ViewInterface mView) {
        super(mView);
    }

    /**
     * Reads nothing from the Intent; work starts only when one of the request methods is called.
     */
    @Override
    public void init(Intent intent) {

    }


    /**
     * 获取房间空余信息
     * @param userId 用户id
     */
    public void requestRoomState(final String userId){
        CustomProgressDialog.createDialog(getView().getActivity(),"加载中");
        StringBuilder httpUrl = new StringBuilder(getView().getContext().getString(R.string.baseUrl))
                .append("mobile/bedroomBed_getBedStatus?examCode=")
                .append(userId);
        HttpUtils.getInstance().get(httpUrl.toString(), new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                // Closes any dialog left from an earlier failure before opening the retry prompt.
                DialogUtils.dismissDialog();
                DialogUtils.showDialog(getView().getActivity(), "加载失败,请重试?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismissDialog();
                        // Retries with the same userId, which shows the progress dialog again and,
                        // on another failure, another prompt.
                        requestRoomState(userId);
                    }
                });
            }

            @Override
            public void onSuccess(Call call, String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                doRoomState(jsonObject);
            }
        });
    }

    /**
     * Handles the bed-status reply. On status "true" it stores both lists and reports whether any
     * room is free; otherwise it shows errorMsg and closes the activity.
     */
    private void doRoomState(JSONObject jsonObject) {
        if (jsonObject.getString("status").equals("true")) {
            JSONObject jsonObject1 = jsonObject.getJSONObject("param");
            // Assumes param, roomAble and bed are all present on success; a missing key throws a
            // NullPointerException.
            JSONArray jsonArray = jsonObject1.getJSONArray("roomAble");
            // Re-serializes each array and parses it into typed beans, so field names in the JSON
            // must match the bean properties.
            roomInfoBeanList = JSON.parseArray(jsonArray.toJSONString(), RoomInfoBean.class);

            jsonArray = jsonObject1.getJSONArray("bed");
            bedInfoBeanList = JSON.parseArray(jsonArray.toJSONString(), BedInfoBean.class);

            CustomProgressDialog.disMissDialog();
            // An empty roomAble array means no free room, even if the bed array has entries.
            if (roomInfoBeanList.size() == 0) {
                getView().NoRoom(); //没有空房间
            } else {
                getView().haveRoom();
            }
        } else {
            CustomProgressDialog.disMissDialog();
            ToastUtil.showShortError(getView().getContext(), jsonObject.getString("errorMsg"));
            // Closing the screen on a failed status leaves no retry here, unlike the network-error
            // path.
            getView().getActivity().finish();
        }
    }


    /**
     * 获取床位信息
     * @param polygonid bedID
     */
    public void requestRoomInfo(final long polygonid){
        CustomProgressDialog.createDialog(getView().getActivity(),"加载中");
        StringBuilder httpUrl = new StringBuilder(getView().getContext().getString(R.string.baseUrl))
                .append("mobile/bedroomBed_getBedDetail?polygonid=")
                .append(polygonid);
        HttpUtils.getInstance().get(httpUrl.toString(), new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                // A network failure only shows a toast; no retry is offered, unlike
                // requestRoomState.
                ToastUtil.showShort(getView().getContext(),"网络错误");
            }

            @Override
            public void onSuccess(Call call, String s) {
                // The anonymous TypeReference keeps the generic argument, so param is built as a
                // RoomDetailsBean rather than a plain JSONObject.
                ServerBean<RoomDetailsBean> serverBean = JSON.parseObject(s, new TypeReference<ServerBean<RoomDetailsBean>>() {
                });
                if (serverBean.getStatus().equals("true")){
                    CustomProgressDialog.disMissDialog();
                    // The requested polygonid is passed back alongside the details, so the view
                    // gets the id without reading it from the bean.
                    getView().showDormInfoDialog(polygonid,serverBean.getParam());
                }else {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShort(getView().getContext(),"数据错误");
                }
            }
        });
    }

    /**
     * 入住床位
     *
     * @param examCode 用户id
     */
    public void checkInRoom(long polygonid,String examCode) {
        CustomProgressDialog.createDialog(getView().getActivity(),"加载中");
        StringBuilder httpUrl = new StringBuilder(getView().getContext().getString(R.string.baseUrl));
        httpUrl.append("mobile/studentBed_stay?polygonid=").append(polygonid).append("&examCode=").append(examCode);
        HttpUtils.getInstance().get(httpUrl.toString(), new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getView().getContext(),"网络错误");
                // The exception text is only logged; the user sees the generic network-error
                // toast.
                Log.i("checkInRoom", "error:" + e.toString());
            }

            @Override
            public void onSuccess(Call call, String s) {

                ServerBean<CheckInRoomBean> serverBean = JSON.parseObject(s, new TypeReference<ServerBean<CheckInRoomBean>>() {
                });
                // On success the confirmation screen replaces this one (same zoneid extra).
                if (serverBean.getStatus().equals("true")) {
                    CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortTrue(getView().getContext(),"入住成功");
                    getView().getActivity().startActivity(new Intent(getView().getActivity().getIntent()).setClass(getView().getContext(), MyDormActivity.class));
                    getView().getActivity().finish();
                } else {
                    CustomProgressDialog.disMissDialog();
                    // A refused stay leaves the user on this screen and shows the server's
                    // errorMsg.
                    ToastUtil.showShort(getView().getContext(), serverBean.getErrorMsg());
                }
            }
        });
    }

    /**
     * Returns null until a successful bed-status response has been handled.
     */
    public List<RoomInfoBean> getRoomInfoBeanList() {
        return roomInfoBeanList;
    }

    public List<BedInfoBean> getBedInfoBeanList() {
        return bedInfoBeanList;
    }
}
