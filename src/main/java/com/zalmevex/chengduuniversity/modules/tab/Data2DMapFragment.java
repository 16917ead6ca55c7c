/*
 * Shows a two-dimensional campus map with search, floor switching, location and route guidance.
 * initView reads the zone id and file path from the arguments, configures FloorMapView2 and starts
 * LoadMapDataUtil, whose listener reports progress and the first load through a Handler to the
 * loading view. Clicks and touches open the search and navigation screens for a result, and
 * onActivityResult routes what comes back into the result list, search markers or a
 * CarParkGuidUtil route search, whose success callback draws the route. The markers and labels
 * lists are shared: refreshFloorItems and setMapMaker remove their own earlier markers before
 * adding new ones, and the clear button and clearData empty both.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.data2D.Data2DInterface;
import com.zalmevex.chengduuniversity.modules.navigation.activity.NavigationOptionsActivity;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;
import com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivity;
import com.zalmevex.chengduuniversity.modules.search.bean.OrganizationBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.chengduuniversity.utils.Utils;
import com.zalmevex.chengduuniversity.utils.ZMapUtil;
import com.zalmevex.chengduuniversity.view.LocationButton;
import com.zalmevex.chengduuniversity.view.WaveLoadingView;
import com.zalmevex.enclose.LoadMapDataUtil;
import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.MapUtils;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.zutils.CarParkGuidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维地图界面
 */
public class Data2DMapFragment extends BaseFragment implements View.OnClickListener, Data2DInterface.ViewInterface, AdapterView.OnItemClickListener, View.OnTouchListener {

    private LinearLayout rootView;

    private IconView btnSearchBack;//返回
    private EditText editSearch;//搜索栏
    private View ViewZoomOut;//放大

    private View ViewZoomIn;//缩小
    private LocationButton btnLocation;//定位
    private View btnNavigation;//导航
    private View btnChangeSchool;//换校区
    private View clearView; //清除所有marker和label
    private double[] locLanlat;//定位经纬度
    private WaveLoadingView waveLoadingView;//初始化时loading
    private TextView ViewFloor;//楼层信息
    private ListView floorListView;//全部楼层信息列表
    private ListView reslutListView;//搜索结果列表
    private RelativeLayout resultBar;//更改搜索结果列表高度那个bar


    FloorMapView2 floorMapView;//二维地图界面
    LoadMapDataUtil loadmaputil;//加载数据相关类


    /**
     * Set only by setFloor as the tapped list index plus one; it feeds the floor caption.
     */
    private int nowFloor = 1;//当前楼层

    private DisplayMetrics dm;
    private float density;
    /**
     * Hit rectangle for the location marker, 25 dp on each side of the point; at density 2 it
     * spans -50 to 50 px both ways.
     */
    private RectF offsetRect;

    /**
     * Marker set passed to refreshMapMarkersAsync by search, route and clear actions, so a marker
     * that leaves this list disappears on the next refresh.
     */
    private ArrayList<MapMarker> markers = new ArrayList<MapMarker>();//地图上显示的markers列表
    /**
     * The subset of markers that setMapMaker added, kept so the next search can take exactly these
     * out of markers.
     */
    private ArrayList<MapMarker> serchMakerList = new ArrayList<>();//搜索时加载的markers列表
    /**
     * Longitude comes first, latitude second, as transformMapToWorld2f and the navigation result
     * expect; the location button's campus bounds test uses these same literal values.
     */
    private double[] startLonlat = {104.169596, 30.647959};//开始点经纬度
    private double[] endLonlat = {104.200112, 30.660201};//到达点经纬度
    private double[] centerlat = {104.186656, 30.652955};
    private CarParkGuidUtil guidutil;//室内导航懒人包
    private FloorMapView2.FloorItemsManager floorItemsManager;//楼层的item管理器
    /**
     * Route markers are rebuilt on each successful route search, and the previous instances are
     * looked up by reference in markers to remove them.
     */
    private MapMarker startMaker, endMaker, personMaker, carMaker,//开始点，结束点，人，车标记点Marker
            locationMarker;//定位的标记点Marker

    /**
     * Filled by onLoadMapFristEnd; its centerWorld recenters the map when message 2 arrives.
     */
    private LoadMapDataUtil.InitInfos initInfos;
    private String Filepath;

