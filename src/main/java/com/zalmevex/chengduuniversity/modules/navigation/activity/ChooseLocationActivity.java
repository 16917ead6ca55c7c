/*
 * Lets the user pick a start or end point on a campus floor map and hands it back through
 * EventBus. initView builds the map view and stacks the confirm bar and the zoom/floor/location
 * control layer over it in one FrameLayout. initData reads the zone id and the start/end flag,
 * then asks LoadMapDataUtil to load that zone's map. Loader callbacks dismiss the progress dialog,
 * mark loading as finished, and pass first-load centering through the Handler. A map tap drops a
 * marker, stores its coordinates in lanlat and shows the confirm bar, whose button posts a
 * LocationBean and closes the screen; the floor list switches the loaded data keys.
 */
package com.zalmevex.chengduuniversity.modules.navigation.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.chengduuniversity.utils.ZMapUtil;
import com.zalmevex.chengduuniversity.view.LocationButton;
import com.zalmevex.enclose.LoadMapDataUtil;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for view clicks, loader progress, polygon taps, map taps and floor-list
 * item clicks, so the two onClick overloads are told apart only by their parameter types.
 */
public class ChooseLocationActivity extends BaseActivity implements View.OnClickListener, LoadMapDataUtil.LoadMapDataListener, MapPolygon.OnClickListener, MapController.OnClickListener, AdapterView.OnItemClickListener {
    private FloorMapView2 floorMapView;         //地图视图
    private RelativeLayout ditu; //自定义按钮布局
    private TextView LocationName;    //选点坐标TextView
    private View chooseLocationBar;
    private TextView ViewFloor;
    private View zoomIn, zoomOut;
    private ListView floorListView;             //楼层列表
    private LocationButton btnLocation;
    private LoadMapDataUtil loadmaputil;        //地图数据工具类
    private LoadMapDataUtil.InitInfos initInfos;

    /**
     * One-based floor number derived from the floor list position; the value 9 is labelled B1
     * instead of 9F.
     */
    private int nowFloor = 1;                   //当前水平楼层
    /**
     * Set only in onLoadMapEnd; until then tapping the floor label shows a toast instead of
     * opening the list.
     */
    private boolean isLoadMapFinish = false;    //地图加载完成判断变量
    private ArrayList<MapMarker> markerList;    //标点集合
    /**
     * Coordinates from the most recent map tap, read later by the confirm button; null until the
     * first tap.
     */
    private double[] lanlat;                    //经纬度数组
    /**
     * Read from the launching intent; it picks the marker icon and the button label, and it is the
     * flag carried in the posted LocationBean.
     */
    private boolean isStart;
    private DisplayMetrics dm;                  //获取分辨率
    /**
     * Square anchor of ±25 dp around the marker point: at density 2.0 it spans −50..50 px on each
     * axis. It is used for the device-location marker.
     */
    private RectF offsetRect;                   //标点偏移量
    private float density;    //分辨率
    private Button setLocation;
    private String zoneid;
    private double[] centerlat = new double[]{104.186656, 30.652955};
    private MapMarker startMaker;
    /**
     * Reused by addmarkers, which empties it and adds only startMaker before each refresh.
     */
    private ArrayList<MapMarker> ding = new ArrayList<MapMarker>();
    @Override
    public int getLayout() {
        return R.layout.activity_choose_location;
    }


