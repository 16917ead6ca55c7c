/*
 * Shows a walking or driving route between two points on one zone's map, with markers for the
 * start, the end and the user's position. initData reads the zone id and a NavigationBean from the
 * intent and checks both points against a latitude and longitude box. It then sets up the mode
 * buttons, starts the map load and creates the route helper. When the map finishes loading,
 * onLoadMapEnd fixes the start and end arrays and starts a route search. A successful search calls
 * refreshFloorItems, which sends lines, labels and markers to the map. startLonlat and endLonlat
 * stay null until onLoadMapEnd runs, and the markers list is shared by getGPS, refreshFloorItems
 * and addmarkers.
 */
package com.zalmevex.chengduuniversity.modules.navigation.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.chengduuniversity.utils.Utils;
import com.zalmevex.chengduuniversity.utils.ZMapUtil;
import com.zalmevex.chengduuniversity.view.LocationButton;
import com.zalmevex.enclose.LoadMapDataUtil;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.zutils.CarParkGuidUtil;

import java.util.ArrayList;

/**
 * 功能：导航类
 */


public class NavigationResultActivity extends BaseActivity implements View.OnClickListener, LoadMapDataUtil.LoadMapDataListener,MapPolygon.OnClickListener,MapController.OnClickListener,SurfaceHolder.Callback {

    private IconView back;
    private LocationButton locationButton;
    private View zoomIn;
    private View zoomOut;
    private TextView choose_tv;
    private LinearLayout linearLayout;
    private IconView walk_img;
    private IconView drive_img;
    /**
     * Holds what guidutil draws for a route; it is cleared before each search and read by
     * refreshFloorItems after a successful one.
     */
    private FloorMapView2.FloorItemsManager floorItemsManager;
    /**
     * The four route markers are rebuilt on every refreshFloorItems call, and the previous
     * instances are first taken out of markers.
     */
    private MapMarker startMaker;
    private MapMarker endMaker;
    private MapMarker carMaker;
    private MapMarker personMaker;
    private String zoneid;
    private NavigationBean navigationBean;
    /**
     * Both arrays hold longitude at index 0 and latitude at index 1, the order that
     * transformMapToWorld2f and startSearchRoad receive.
     */
    double[] startLonlat;
    double[] endLonlat;
    private FloorMapView2 floorMapView;
    private CarParkGuidUtil guidutil;//导航工具
    private MapMarker locationMarker;
    private MapMarker startMaker2;
    private float density;
    private DisplayMetrics dm;
    /**
     * A 25 dp box on each side of a marker point, scaled by density, so a density of 2 gives -50
     * to 50 pixels; it is used for startMaker2.
     */
    private RectF offsetRect;
    /**
     * Read only by getGPS, and only while isLocation is true.
     */
    private double[] locLanlat;
    /**
     * Set by initData when either point is outside the box; onLoadMapEnd then replaces the start
     * point.
     */
    private boolean outsideCampus = false;
    private boolean isLocation = false;
    /**
     * The marker list given to the map by getGPS and refreshFloorItems; addmarkers copies it
     * rather than changing it.
     */
    private ArrayList<MapMarker> markers = new ArrayList<>();
    private ArrayList<MapLabel> labels = new ArrayList<>();
    /**
     * Taken from the bean in onLoadMapEnd and switched by the walk and drive buttons; it only
     * decides whether refreshFloorItems draws the car or the walker marker.
     */
    private boolean isCarNagrtive = false;
    /**
     * Scratch list that addmarkers rebuilds on each call, so startMaker2 never enters markers.
     */
    private ArrayList<MapMarker>ding=new ArrayList<>();
    @Override
    public int getLayout() {
        return R.layout.activity_navigation_result;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
        // density must be known before offsetRect is built, because the rectangle is expressed in
        // dp times density.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        offsetRect = new RectF(-25f * density, -25f * density,
                25f * density, 25f * density);
        back = (IconView) findViewById(R.id.black_tv);
        locationButton = (LocationButton) findViewById(R.id.location);
        zoomIn = findViewById(R.id.zoom_in);
        zoomOut = findViewById(R.id.zoom_out);
        choose_tv = (TextView) findViewById(R.id.choose_tv);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        walk_img = (IconView) findViewById(R.id.walk_img);
        drive_img = (IconView) findViewById(R.id.drive_img);
        back.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        choose_tv.setOnClickListener(this);
        walk_img.setOnClickListener(this);
        drive_img.setOnClickListener(this);
        // The map view is created in code, not taken from the layout, and fills linearLayout.
        floorMapView=new FloorMapView2(getActivity());
        floorMapView.setLayoutParams(new FrameLayout. LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(floorMapView);
        floorMapView.getFloorView().setVisibility(View.GONE);//默认不显示楼层控件
        floorMapView.getLMap().showZoomView(false,null,null,null,null);//默认不显示缩放控件
        floorMapView.getLMap().setOnMapClickListener(this);
        // Registers this activity for map clicks and surface events; the shown handlers for both
        // are empty.
        floorMapView.getLMap().setMapSurfaceHolderCallback(this);
    }