    //地图是否加载完毕的标识
    private boolean isLoadMapFinish = false;//地图初始化是否完成
    /**
     * Once true, onProgress stops posting progress messages, so a late progress value cannot
     * overwrite the finished loading view.
     */
    private boolean isLoadMapFristFinish = false;//地图初次加载是否结束
    private boolean isLocation = false;//判断是否正在定位
    private ArrayList<MapLabel> labels = new ArrayList<MapLabel>();//地图上面的label

    /**
     * Parsed from the "zoneid" argument and sent back as text to the search and navigation screens
     * and into every data key string.
     */
    private int carparkid;//地图区域ID


    /**
     * Loader callbacks post here instead of touching views, so the view updates run on the looper
     * this handler was created with.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the progress value from onProgress, applied to the wave loading
                // view as a percent.
                case 1:
                    waveLoadingView.setPercent(msg.arg1);
                    break;
                case 2:
                    waveLoadingView.setVisibility(View.GONE);
                    // Message 2 reads initInfos, which onLoadMapFristEnd assigns before posting.
                    floorMapView.getLMap().setMapScale(9);
                    floorMapView.getLMap().setMapCenter(initInfos.centerWorld);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Copied from the navigation result; refreshFloorItems uses it to draw a car or a pedestrian
     * icon at the route start.
     */
    private boolean isCarNagrtive = false;


