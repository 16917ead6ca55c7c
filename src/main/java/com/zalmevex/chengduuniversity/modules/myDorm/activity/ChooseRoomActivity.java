/*
 * Lets the user pick a dorm bed on an indoor floor map. initData asks ChooseRoomPresenter for the
 * user's room state; the presenter answers through NoRoom, which shows an error image, or
 * haveRoom, which builds a FloorMapView2 and has LoadMapDataUtil load the zone's map. When loading
 * ends, onLoadMapEnd groups the presenter's room and bed beans by floor and turns one floor's
 * geometry into MapPolygon objects in mapPolygons, which onDataKeysChangeEnd adds to or removes
 * from the map as the shown data key changes. Tapping a bed with isChange 1 shows a label whose
 * button requests room details, and the details dialog's OK button calls checkInRoom.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.myDorm.adapter.ImagePageAdapter;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.BedInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomDetailsBean;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.RoomInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.presenter.ChooseRoomPresenter;
import com.zalmevex.chengduuniversity.modules.myDorm.viewInterface.ChooseRoomInterface;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.enclose.LoadMapDataUtil;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.views.FloorMapView2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class ChooseRoomActivity
        extends BaseActivity
        implements View.OnClickListener,
        LoadMapDataUtil.LoadMapDataListener,
        MapPolygon.OnClickListener,
        MapController.OnClickListener,
        ChooseRoomInterface.ViewInterface,
        AdapterView.OnItemClickListener {

    private LinearLayout rootLayout;
    private FloorMapView2 floorMapView;
    private LoadMapDataUtil loadmaputil;
    private View zoomOutView, zoomInView;
    private TextView floorView;
    private ImageView errorImg;
    private RelativeLayout relaMapTouch;
    private RelativeLayout RelaPrompt;
    private ListView floorListView;

    /**
     * Floor number, counted from 1, whose polygons are in mapPolygons; onDataKeysChangeEnd
     * compares the loaded data key's floor against it.
     */
    private int floor;
    /**
     * Room beans grouped by their floor, filled by doRoomList once the map has loaded.
     */
    private Map<Integer, List<RoomInfoBean>> floorPolygonMap;
    /**
     * Bed beans grouped by floor in the same way by doBedList.
     */
    private Map<Integer, List<BedInfoBean>> bedPolygonMap;
    /**
     * Holds at most one label, since showLabel clears it before adding.
     */
    private ArrayList<MapLabel> mapLabels;
    /**
     * Room and bed polygons of the chosen floor; the same objects are added to and removed from
     * loadmaputil's polygon list, so removeAll can take them off again.
     */
    private List<MapPolygon> mapPolygons;
    /**
     * Zone id from the launching intent; LoadMap parses it as an int and builds the map data keys
     * from it.
     */
    private String zoneid;
    private ChooseRoomPresenter presenter;


    @Override
    public int getLayout() {
        return R.layout.activity_choose_room;
    }

    @Override
    public void initView(View mView) {
        setTitle("我的宿舍");
        rootLayout = (LinearLayout) findViewById(R.id.root);
        errorImg = (ImageView) findViewById(R.id.error_img);
        relaMapTouch = (RelativeLayout) findViewById(R.id.map_touch);
        RelaPrompt = (RelativeLayout) findViewById(R.id.prompt);
        floorView = (TextView) findViewById(R.id.floor);
        floorListView = (ListView) findViewById(R.id.floor_listview);
        zoomInView = findViewById(R.id.zoom_in);
        zoomOutView = findViewById(R.id.zoom_out);
        // Stays disabled until onLoadMapEnd, because opening the floor list reads floorListView's
        // adapter, which setFloorList only sets after the map has loaded.
        floorView.setEnabled(false);

        floorView.setOnClickListener(this);
        floorListView.setOnItemClickListener(this);
        zoomOutView.setOnClickListener(this);
        zoomInView.setOnClickListener(this);
        RelaPrompt.setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        // Read before the room-state request, since haveRoom leads to LoadMap, which needs it.
        zoneid = getIntent().getStringExtra("zoneid");
        presenter = new ChooseRoomPresenter(this);
        // The presenter's answer arrives through haveRoom or NoRoom.
        presenter.requestRoomState(UserUtils.getUserCode(getContext()));
        floorPolygonMap = new HashMap<>();
        bedPolygonMap = new HashMap<>();
        mapLabels = new ArrayList<>();
        mapPolygons = new ArrayList<>();
        return presenter;
    }


    @Override
    public void onLoadMapStart() {

    }

    @Override
    public void onLoadMapEnd() {
        floorView.setEnabled(true);
        // The hint overlay is shown only on the first visit and the flag is stored at once;
        // tapping the overlay hides it through onClick.
        if (UserUtils.isFirstUseOfMyDorm(getContext())) {
            RelaPrompt.setVisibility(View.VISIBLE);
            UserUtils.setMyDormUsed(getContext());
        }
        setFloorList();
        // With no room beans nothing is drawn and only the loading dialog is closed.
        if (presenter.getRoomInfoBeanList().size() != 0) {
            doRoomList(presenter.getRoomInfoBeanList());
            doBedList(presenter.getBedInfoBeanList());
            if (bedPolygonMap.size() != 0) {
                // Keys and values are copied from the same HashMap, so index 0 of each pair
                // matches; the floor chosen is the first in HashMap iteration order, and rooms and
                // beds each take the first key of their own map.
                List<Integer> keyList = new ArrayList<>(floorPolygonMap.keySet());
                List<List<RoomInfoBean>> valuesList = new ArrayList<>(floorPolygonMap.values());
                List<Integer> keyList2 = new ArrayList<>(bedPolygonMap.keySet());
                List<List<BedInfoBean>> valuesList2 = new ArrayList<>(bedPolygonMap.values());
                floor = keyList.get(0);
                setRoomList(valuesList.get(0), keyList.get(0));
                setBedList(valuesList2.get(0), keyList2.get(0));
            } else {
                errorImg.setVisibility(View.VISIBLE);
            }
        }
        // Closes the loading dialog opened in haveRoom on every path through this method.
        CustomProgressDialog.disMissDialog();
    }

    @Override
    public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos ii) {

    }

    /**
     * Appends each bean to its floor's list, creating the list the first time a floor is seen;
     * beans keep their input order within a floor. For floors 2, 3, 2 the map ends as {2: [first,
     * third], 3: [second]}.
     */
    private void doRoomList(List<RoomInfoBean> roomInfoBeanList) {
        for (RoomInfoBean roomInfoBean : roomInfoBeanList) {
            int floor = roomInfoBean.getFloor();
            if (floorPolygonMap.containsKey(floor)) {
                floorPolygonMap.get(floor).add(roomInfoBean);
            } else {
                List<RoomInfoBean> childList = new ArrayList<>(20);
                childList.add(roomInfoBean);
                floorPolygonMap.put(floor, childList);
            }
        }
    }

    /**
     * Same grouping as doRoomList, for bed beans.
     */
    private void doBedList(List<BedInfoBean> bedInfoBeanList) {
        for (BedInfoBean bedInfoBean : bedInfoBeanList) {
            int floor = bedInfoBean.getFloor();
            if (bedPolygonMap.containsKey(floor)) {
                bedPolygonMap.get(floor).add(bedInfoBean);
            } else {
                List<BedInfoBean> childList = new ArrayList<>(20);
                childList.add(bedInfoBean);
                bedPolygonMap.put(floor, childList);
            }
        }
    }

    @Override
    public void onDataKeysChangeStart() {

    }

    @Override
    public void onDataKeysChangeEnd(String dataKey) {
        // The last character of the data key is the zero-based floor index
        int nowfloor = Integer.parseInt(dataKey.substring(dataKey.length() - 1, dataKey.length())) + 1;
        if (floor == nowfloor) {
            // Adds this floor's polygons back once its data is shown, once however often the key
            // is switched; on any other floor they are removed so they do not draw over the wrong
            // plan.
            loadmaputil.getPolygons().removeAll(mapPolygons);
            loadmaputil.getPolygons().addAll(mapPolygons);
            floorMapView.getLMap().refreshMapPolygonsAsync(loadmaputil.getPolygons());
        } else {
            // On another floor the polygons are only removed, and no map refresh is requested
            // here.
            if (mapPolygons.size() != 0) {
                loadmaputil.getPolygons().removeAll(mapPolygons);
            }
        }
    }

    @Override
    public void onProgress(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floor:
                FloorListViewShow();
                break;
            case R.id.zoom_out:
                floorMapView.getLMap().animateZoomIn();
                break;
            case R.id.zoom_in:
                floorMapView.getLMap().animateZoomOut();
                break;
            case R.id.prompt:
                RelaPrompt.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {

    }

    @Override
    public void onClick(MapController mc, float[] screen, float[] world, double[] map) {

    }

    private void LoadMap() {
        // The map view is created in code and fills rootLayout; its own floor switcher and zoom
        // controls are hidden because this screen's floor list and zoom buttons drive it.
        floorMapView = new FloorMapView2(getActivity());
        floorMapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(floorMapView);
        floorMapView.getFloorView().setVisibility(View.GONE);
        floorMapView.getLMap().showZoomView(false, null, null, null, null);

        floorMapView.getLMap().setOnMapClickListener(this);
        floorMapView.getLMap().showProgressAsync(false);

        floorMapView.getLMap().setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // LoadMapDataUtil reports back through this activity's LoadMapDataListener methods, with
        // the view already in place.
        loadmaputil = new LoadMapDataUtil(this, floorMapView, this, this, true);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        // parseInt throws if the extra is missing or not a number.
        singlePark.carparkid = Integer.parseInt(zoneid);

        // For zone id "5" the two keys are "ALL,5" and "ALL,5,510", since "10" is appended as
        // text, not added.
        loadmaputil.showMap(singlePark, "ALL," + zoneid, "ALL," + zoneid + "," + zoneid + "10");
    }

    @Override
    public void NoRoom() {
        errorImg.setVisibility(View.VISIBLE);
        relaMapTouch.setVisibility(View.GONE);
    }

    @Override
    public void haveRoom() {
        // Starts the map load; the dialog opened next is closed by onLoadMapEnd.
        LoadMap();
        CustomProgressDialog.createDialog(getActivity(), "加载中");
    }

    @Override
    public void setRoomList(List<RoomInfoBean> roomInfoBeanList, int floor) {
        for (RoomInfoBean roomInfoBean : roomInfoBeanList) {
            if (roomInfoBean.getFloor() != floor) {
                return;
            }
            List<Double> dos = new ArrayList<>();
            // Geometry is a JSON array of [x, y] pairs, flattened here into x0, y0, x1, y1 and so
            // on.
            JSONArray jsonArray = JSON.parseArray(roomInfoBean.getGeom());
            int i;
            for (i = 0; i < jsonArray.size(); i++) {
                JSONArray childArray = jsonArray.getJSONArray(i);
                dos.add(childArray.getDouble(0));
                dos.add(childArray.getDouble(1));
                // Each room's first vertex schedules a map pan one second later; with several
                // rooms the runnables run in posting order, so the pan ends at the last room's
                // first vertex.
                if (i == 0) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floorMapView.getLMap().animateToLonlat(new double[]{childArray.getDoubleValue(0), childArray.getDoubleValue(1)});
                        }
                    }, 1000);
                }
            }
            double[] polygonPoints = new double[dos.size()];
            for (i = 0; i < dos.size(); i++) {
                polygonPoints[i] = dos.get(i);
            }

            // Create a direct ByteBuffer
            ByteBuffer bb = ByteBuffer.allocateDirect(polygonPoints.length * 8);
            // Use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());
            // Copy the coordinates into the buffer
            for (i = 0; i < polygonPoints.length; i++) {
                bb.putDouble(polygonPoints[i]);
            }
            // Set the buffer to read the first coordinate
            bb.position(0);
            // Room outlines get one fill color and white, and no click listener.
            MapPolygon polygon = new MapPolygon(bb, floorMapView.getLMap().getMapCalculator(), Color.parseColor("#93c8fe"), Color.WHITE);
            mapPolygons.add(polygon);
        }
        // The scale is applied after all rooms of the floor are built.
        floorMapView.getLMap().setMapScale(120.0f);
    }

    @Override
    public void setBedList(List<BedInfoBean> bedInfoBeanList, int floor) {
        for (BedInfoBean bedInfoBean : bedInfoBeanList) {
            if (bedInfoBean.getFloor() != floor) {
                return;
            }
            List<Double> dos = new ArrayList<>();
            JSONArray jsonArray = JSON.parseArray(bedInfoBean.getGeom());
            int i;
            for (i = 0; i < jsonArray.size(); i++) {
                JSONArray childArray = jsonArray.getJSONArray(i);
                dos.add(childArray.getDouble(0));
                dos.add(childArray.getDouble(1));
            }
            double[] polygonPoints = new double[dos.size()];
            for (i = 0; i < dos.size(); i++) {
                polygonPoints[i] = dos.get(i);
            }

            // Create a direct ByteBuffer
            ByteBuffer bb = ByteBuffer.allocateDirect(polygonPoints.length * 8);
            // Use the device hardware's native byte order
            bb.order(ByteOrder.nativeOrder());
            // Copy the coordinates into the buffer
            for (i = 0; i < polygonPoints.length; i++) {
                bb.putDouble(polygonPoints[i]);
            }
            // Set the buffer to read the first coordinate
            bb.position(0);
            MapPolygon polygon;
            // isChange 1 marks a bed that can be chosen: green, clickable, with two further colors
            // passed along with the listener; any other value gives a red polygon with no
            // listener.
            if (bedInfoBean.getIsChange() == 1) {
                polygon = new MapPolygon(bb, floorMapView.getLMap().getMapCalculator(), Color.parseColor("#c3e199"), Color.WHITE);
                polygon.setOnClickListener(new MapPolygon.OnClickListener() {
                    @Override
                    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
                        // polygonid must parse as a long or the tap throws.
                        showLabel(bedInfoBean.getBedName(), world, Long.parseLong(bedInfoBean.getPolygonid()));
                    }
                }, Color.parseColor("#d9e5c7"), Color.WHITE);
            } else {
                polygon = new MapPolygon(bb, floorMapView.getLMap().getMapCalculator(), Color.parseColor("#f66565"), Color.parseColor("#f4aeae"));
            }
            mapPolygons.add(polygon);
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // floor - 1 indexes getDataInfoList, so floor 1 maps to entry 0, and a floor of 0
                // or above the list size throws. Reached from onItemClick, this is a second switch
                // two seconds after the immediate one, and its text replaces the list item's name.
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(floor - 1).dataKeys);
                floorView.setText(floor + "F");
            }
        }, 2000);
    }

    @Override
    public void showDormInfoDialog(long polygonid, RoomDetailsBean roomDetailsBean) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View mView = View.inflate(getContext(), R.layout.dialog_dorm_info, null);
        final TextView roomName = mView.findViewById(R.id.room_name);
        final TextView roomId = mView.findViewById(R.id.room_id);
        final TextView chargeStandard = mView.findViewById(R.id.charge_standard);
        GridView photoView = mView.findViewById(R.id.grid_photo);
        final TextView roomFacilities = mView.findViewById(R.id.room_facilities);
        TextView cannel = mView.findViewById(R.id.cannel);
        TextView ok = mView.findViewById(R.id.ok);
        roomName.setText(roomDetailsBean.getRoomName());
        roomId.setText(roomDetailsBean.getBedNumber());
        chargeStandard.setText(roomDetailsBean.getFeeRule());
        QuickAdapter<String> adapter = new QuickAdapter<String>(getContext(), R.layout.room_photo_item, roomDetailsBean.getRoomImg()) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                SimpleDraweeView draweeView = helper.getView().findViewById(R.id.simpleDraweeView);
                // Image entries are paths appended to the baseUrl string resource.
                Uri uri = Uri.parse(getString(R.string.baseUrl) + item);
                draweeView.setImageURI(uri);
            }
        };
        photoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Whichever photo is tapped, the pager opens with the full list at its first page;
                // position is not used.
                showChoosePhotoDialog(roomDetailsBean.getRoomImg(), roomDetailsBean.getRoomName());
            }
        });
        photoView.setAdapter(adapter);
        roomFacilities.setText(roomDetailsBean.getRoomEquipmentInfo());
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                presenter.checkInRoom(polygonid, UserUtils.getUserCode(getContext()));
            }
        });
        dialog.setContentView(mView);
        dialog.show();
    }

    private void showLabel(String message, float[] world, final long polygonid) {
        // Places the label at the tapped world point; its right button, drawn with the two "入住"
        // bitmaps, passes polygonid to requestRoomInfo.
        MapLabel label = new MapLabel(message, world, 30.0f, Color.BLACK, Color.WHITE);
        Bitmap beforeText = ImageUtil.createRectTextBitmap("入住", Color.parseColor("#9393ed"), Color.WHITE, 60.0f, 25.0f);
        Bitmap AfterText = ImageUtil.createRectTextBitmap("入住", Color.parseColor("#bdbded"), Color.WHITE, 60.0f, 25.0f);
        label.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
            @Override
            public void onClick(MapLabel label) {
                presenter.requestRoomInfo(polygonid);
            }
        }, beforeText, AfterText);
        // Clearing first keeps a single label on the map, so tapping another bed moves the label.
        mapLabels.clear();
        mapLabels.add(label);
        floorMapView.getLMap().refreshMapLabelsAsync(mapLabels);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.floor_listview:
                QuickAdapter<String> adapter = (QuickAdapter<String>) parent.getAdapter();
                // Only the first character of the item name is read, so "3F" gives floor 3 and
                // floor names must be single-digit.
                floor = Integer.parseInt(adapter.getItem(position).substring(0, 1));
                // Takes this floor's polygons off the shown floor's list, then rebuilds; the new
                // polygons are attached by onDataKeysChangeEnd once the data key switch finishes.
                loadmaputil.getPolygons().removeAll(mapPolygons);
                mapPolygons.clear();
                // A floor without rooms or beds leaves mapPolygons empty.
                if (floorPolygonMap.containsKey(floor)) {
                    setRoomList(floorPolygonMap.get(floor), floor);
                }
                if (bedPolygonMap.containsKey(floor)) {
                    setBedList(bedPolygonMap.get(floor), floor);
                }
                // Immediate switch to the new floor's data; onDataKeysChangeEnd then attaches the
                // rebuilt polygons.
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(floor - 1).dataKeys);
                floorView.setText(adapter.getItem(position));
                FloorListViewHide();
                break;
        }
    }

    private void FloorListViewShow() {
        // The full list height is (divider + 30dp) times the item count; with a 1px divider, 30dp
        // as 90px and 4 floors it is 364px, reached over one second by resizing the list each
        // frame.
        floorView.setVisibility(View.GONE);
        int height = (floorListView.getDividerHeight() + DensityUtils.dp2px(getContext(), 30)) * floorListView.getAdapter().getCount();
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                floorListView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                floorListView.requestLayout();
            }
        });
        animator.start();
    }

    private void FloorListViewHide() {
        int height = (floorListView.getDividerHeight() + DensityUtils.dp2px(getContext(), 30)) * floorListView.getAdapter().getCount();
        // Shrinks the list back to 0 over one second; floorView is shown again only once the
        // animation ends.
        ValueAnimator animator = ValueAnimator.ofInt(height, DensityUtils.dp2px(getContext(), 0));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                floorListView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                floorListView.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void setFloorList() {
        // Item names follow getDataInfoList order, but onItemClick takes the floor from the name,
        // not from the position.
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
            stringList.add(loadmaputil.getDataInfoList().get(i).name);
        }
        QuickAdapter<String> adapter = new QuickAdapter<String>(getContext(), R.layout.floor_list_item, stringList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.floor_name, item);
            }
        };
        floorListView.setAdapter(adapter);
    }

    private void showChoosePhotoDialog(List<String> imageList, String roomName) {
        // Shows a pager over all of the room's images with a dot indicator; the back icon
        // dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View mView = View.inflate(getContext(), R.layout.dialog_choose_room_photo, null);
        IconView back = mView.findViewById(R.id.back);
        TextView rn = mView.findViewById(R.id.room_name);
        CircleIndicator indicator = mView.findViewById(R.id.circle_indicator);
        rn.setText(roomName);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewPager viewPager = mView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePageAdapter(getContext(), imageList));
        indicator.setViewPager(viewPager);
        dialog.setContentView(mView);
        dialog.show();
    }
}