    @Override
    public Presenter initData() {
        Intent in = getIntent();
        // zoneid goes through Integer.parseInt below, so a missing or non-numeric extra throws
        // there.
        zoneid = in.getStringExtra("zoneid");
        // The bean is used at once below, so the intent must carry it.
        navigationBean = (NavigationBean) in.getSerializableExtra("NavigationBean");
        // The start point must fall strictly inside the latitude 30.647959 to 30.660201 and
        // longitude 104.169596 to 104.200112 box; a point on the edge counts as outside and sets
        // outsideCampus.
        if (navigationBean.getStartLocation().getLat() > 30.647959 && navigationBean.getStartLocation().getLat() < 30.660201 &&
                navigationBean.getStartLocation().getLon() > 104.169596 && navigationBean.getStartLocation().getLon() < 104.200112) {

        } else {
            outsideCampus = true;
            ToastUtil.showShort(getContext(), "您不在校园范围内,默认起点在南校门");
        }

        // The end point uses the same box, but only sets outsideCampus, so an outside end point also
        // replaces the start point in onLoadMapEnd while the end point itself is still used as
        // given.
        if (navigationBean.getEndLocation().getLat() > 30.647959 && navigationBean.getEndLocation().getLat() < 30.660201 &&
                navigationBean.getEndLocation().getLon() > 104.169596 && navigationBean.getEndLocation().getLon() < 104.200112) {

        } else {
            outsideCampus = true;
        }
        // In each mode, the button for the current mode is made unclickable and the other one
        // stays clickable; onClick keeps this same pairing.
        if (navigationBean.isCarNagrtive()) {
            walk_img.setClickable(true);
            drive_img.setClickable(false);
            drive_img.setTextColor(getResources().getColor(R.color.white));
            walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
            choose_tv.setText("开车去");
        } else {
            walk_img.setClickable(false);
            drive_img.setClickable(true);
            drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
            walk_img.setTextColor(getResources().getColor(R.color.white));
            choose_tv.setText("走路去");
        }
        //加载地图
        LoadMapDataUtil loadmaputil = new LoadMapDataUtil(this, floorMapView, this, this, false);
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        singlePark.carparkid = Integer.parseInt(zoneid);
        floorItemsManager = floorMapView.getFloorItemManager();
        // The keys are built by string joining; with zoneid "5" they become "ALL,5" and
        // "ALL,5,510", and the second form is reused for the route search.
        loadmaputil.showMap(singlePark, "ALL," + zoneid, "ALL," + zoneid + "," + zoneid + "10");
        // On success the route is drawn through refreshFloorItems; on failure only a toast is
        // shown and the map keeps what it had.
        guidutil = new CarParkGuidUtil(getActivity(), new CarParkGuidUtil.GuidRoadListener() {
            @Override
            public void onSearchRoadEnd(boolean isSearchOK) {
                if (isSearchOK) {
                    refreshFloorItems();
                } else {
                    ToastUtil.showShort(getContext(), "导航失败!");
                }
            }
            @Override
            public void onGuidEndSelected() {

            }
        }, floorMapView, "1020");
        return presenter;
    }
    /**
     * Moves the location marker to the given longitude and latitude, in the same array order as
     * startLonlat, by converting them to world coordinates; any exception is printed and the
     * marker is left unchanged.
     */
    private void getGPS(double[] lonlat) {
        try {
            float[] world = new float[2];
            // isLocation works as a one-shot flag: the map pans to locLanlat once, and the flag is
            // then cleared on every call.
            if(isLocation){
                floorMapView.getLMap().animateToLonlat(locLanlat);
            }
            isLocation = false;
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(lonlat, world);

            // Removing the old instance first keeps at most one location marker in markers.
            if (markers.contains(locationMarker)) {

                markers.remove(locationMarker);

            }
            // A new marker object is built each time, so the contains check above finds the
            // previous one by identity.
            locationMarker = new MapMarker(world, Utils.getInstance().stringToBitMap("gps_location", "drawable", getContext()), ZMapUtil.getRectF(getActivity()));
            markers.add(locationMarker);
            floorMapView.getLMap().refreshMapMarkersAsync(markers);
            floorMapView.getLMap().refreshMapAsync();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }
    @Override
    public void onLoadMapStart() {

    }

    @Override
    public void onLoadMapEnd() {
        // 底图加载完成
        isCarNagrtive = navigationBean.isCarNagrtive();

        if (outsideCampus) {
            // Used whenever outsideCampus is set, so either point lying outside the box makes the route
            // begin here; the array order is longitude first, then latitude.
            startLonlat = new double[]{104.1845657754556, 30.650261313249299};
        } else {
            // Longitude is placed first to match the array order the route helper and
            // transformMapToWorld2f receive.
            startLonlat = new double[]{navigationBean.getStartLocation().getLon(), navigationBean.getStartLocation().getLat()};
        }

        endLonlat = new double[]{navigationBean.getEndLocation().getLon(), navigationBean.getEndLocation().getLat()};

        // Clearing before the search keeps lines from an earlier route out of the new result.
        floorItemsManager.clear();// 清空上一次的绘制结果
        // The start and end use the same data key, so both points are searched on the same floor
        // data.
        guidutil.startSearchRoad("ALL," + zoneid + "," + zoneid + "10", startLonlat, "ALL," + zoneid + "," + zoneid + "10", endLonlat);// 开始导航
    }

    @Override
    public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos ii) {
    }