    /**
     * 加载地图数据的回调
     */
    private LoadMapDataUtil.LoadMapDataListener loadMapDataListener = new LoadMapDataUtil.LoadMapDataListener() {
        @Override
        public void onLoadMapStart() {
        }

        @Override
        public void onLoadMapEnd() {
            // The floor button reads this flag and shows a toast instead of the floor list until
            // it turns true.
            isLoadMapFinish = true;
        }

        @Override
        public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos ii) {
            isLoadMapFristFinish = true;
            // initInfos must be stored before the message is sent, because the handler reads it
            // when message 2 is handled.
            initInfos = ii;
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onDataKeysChangeStart() {
        }

        @Override
        public void onDataKeysChangeEnd(String dataKeys) {
        }

        @Override
        public void onProgress(int p) {
            // Progress is wrapped as message 1 with the value in arg1.
            if (!isLoadMapFristFinish)
                handler.sendMessage(handler.obtainMessage(1, p, 0));
        }
    };
    /**
     * 地图上点击模型的响应监听
     */
    private MapPolygon.OnClickListener modelClickListener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon polygon, float[] touched_world, float[] polygon_center_world, double[] map_point) {
            // At exactly 50 neither this listener nor carberthlistener acts; below 50 only this
            // one does.
            if (floorMapView.getLMap().getMapScale() < 50.0F) {
                CarBerthData carBerthData = (CarBerthData) polygon.obj;
                List<SearchBean> list = new ArrayList<SearchBean>(1);
                SearchBean bean = new SearchBean();
                bean.setId(carBerthData.id + "");
                bean.setLocation(map_point);
                // The literal text "null" in the data becomes an empty name, so the list leaves
                // the default name text unset.
                if (carBerthData.name.equals("null")) {
                    bean.setName("");
                } else {
                    bean.setName(carBerthData.name);
                }

                // Distance is measured from the last fix held by LocationService, passing latitude
                // before longitude, so map_point[1] goes first; without a fix it is 0.
                if (null != LocationService.locationResult) {
                    double dis = MapUtils.GetDistance(map_point[1], map_point[0], LocationService.locationResult.latitude, LocationService.locationResult.longitude);
                    bean.setDistance(dis);
                } else {
                    bean.setDistance(0);
                }
                list.add(bean);
                setOrganizationList(list);
                clearView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 点击车位的响应监听
     */
    private MapPolygon.OnClickListener carberthlistener = new MapPolygon.OnClickListener() {
        @Override
        public void onClick(MapPolygon polygon, float[] touched_world, float[] polygon_center_world, double[] map_point) {
            if (floorMapView.getLMap().getMapScale() > 50.0F) {
                CarBerthData carBerthData = (CarBerthData) polygon.obj;
                List<SearchBean> list = new ArrayList<SearchBean>(1);
                SearchBean bean = new SearchBean();
                bean.setId(carBerthData.id + "");
                bean.setLocation(map_point);
                bean.setName(carBerthData.name);
                if (null != LocationService.locationResult) {
                    double dis = MapUtils.GetDistance(map_point[1], map_point[0], LocationService.locationResult.latitude, LocationService.locationResult.longitude);
                    bean.setDistance(dis);
                } else {
                    bean.setDistance(0);
                }

                list.add(bean);
                setOrganizationList(list);

                clearView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Separate list for addmarkers, so the location marker is refreshed without touching markers.
     */
    private ArrayList<MapMarker> ding = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static base URL is set before super.onCreateView inflates the layout and calls
        // initView, so map loading started there uses it.
        URLUtil.rootURL = getString(R.string.base_url);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_2d_map;
    }

    @Override
    public void initView(View mView) {
        // Integer.parseInt throws NumberFormatException if "zoneid" is not a plain integer string.
        carparkid = Integer.parseInt(getArguments().getString("zoneid"));
        Filepath = getArguments().getString("filePath");

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // Square of 50 dp around the anchor, in pixels from the screen density.
        offsetRect = new RectF(-25 * density, -25 * density, 25 * density, 25 * density);

        rootView = (LinearLayout) mView.findViewById(R.id.linear_root);

        btnSearchBack = (IconView) mView.findViewById(R.id.map_search_back);
        ViewZoomOut = mView.findViewById(R.id.zoom_out);
        ViewZoomIn = mView.findViewById(R.id.zoom_in);
        btnLocation = (LocationButton) mView.findViewById(R.id.location);
        btnNavigation = mView.findViewById(R.id.navigation);
        btnChangeSchool = mView.findViewById(R.id.school);
        clearView = mView.findViewById(R.id.clear);
        waveLoadingView = (WaveLoadingView) mView.findViewById(R.id.waveLoadingView);
        btnLocation.hideProgress();

        btnLocation.setOnClickListener(this);
        btnNavigation.setOnClickListener(this);
        ViewZoomIn.setOnClickListener(this);
        ViewZoomOut.setOnClickListener(this);
        clearView.setOnClickListener(this);
        btnChangeSchool.setOnClickListener(this);

        ViewFloor = (TextView) mView.findViewById(R.id.floor);
        ViewFloor.setOnClickListener(this);

        floorListView = (ListView) mView.findViewById(R.id.floor_listview);
        floorListView.setOnItemClickListener(this);
        btnSearchBack.setOnClickListener(this);
        editSearch = (EditText) mView.findViewById(R.id.edit_search);
        editSearch.setOnTouchListener(this);
        reslutListView = (ListView) mView.findViewById(R.id.result_list_view);
        resultBar = (RelativeLayout) mView.findViewById(R.id.result_bar);
        resultBar.setOnTouchListener(this);

        floorMapView = (FloorMapView2) mView.findViewById(R.id.floorMapView);
        // The floor item manager holds the lines and labels a route search produces;
        // refreshFloorItems reads them back.
        floorItemsManager = floorMapView.getFloorItemManager();

        //默认不显示项目自带楼层显示布局
        floorMapView.getFloorView().setVisibility(View.GONE);
        //不显示自带Zoom按钮
        floorMapView.getLMap().showZoomView(false, null, null
                , null, null);
        //显示自定义指南针
        floorMapView.getLMap().showCompass(true, ImageUtil.createCompassImage(100),
                ImageUtil.createBitmapHighlighted(ImageUtil.createCompassImage(100)), 15, 65);
        //不显示自带ProgressBar
        floorMapView.getLMap().showProgressAsync(false);
        // Model and berth click listeners are passed here; which one responds depends on the
        // current map scale, split at 50.
        loadmaputil = new LoadMapDataUtil(loadMapDataListener,
                floorMapView,
                modelClickListener,
                carberthlistener,
                true);

        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        singlePark.carparkid = carparkid;
        // The static file path must be set before showMap, which loads from it; the navigation
        // button sets it again before leaving.
        LoadMapDataUtil.mapFilePath = Filepath;
        // For zone id 5 the keys are "ALL,5" and "ALL,5,510", the second joining the id with the
        // text "10" after a comma and the id.
        loadmaputil.showMap(singlePark, "ALL," + carparkid, "ALL," + carparkid + "," + carparkid + "10");
    }

    /**
     * Builds the route-search helper around floorMapView, so it relies on initView having assigned
     * that view already; returns the inherited presenter unchanged.
     */
    @Override
    public Presenter initData() {
        //加载导航相关Util
        guidutil = new CarParkGuidUtil(getActivity(), new CarParkGuidUtil.GuidRoadListener() {
            @Override
            public void onSearchRoadEnd(boolean isSearchOK) {
                // On success the route's lines, labels and endpoint markers are pulled from
                // floorItemsManager and drawn; on failure only a toast appears.
                if (isSearchOK) {
                    // 成功
                    refreshFloorItems();
                } else {
                    // 失败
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
     * 为导航刷新地图楼层item
     */
    private void refreshFloorItems() {
        // Runs after a successful route search, using startLonlat and endLonlat from the last
        // navigation result to place the start and end markers.
        ArrayList<MapLine> lines = floorItemsManager.getLines();
        floorMapView.getLMap().refreshMapLinesAsync(lines);
        //移除上一次导航的marker
        if (markers.contains(startMaker)) {
            // Markers are compared by reference, so only the instances made by the previous run,
            // or a location marker stored in startMaker, are taken out.
            markers.remove(startMaker);
        }
        if (markers.contains(endMaker)) {
            markers.remove(endMaker);
        }
        if (markers.contains(carMaker)) {
            markers.remove(carMaker);
        }
        if (markers.contains(personMaker)) {
            markers.remove(personMaker);
        }
        // Labels are replaced wholesale, so labels from an earlier route do not remain.
        if (null != labels) {
            labels.clear();
            labels.addAll(floorItemsManager.getLabels());
            floorMapView.getLMap().refreshMapLabelsAsync(labels);
        }

        float[] startWL = new float[2];
        float[] endWL = new float[2];

        // Converts longitude and latitude into world coordinates; both endpoint markers are
        // anchored at these values.
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(startLonlat, startWL);
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(endLonlat, endWL);
        // Two hit rectangles: the larger one for the start and end flags, the smaller one for the
        // car or pedestrian icon placed on the start point.
        RectF rectF = ZMapUtil.pointRectF(getActivity(), 30, 30, 10, 10);
        RectF rectF2 = ZMapUtil.pointRectF(getActivity(), 5, 5, 15, 15);
        startMaker = new MapMarker(startWL, Utils.getInstance().stringToBitMap("qidian", "drawable", getActivity()), rectF);
        endMaker = new MapMarker(endWL, Utils.getInstance().stringToBitMap("zhongdian", "drawable", getActivity()), rectF);
        // Exactly one of carMaker and personMaker is added per route, chosen by the mode from the
        // last navigation result.
        if (isCarNagrtive) {
            carMaker = new MapMarker(startWL, Utils.getInstance().stringToBitMap("che", "drawable", getActivity()), rectF2);
            markers.add(carMaker);
        } else {
            personMaker = new MapMarker(startWL, Utils.getInstance().stringToBitMap("xingren", "drawable", getActivity()), rectF2);
            markers.add(personMaker);
        }

        // Start and end are added after the mode icon, then the whole set is refreshed in one call
        // and the clear button shown.
        markers.add(startMaker);
        markers.add(endMaker);
        floorMapView.getLMap().refreshMapMarkersAsync(markers);
        clearView.setVisibility(View.VISIBLE);
    }

    private void getGPS(double[] lonlat) {
        try {

            float[] worldWl = new float[2];
            if (isLocation) {
                floorMapView.getLMap().animateToLonlat(locLanlat);
            }

            isLocation = false;


            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(lonlat, worldWl);

            if (markers.contains(locationMarker)) {
                markers.remove(locationMarker);
            }

            locationMarker = new MapMarker(worldWl, Utils.getInstance().stringToBitMap("gps_location", "drawable", getContext()),
                    ZMapUtil.getRectF(getActivity())); //设置图片显示范围

            markers.add(locationMarker);
            floorMapView.getLMap().refreshMapMarkersAsync(markers);
            floorMapView.getLMap().refreshMapAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches every button click by view id; the search box goes through onTouch instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.floor:
                // The floor list needs getDataInfoList, which is only usable after onLoadMapEnd,
                // hence the flag test.
                if (isLoadMapFinish) //地图数据初始化完成
                    showAllFloor();
                else
                    ToastUtil.showShort(getContext(), "地图未初始化完成,请稍后...");
                break;
            // The view field named ViewZoomOut calls animateZoomIn and ViewZoomIn calls
            // animateZoomOut; the ids follow the field names.
            case R.id.zoom_out:
                floorMapView.getLMap().animateZoomIn();
                break;
            case R.id.zoom_in:
                floorMapView.getLMap().animateZoomOut();
                break;
            case R.id.navigation:
                // Request code 1; the chosen route returns as result code 101 and starts a route
                // search in onActivityResult.
                LoadMapDataUtil.mapFilePath = Filepath;
                Intent in = new Intent(getContext(), NavigationOptionsActivity.class);
                startActivityForResult(in.putExtra("zoneid", carparkid + ""), 1);
                break;
            case R.id.location:

                isLocation = true;
                btnLocation.showProgress();
                MixLocation.MixLocationResult loc = LocationService.getLocationResultl();
                double[] doubles = {loc.longitude, loc.latitude};

                // Strict bounds test against the same literal values as the initial start and end
                // points: a fix at 30.65, 104.18 passes, while one exactly on an edge or outside
                // shows the toast.
                if (loc.latitude > 30.647959 && loc.latitude < 30.660201 && loc.longitude > 104.169596 && loc.longitude < 104.200112) {
                    // The location marker is stored in startMaker, so the next refreshFloorItems
                    // removes it from markers by reference.
                    startMaker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), doubles),
                            BitmapFactory.decodeResource(getResources(), R.drawable.position), offsetRect);

                    floorMapView.getLMap().animateToLonlat(doubles);
                    // addmarkers refreshes with a list holding only this marker, without modifying
                    // markers.
                    addmarkers();
                } else {
                    ToastUtil.showShort(getActivity(), "您不在校园范围内，无法定位!");
                }

                // Progress is shown and hidden within this one call, so the button returns to its
                // idle look before the click returns.
                btnLocation.hideProgress();
                break;
            // Clears map overlays and the result list, then reopens the search screen with request
            // code 0.
            case R.id.map_search_back:
                clearData();
                editSearch.setText("");
                btnSearchBack.setVisibility(View.GONE);
                startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", carparkid + ""), 0);
                break;
            // Same steps as clearData, followed by emptying the search text and hiding the back
            // button.
            case R.id.clear:
                labels.clear();
                markers.clear();
                floorMapView.getLMap().refreshMapLabelsAsync(labels);
                floorMapView.getLMap().refreshMapLinesAsync(null);
                floorMapView.getLMap().refreshMapMarkersAsync(markers);
                clearView.setVisibility(View.GONE);
                if (reslutListView.getAdapter() != null) {
                    reslutListView.getLayoutParams().height = 0;
                    reslutListView.requestLayout();
                    // The cast is unchecked; because of erasure, clear() works whether the adapter
                    // holds SearchResultBean or SearchBean items.
                    QuickAdapter<SearchResultBean> adapter = (QuickAdapter<SearchResultBean>) reslutListView.getAdapter();
                    adapter.clear();

                }
                resultBar.setVisibility(View.GONE);
                editSearch.setText("");
                btnSearchBack.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    /**
     * Empties labels, markers and route lines on the map and collapses the result list and its
     * bar; the search text and back button are left alone.
     */
    private void clearData() {
        labels.clear();
        markers.clear();
        floorMapView.getLMap().refreshMapLabelsAsync(labels);
        floorMapView.getLMap().refreshMapLinesAsync(null);
        floorMapView.getLMap().refreshMapMarkersAsync(markers);
        clearView.setVisibility(View.GONE);
        if (reslutListView.getAdapter() != null) {
            reslutListView.getLayoutParams().height = 0;
            reslutListView.requestLayout();
            QuickAdapter<SearchResultBean> adapter = (QuickAdapter<SearchResultBean>) reslutListView.getAdapter();
            adapter.clear();
        }
        resultBar.setVisibility(View.GONE);
    }

    @Override
    public void showAllFloor() {


        // Runs only when the data info list does not have exactly one entry; an empty list still
        // opens an empty floor picker.
        if (loadmaputil.getDataInfoList().size() != 1) {
            ViewFloor.setVisibility(View.GONE);
            floorListView.setVisibility(View.VISIBLE);
            List<String> floorlist = new ArrayList<>();
            for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
                floorlist.add(loadmaputil.getDataInfoList().get(i).name);
            }

            QuickAdapter<String> adapter = new QuickAdapter<String>(getContext(), R.layout.floor_list_item, floorlist) {
                @Override
                protected void convert(final BaseAdapterHelper helper, final String item) {
                    helper.setText(R.id.floor_name, item);
                }
            };

            floorListView.setAdapter(adapter);
            ListShow(floorListView);
        }
    }

    /**
     * Shrinks the list from the space between the navigation button and the zoom control minus 20
     * dp down to 40 dp over one second, then swaps it for the floor caption.
     */
    private void ListHide(final ListView listView) {
        ValueAnimator va = ValueAnimator
                .ofInt(ViewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtils.dp2px(getContext(), 20), DensityUtils.dp2px(getContext(), 40));
        va.setDuration(1000);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Visibility changes only after the animation ends, so the list stays visible
                // while it shrinks.
                ViewFloor.setVisibility(View.VISIBLE);
                floorListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mHeight = (int) animation.getAnimatedValue();
                listView.getLayoutParams().height = mHeight;
                listView.requestLayout();
            }
        });
        va.start();
    }

    private void ListShow(final ListView listView) {

        // Grows from 0 to the gap between the navigation button and the zoom control minus 20 dp;
        // with top 900 px, bottom 300 px and 20 dp at 40 px it ends at 560 px.
        ValueAnimator va = ValueAnimator
                .ofInt(0, ViewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtils.dp2px(getContext(), 20));
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mHeight = (int) animation.getAnimatedValue();
                listView.getLayoutParams().height = mHeight;
                listView.requestLayout();
            }
        });
        va.start();
    }


    /**
     * Takes a zero-based list index; index 0 shows "1F", index 8 gives floor 9, which is shown as
     * "B1".
     */
    @Override
    public void setFloor(int i) {
        ListHide(floorListView);
        nowFloor = i + 1;
        if (nowFloor == 9) {
            ViewFloor.setText("B" + 1);
        } else {
            ViewFloor.setText(nowFloor + "F");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.floor_listview:
                setFloor(position);
                // The position indexes the same getDataInfoList that filled the adapter, so the
                // floor's dataKeys switch the loaded layer.
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(position).dataKeys);
                break;
        }

    }

    /**
     * Dispatch is by result code alone; request codes 0 and 1 are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes: 100 is search results, 101 is the navigation choice, 102 is an
        // organization and 103 a search result's navigation.
        if (resultCode == 100) {
            //搜索页面返回的结果
            List<SearchBean> organizationList = data.getParcelableArrayListExtra("SearchBeans");
            // The same list fills the result panel and places the map markers; the first name is
            // copied into the search box.
            setOrganizationList(organizationList);
            setMapMaker(organizationList);
            if (organizationList.size() != 0) {
                editSearch.setText(organizationList.get(0).getName());
                btnSearchBack.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 101) {
            //导航操作的结果
            NavigationBean navigationBean = (NavigationBean) data.getSerializableExtra("NavigationBean");
            isCarNagrtive = navigationBean.isCarNagrtive();
            startLonlat = new double[]{navigationBean.getStartLocation().getLon(), navigationBean.getStartLocation().getLat()};
            endLonlat = new double[]{navigationBean.getEndLocation().getLon(), navigationBean.getEndLocation().getLat()};
            // Items from an earlier route are cleared before searching, so refreshFloorItems reads
            // only the new route's lines and labels.
            floorItemsManager.clear();//在开始检索前，先清空楼层的items

            // Start and end use the same data key string as the second key in showMap, such as
            // "ALL,5,510" for zone 5.
            guidutil.startSearchRoad("ALL," + carparkid + "," + carparkid + "10", startLonlat,
                    "ALL," + carparkid + "," + carparkid + "10", endLonlat);
        } else if (resultCode == 102) {
            OrganizationBean organizationBean = (OrganizationBean) data.getSerializableExtra("OrganizationBean");
        } else if (resultCode == 103) {
            SearchResultBean searchResultBean = (SearchResultBean) data.getSerializableExtra("SearchResultBean");
            setSearchBean(searchResultBean);
        }
    }

    /**
     * Replaces the previous search markers with one marker per located result, zooming to and
     * switching floor for the first result.
     */
    private void setMapMaker(List<SearchBean> list) {
        clearView.setVisibility(View.VISIBLE);
        // containsAll is true for an empty list, and after the clear button empties markers it is
        // false, so the old markers are then simply dropped from serchMakerList.
        if (markers.containsAll(serchMakerList)) {
            markers.removeAll(serchMakerList);
        }

        // Reused across searches, so it always holds only the current search's markers after this
        // loop.
        serchMakerList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLocation() == null) continue; // a place without coordinates gets no marker
            float[] searchWl = new float[2];
            // Only index 0 moves the camera; if the first result has no location, the continue
            // above skips it and the map does not move at all.
            if (i == 0) {
                // Scale 65 is above 50, so after a search taps on berths reach carberthlistener.
                floorMapView.getLMap().setMapScale(65);
                floorMapView.getLMap().animateToLonlat(list.get(i).getLocation());

                // The result id is turned into floor info, whose dataKeys load that floor and
                // whose name becomes the floor caption.
                loadmaputil.onChangeDataKeys(loadmaputil.stringToFloorInfo(list.get(i).getId()).dataKeys);
                ViewFloor.setText(loadmaputil.stringToFloorInfo(list.get(i).getId()).name);

            }

            // Each result's longitude and latitude become world coordinates for its marker, with a
            // rectangle offset 35 above the point.
            floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(list.get(i).getLocation(), searchWl);
            RectF rectF = ZMapUtil.pointRectF(getActivity(), 15, 35, 15, 0);
            MapMarker bz = new MapMarker(searchWl, Utils.getInstance().stringToBitMap("bz1", "drawable", getContext()), rectF);
            serchMakerList.add(bz);

        }

        // All new search markers go into the shared list in one step and are drawn with one
        // refresh.
        markers.addAll(serchMakerList);
        floorMapView.getLMap().refreshMapMarkersAsync(markers);
        floorMapView.getLMap().refreshMapAsync();
    }

    /**
     * Shows one search result in the result list and sizes the list to its single row.
     */
    private void setSearchBean(SearchResultBean searchResultBean) {

        resultBar.setVisibility(View.VISIBLE);
        List<SearchResultBean> list = new ArrayList<>();
        list.add(searchResultBean);
        QuickAdapter<SearchResultBean> adapter = new QuickAdapter<SearchResultBean>(getContext(), R.layout.map_search_result_item, list) {

            @Override
            protected void convert(BaseAdapterHelper helper, SearchResultBean item) {
                if (!TextUtils.isEmpty(item.getName())) {
                    helper.setText(R.id.name, item.getName());
                }
                if (!TextUtils.isEmpty(item.getAddress())) {
                    helper.setText(R.id.address, item.getAddress());
                }

                if (!TextUtils.isEmpty(item.getCoordinate())) {
                    MixLocation.MixLocationResult loc = LocationService.getLocationResultl();
                    // A coordinate like "[104.18,30.65]" becomes "104.18" and "30.65"; index 1 is
                    // passed as latitude and index 0 as longitude.
                    String[] strs = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                    double meter = MapUtils.GetDistance(Double.parseDouble(strs[1]), Double.parseDouble(strs[0]),
                            loc.latitude, loc.longitude);
                    // Shows 1000 times the value returned by GetDistance as plain text, so 0.25 is
                    // shown as "250.0".
                    helper.setText(R.id.distance, 1000.0 * meter + "");
                }
            }
        };

        reslutListView.setAdapter(adapter);
        // Each row is given 70 dp; at density 2 one row makes the list 140 px tall.
        int h = reslutListView.getAdapter().getCount() * DensityUtils.dp2px(getContext(), 70);
        reslutListView.getLayoutParams().height = h;
        reslutListView.requestLayout();
        if (list.size() != 0) {
            resultBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null list only shows a toast; otherwise each bean becomes a row with name, address,
     * distance, dial and route buttons.
     */
    private void setOrganizationList(List<SearchBean> list) {
        if (list == null) {
            ToastUtil.showShort(getContext(), "数据错误");
        } else {
            QuickAdapter<SearchBean> adapter = new QuickAdapter<SearchBean>(getContext(), R.layout.map_search_result_item, list) {

                @Override
                protected void convert(BaseAdapterHelper helper, final SearchBean item) {
                    if (null != item) {
                        if (!TextUtils.isEmpty(item.getName())) {
                            helper.setText(R.id.name, item.getName());
                        }
                        if (!TextUtils.isEmpty(item.getAddressName())) {
                            helper.setText(R.id.address, item.getAddressName());
                        }

                        // Rows without a location skip the distance, so the layout's default text
                        // stays.
                        if (null != item.getLocation()) {
                            MixLocation.MixLocationResult loc = LocationService.getLocationResultl();
                            double dis = com.baidu.location.service.Utils.GetDistance(item.getLocation()[1], item.getLocation()[0],
                                    loc.latitude, loc.longitude);
                            helper.setText(R.id.distance, dis + "");
                        }

                        helper.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(item.getPhone())) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // places no call itself; an empty phone number shows a toast
                                    // instead.
                                    Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone()));
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent2);
                                } else {
                                    ToastUtil.showShort(getContext(), "无电话号码");
                                }
                            }
                        });

                        // Opens the navigation screen with this row's destination; it uses
                        // startActivity, so no result code 101 returns to this fragment from here.
                        helper.setOnClickListener(R.id.rr, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LocationBean bean = new LocationBean();
                                bean.setLat(item.getLocation()[1]);
                                bean.setLon(item.getLocation()[0]);
                                Intent in = new Intent(getContext(), NavigationOptionsActivity.class);
                                in.putExtra("LocationBean", bean);
                                in.putExtra("zoneid", carparkid + "");
                                startActivity(in);
                            }
                        });

                    }

                }
            };
            reslutListView.setAdapter(adapter);

            // Height is the row count times 70 dp; three rows at density 2 give 420 px, and an
            // empty list collapses to 0 with the bar left hidden.
            int h = reslutListView.getAdapter().getCount() * DensityUtils.dp2px(getContext(), 70);
            reslutListView.getLayoutParams().height = h;
            reslutListView.requestLayout();
            if (list.size() != 0) {
                resultBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles drag resizing on the result bar and opens search from the search box; returning true
     * consumes every event, so the box's own touch handling never runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.result_bar:
                // With no adapter yet there is nothing to resize, and the event is still consumed.
                if (reslutListView.getAdapter() == null) {
                    return true;
                }
                // h is the full content height, used on release as the snap height between
                // collapsed and full size.
                int h = reslutListView.getAdapter().getCount() * DensityUtils.dp2px(getContext(), 70);
                int rtoth = rootView.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // event.getY() is relative to the bar, so dragging up gives a negative y
                        // and subtracting it grows the list; a change that would reach 0 or the
                        // root height minus 20 dp is skipped.
                        int y = (int) event.getY();
                        if (reslutListView.getLayoutParams().height - y < (rtoth - DensityUtils.dp2px(getContext(), 20))
                                && reslutListView.getLayoutParams().height - y > 0) {
                            reslutListView.getLayoutParams().height = reslutListView.getLayoutParams().height - y;
                            reslutListView.requestLayout();
                        }

                        // While dragging, the floor list is held at the gap between the navigation
                        // button and the zoom control minus 20 dp.
                        floorListView.getLayoutParams().height = ViewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtils.dp2px(getContext(), 20);
                        floorListView.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:


                        // On release the list snaps: with root 1800 px and 20 dp at 40 px the max
                        // is 1760, so a height of 1000 becomes 1760.
                        if (reslutListView.getLayoutParams().height > (rtoth - DensityUtils.dp2px(getContext(), 20)) / 2) {
                            reslutListView.getLayoutParams().height = rtoth - DensityUtils.dp2px(getContext(), 20);


                        } else if (reslutListView.getLayoutParams().height < (rtoth - DensityUtils.dp2px(getContext(), 20)) / 2 && reslutListView.getLayoutParams().height >= h) {
                            // A height below half the max (880) but at least h snaps to h; with h
                            // 420, a height of 600 becomes 420.
                            reslutListView.getLayoutParams().height = h;

                        } else {
                            // Heights below h, or exactly at half the max, collapse the list to 0.
                            reslutListView.getLayoutParams().height = 0;
                        }


                        reslutListView.requestLayout();
                        // After release the floor list gap uses 70 dp instead of the 20 dp used
                        // while dragging.
                        floorListView.getLayoutParams().height = ViewZoomOut.getTop() - btnNavigation.getBottom() - DensityUtils.dp2px(getContext(), 70);
                        floorListView.requestLayout();

                        break;
                }
                break;
            case R.id.edit_search:
                // Only the release opens search, with request code 0, whose results come back as
                // codes 100 or 103.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid", carparkid + ""), 0);
                }
                break;
        }
        return true;
    }

    /**
     * Redraws the marker layer from ding, which holds only the current startMaker.
     */
    private void addmarkers() {
        ding.clear();
        ding.add(startMaker);
        floorMapView.getLMap().refreshMapMarkersAsync(ding);
    }

}