    @Override
    public void initView(View mView) {


        Drawable defaultLeftDrawable = getResources().getDrawable(R.drawable.keyboard_arrow_left);
        DrawableCompat.setTint(defaultLeftDrawable, Color.BLACK);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.white));
        getToolbar().setNavigationIcon(defaultLeftDrawable);
        setTitle("地图选点");
        setToolBarTitleColor(R.color.grey9);

        //地图视图
        floorMapView = new FloorMapView2(getActivity());

        // The map, the confirm bar and the control layer are each added full-size to the same
        // FrameLayout in this order, so each later layer is drawn over the earlier ones.
        floorMapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));// 地图控件以父控件大小为准
        ((FrameLayout) findViewById(R.id.framelayout)).addView(floorMapView);
        //选点信息栏，显示坐标和确认按钮
        chooseLocationBar = View.inflate(getContext(), R.layout.map_choose_location, null);
        chooseLocationBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LocationName = (TextView) chooseLocationBar.findViewById(R.id.title);
        setLocation = (Button) chooseLocationBar.findViewById(R.id.yesBtn);
        ((FrameLayout) findViewById(R.id.framelayout)).addView(chooseLocationBar);
        // Posts a LocationBean with an empty name, the two lanlat components in reverse array
        // order, and isStart, then closes. InputPositionActivity subscribes to LocationBean and
        // finishes on it, so both screens close.
        chooseLocationBar.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置起终点
                EventBus.getDefault().post(new LocationBean("", lanlat[1], lanlat[0], isStart));
                finish();

            }
        });
        //自定义按钮布局,包含了放大缩小、楼层选择、定位按钮
        ditu = (RelativeLayout) View.inflate(getContext(), R.layout.map_touch_layout2, null);
        ditu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ((FrameLayout) findViewById(R.id.framelayout)).addView(ditu);
        zoomIn = ditu.findViewById(R.id.zoom_in);
        zoomOut = ditu.findViewById(R.id.zoom_out);
        ViewFloor = (TextView) ditu.findViewById(R.id.floor);
        btnLocation = (LocationButton) ditu.findViewById(R.id.location);
        floorListView = (ListView) ditu.findViewById(R.id.floor_listview);
        floorListView.setOnItemClickListener(this);
        // The location button's progress indicator starts hidden and is shown only while its click
        // handler runs.
        btnLocation.hideProgress();
        //自定义按钮监听事件
        ViewFloor.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        ViewFloor.setOnClickListener(this);
        floorMapView.getFloorView().setVisibility(View.GONE);//隐藏控制层数按钮区域的按钮
        //隐藏SDK自带的放大缩小按钮
        floorMapView.getLMap().showZoomView(false, null, null, null, null);
        floorMapView.getLMap().setOnMapClickListener(this);//设置地图监听事件
        //显示指南针
        floorMapView.getLMap().showCompass(true, ImageUtil.createCompassImage(100), ImageUtil.createBitmapHighlighted(ImageUtil.createCompassImage(100)), 15, 20);
        dm = new DisplayMetrics();
        //获取手机分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        offsetRect = new RectF(-25 * density, -25 * density, 25 * density, 25 * density);//设置标点偏移量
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


        // The dialog stays up until the loader's onLoadMapStart callback dismisses it.
        CustomProgressDialog.createDialog(getActivity(), "初始化中");

    }

    //设置当前楼层
    public void setFloor(int Num) {
        // Collapses the floor list, then turns a zero-based list position into a label: position 0
        // gives nowFloor 1 and "1F", and position 8 gives nowFloor 9 and "B1".
        ListHide(floorListView);
        nowFloor = Num + 1;
        if (nowFloor == 9)
            ViewFloor.setText("B1");
        else
            ViewFloor.setText(nowFloor + "F");
    }

    /**
     * Built when the activity is constructed, so it runs on that thread. The loader's first-load
     * callback reaches the map through a message here instead of changing it directly; what == 2
     * is the only message handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Zooms to scale 8 and centers on the world point that the loader reported after
                // its first load.
                case 2:
                    //修改地图缩放比例与中心位置
                    floorMapView.getLMap().setMapScale(8);
                    // initInfos is assigned before message 2 is sent, so it is not null here.
                    floorMapView.getLMap().setMapCenter(initInfos.centerWorld);
                    break;
            }
        }
    };

    @Override
    public Presenter initData() {

        // Works on views created in initView, so initView must run first. zoneid must be a decimal
        // integer string, because Integer.parseInt below throws NumberFormatException on null or
        // non-numeric text.
        Intent intent = getIntent();
        zoneid = intent.getStringExtra("zoneid");
        isStart = intent.getBooleanExtra("isStart", false);
        if (isStart) {
            setLocation.setText("设为起点");
        } else {
            setLocation.setText("设为终点");
        }
        // Holds the marker for the tapped point; each map tap clears it before adding the new
        // marker.
        markerList = new ArrayList<>(2);

        //地图控制类初始化
        loadmaputil = new LoadMapDataUtil(this, floorMapView,
                this, this, true);


        // The zone id is used as the park id and also to build the data keys: for zoneid "5" the
        // call passes "ALL,5" and "ALL,5,510".
        CarParkDataList.SinglePark singlePark = new CarParkDataList.SinglePark();
        singlePark.carparkid = Integer.parseInt(zoneid);
        //加载地图
        loadmaputil.showMap(singlePark, "ALL," + zoneid, "ALL," + zoneid + "," + zoneid + "10");
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floor:
                if (isLoadMapFinish)
                    showAllFloor();
                else
                    ToastUtil.showShort(getContext(), "地图未初始化完成,请稍后...");
                break;
            case R.id.zoom_out:
                floorMapView.getLMap().animateZoomIn();
                break;
            case R.id.zoom_in:
                floorMapView.getLMap().animateZoomOut();
                break;
            case R.id.location:
                // Shows progress, reads the latest fix from LocationService, and hides progress
                // again in the same call. A marker is added only when the fix lies inside the
                // fixed latitude/longitude box; otherwise a toast is shown.
                btnLocation.showProgress();
                //获取定位
                MixLocation.MixLocationResult result = LocationService.getLocationResultl();
                double[] lonlat = new double[]{result.longitude, result.latitude};
                // All four bounds are strict, so a fix lying exactly on an edge counts as outside.
                if (result.latitude > 30.647959 && result.latitude < 30.660201 && result.longitude > 104.169596 && result.longitude < 104.200112) {
                    // Converts the longitude/latitude pair to world coordinates through ZMapUtil,
                    // because the marker is placed in world space.
                    startMaker = new MapMarker(ZMapUtil.map2World2f(floorMapView.getLMap(), lonlat), BitmapFactory.decodeResource(getResources(), R.drawable.position), offsetRect);

                    //将地图视图平滑移动至设备定位坐标
                    floorMapView.getLMap().animateToLonlat(lonlat);
                    //添加标点
                    addmarkers();
                } else {
                    //不在校园范围
                    ToastUtil.showShort(getContext(), "您不在校园范围内，无法定位!");
                }
                btnLocation.hideProgress();
                break;
        }
    }

    @Override
    public void onLoadMapStart() {

        // Dismisses the dialog opened at the end of initView when loading begins, not when it
        // ends.
        CustomProgressDialog.disMissDialog();
    }

    @Override
    public void onLoadMapEnd() {
        // From here on, the floor label opens the floor list.
        isLoadMapFinish = true;
    }

    @Override
    public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos initInfos) {

        // Stores the first-load info and sends message 2, so the scale and center are applied
        // later by the handler.
        this.initInfos = initInfos;
        handler.sendEmptyMessage(2);//发消息
    }

    @Override
    public void onDataKeysChangeStart() {

    }

    @Override
    public void onDataKeysChangeEnd(String dataKey) {

    }

    @Override
    public void onProgress(int loadedLayers) {

    }


    //MapPolygon 元素被点击的回调接口
    @Override
    public void onClick(MapPolygon mapPolygon, float[] screen, float[] world, double[] map) {

    }


    //MapController 地图控制器被点击的回调接口
    @Override
    public void onClick(MapController mapController, float[] screen, float[] world, double[] lanlat) {

        // Each tap empties markerList first, so the list holds only the newest tapped point.
        markerList.clear();
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        //获取手机分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dentisy = dm.density;
        // This local rect shadows the field and is taller, ±28 dp vertically against ±25 dp
        // horizontally: at density 3.0 it spans −75..75 px across and −84..84 px down.
        RectF offsetRect = new RectF(-25 * dentisy, -28 * dentisy, 25 * dentisy, 28 * dentisy);
        // Kept for the confirm button. Until a tap happens the field stays null.
        this.lanlat = lanlat;
        // The two branches differ only in the icon drawable. Both refresh the markers, show the
        // tapped pair as "[a,b]" in callback order, and reveal the confirm bar.
        if (isStart) {

            MapMarker mapMarker = null;
            mapMarker = new MapMarker(world, BitmapFactory.decodeResource(getResources(), R.drawable.qidian), offsetRect);
            markerList.add(mapMarker);
            floorMapView.getLMap().refreshMapMarkersAsync(markerList);


            LocationName.setText("[" + String.valueOf(lanlat[0]) + "," + String.valueOf(lanlat[1]) + "]");
            chooseLocationBar.setVisibility(View.VISIBLE);

        } else {

            MapMarker mapMarker = null;
            mapMarker = new MapMarker(world, BitmapFactory.decodeResource(getResources(), R.drawable.zhongdian), offsetRect);
            markerList.add(mapMarker);
            floorMapView.getLMap().refreshMapMarkersAsync(markerList);
            LocationName.setText("[" + String.valueOf(lanlat[0]) + "," + String.valueOf(lanlat[1]) + "]");
            chooseLocationBar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.floor_listview:
                setFloor(position);
                // The list position indexes getDataInfoList() directly, so the rows follow that
                // list's order; setFloor runs first to collapse the list and update the label.
                loadmaputil.onChangeDataKeys(loadmaputil.getDataInfoList().get(position).dataKeys);
                break;
        }

    }

    public void showAllFloor() {
        // With a single data entry there is no other floor to switch to, so the list never opens.
        if (loadmaputil.getDataInfoList().size() == 1) {
            return;
        }
        ViewFloor.setVisibility(View.GONE);
        floorListView.setVisibility(View.VISIBLE);
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < loadmaputil.getDataInfoList().size(); i++) {
            stringList.add(loadmaputil.getDataInfoList().get(i).name);
        }
        // A new adapter is built from the entry names each time the list opens.
        QuickAdapter adapter = new QuickAdapter<String>(getContext(), R.layout.floor_list_item, stringList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.floor_name, item);
            }
        };

        floorListView.setAdapter(adapter);
        ListShow(floorListView);
    }

    private void ListShow(ListView mListView) {
        final ListView listView = mListView;
        // Grows the list height from 0 to the zoom-out button's top minus 180 dp over one second.
        // Example: a top of 1200 px at density 3 (180 dp = 540 px) ends at 660 px.
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(0, zoomOut.getTop() - DensityUtils.dp2px(getContext(), 180));
        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获得当前动画值，作为列表高度
                int currentValue = (Integer) animation.getAnimatedValue();

                // 设置列表高度
                listView.getLayoutParams().height = currentValue;
                // 让列表重新布局
                listView.requestLayout();
            }
        });
        mValueAnimator.start();
    }

    private void ListHide(ListView mListView) {
        final ListView listView = mListView;
        // Starts from the same full height that ListShow targets, not from the list's current
        // height, and shrinks to 40 dp over one second.
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(zoomOut.getTop() - DensityUtils.dp2px(getContext(), 180), DensityUtils.dp2px(getContext(), 40));
        mValueAnimator.setDuration(1000);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The floor label comes back and the list leaves the layout only after the
                // collapse has finished.
                ViewFloor.setVisibility(View.VISIBLE);
                floorListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获得当前动画值，作为列表高度
                int currentValue = (Integer) animation.getAnimatedValue();

                // 设置列表高度
                listView.getLayoutParams().height = currentValue;
                // 让列表重新布局
                listView.requestLayout();
            }
        });
        mValueAnimator.start();
    }
    private void addmarkers() {
        // Empties ding and refills it with the single device-location marker before the async
        // refresh.
        ding.clear();
        ding.add(startMaker);
        floorMapView.getLMap().refreshMapMarkersAsync(ding);
    }
}