    @Override
    public void onDataKeysChangeStart() {
    }

    @Override
    public void onDataKeysChangeEnd(String dataKey) {
    }

    @Override
    public void onProgress(int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_out:
                floorMapView.getLMap().animateZoomIn();
                break;
            case R.id.zoom_in:
                floorMapView.getLMap().animateZoomOut();
                break;
            case R.id.black_tv:
                finish();
                break;
            // Re-runs the search with the stored start and end; no mode is passed, so the mode
            // only changes the markers drawn afterwards.
            case R.id.choose_tv:
                floorItemsManager.clear();
                guidutil.startSearchRoad("ALL," + zoneid + "," + zoneid + "10", startLonlat, "ALL," + zoneid + "," + zoneid + "10", endLonlat);
                break;
            case R.id.walk_img:
                walk_img.setClickable(false);
                drive_img.setClickable(true);
                drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
                walk_img.setTextColor(getResources().getColor(R.color.white));
                choose_tv.setText("走路去");
                // The route is not searched again here; the new mode shows up on the next search
                // through choose_tv.
                isCarNagrtive = false;
                break;
            case R.id.drive_img:
                drive_img.setClickable(false);
                walk_img.setClickable(true);
                drive_img.setTextColor(getResources().getColor(R.color.white));
                walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
                choose_tv.setText("开车去");
                isCarNagrtive = true;
                break;
            case R.id.location:
                locationButton.showProgress();
                // Reads the location the service already holds rather than asking for a new fix,
                // so progress is shown and hidden within this one call.
                MixLocation.MixLocationResult result = LocationService.getLocationResultl();

                // Longitude first, matching the order the other coordinate arrays in this class
                // use.
                final double[] center = {result.longitude, result.latitude};

                        // Same box as in initData, so a point on the edge is treated as outside.
                        if (result.latitude >30.647959&&result.latitude<30.660201&&result.longitude>104.169596
                                &&result.longitude< 104.200112) {

                            // The marker is drawn at the converted world position and offset by
                            // offsetRect, 25 dp on each side.
                            startMaker2 = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), center),
                                    BitmapFactory.decodeResource(getResources(),
                                            R.drawable.position), offsetRect);
                            addmarkers();

                        }
                        else {
                            ToastUtil.showShort(getActivity(), "您不在校园范围内，无法定位!");
                        }
                locationButton.hideProgress();


                break;
        }
    }

    @Override
    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {

    }

    @Override
    public void onClick(MapController mc, float[] screen, float[] world, double[] map) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    //地图绘制结果
    private void refreshFloorItems() {
        // 导航线
        ArrayList<MapLine> lines = floorItemsManager.getLines();
        floorMapView.getLMap().refreshMapLinesAsync(lines);

        // Only the four route markers are removed, so a location marker added by getGPS stays in
        // markers across searches.
        if (markers.contains(startMaker)) {

            markers.remove(startMaker);

        }
        if (markers.contains(endMaker)) {

            markers.remove(endMaker);

        }
        if (markers.contains(carMaker)) {
            markers.remove(carMaker);
        }

        if(markers.contains(personMaker)){
            markers.remove(personMaker);
        }

        // labels is replaced by the helper's labels, not merged, so labels from an older route
        // drop out.
        if (labels != null) {
            labels.clear();
            labels.addAll(floorItemsManager.getLabels());
            floorMapView.getLMap().refreshMapLabelsAsync(labels);
        }

        // 起点终点标注 需要把经纬度转成世界坐标
        float[] world = new float[2];
        float[] world2 = new float[2];
        // Both points must be converted from longitude and latitude to world coordinates before
        // markers can be placed.
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(startLonlat, world);
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(endLonlat, world2);
        RectF rectF = ZMapUtil.pointRectF(getActivity(), 30, 30, 10, 10);
        RectF rectF2 = ZMapUtil.pointRectF(getActivity(), 5, 5, 15, 15);
        // 创建起点和终点标注
        startMaker = new MapMarker(world, Utils.getInstance().stringToBitMap("qidian", "drawable", getActivity()), rectF);
        endMaker = new MapMarker(world2, Utils.getInstance().stringToBitMap("zhongdian", "drawable", getActivity()), rectF);

        // The car or walker marker sits at the start point's world position, the same spot as
        // startMaker, with its own rectangle rectF2.
        if(isCarNagrtive){
            carMaker = new MapMarker(world, Utils.getInstance().stringToBitMap("che", "drawable", getActivity()), rectF2);
            markers.add(carMaker);
        }else {
            personMaker =new MapMarker(world, Utils.getInstance().stringToBitMap("xingren", "drawable", getActivity()), rectF2);
            markers.add(personMaker);
        }
        // The mode marker is added before the start and end markers, so it comes first in the list
        // given to the map.
        markers.add(startMaker);
        markers.add(endMaker);
        floorMapView.getLMap().refreshMapMarkersAsync(markers);
    }

    /**
     * The map is given the route's markers with startMaker2, kept in its own list, added to them.
     */
    private void addmarkers(){
        // Cleared first so that repeated taps do not pile up copies of earlier markers or of
        // startMaker2.
        ding.clear();
        ding.addAll(markers);
        ding.add(startMaker2);
        floorMapView.getLMap().refreshMapMarkersAsync(ding);

    }
}
