/*
 * Shows a campus map on a tiled map view, with building polygons from a map-data download and
 * point categories from a presenter. initView reads the map extent and zone id from the fragment
 * arguments, configures the LMap and starts the async data fetch. asyncRecvData turns the first
 * MapData into clickable polygons whose label opens a details screen. setCategory builds one
 * marker list per category, filled as icons download, and shows the categories in a slide-out left
 * menu; onItemClick adds or removes those markers from the shared markers list. Search results
 * come back through onActivityResult and become labels, and every refresh hands the whole labels
 * or markers list to the map.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.data3D.activity.DeliteActivity;
import com.zalmevex.chengduuniversity.modules.data3D.bean.GeometryBean;
import com.zalmevex.chengduuniversity.modules.data3D.bean.PointBean;
import com.zalmevex.chengduuniversity.modules.data3D.presenter.Data3dPresenter;
import com.zalmevex.chengduuniversity.modules.data3D.viewInterface.Data3dInterface;
import com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivity;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.utils.Utils;
import com.zalmevex.chengduuniversity.utils.ZMapUtil;
import com.zalmevex.mapview.MapBackgroundTexture;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.URLUtil;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 3D地图
 */
public class Data3DMapFragment extends BaseFragment implements AdapterView.OnItemClickListener,MapDataUtil20.OnRecvDataLitener,View.OnClickListener,Data3dInterface.ViewInterface {
    private MapView mapView;
    private MapView.LMap lMap;

    /**
     * Pushed to the map only when the handler receives REFLUSH_MAP.
     */
    private ArrayList<MapMarker> showMarkers = new ArrayList<MapMarker>();
    /**
     * Markers currently on the map: category taps append or remove whole category lists, and the
     * clear actions empty it before it is passed to refreshMapMarkersAsync.
     */
    private ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
    private ArrayList<ArrayList<MapMarker>> mMarkers = new ArrayList<ArrayList<MapMarker>>();
    /**
     * Holds at most one label after each click or search step, because it is cleared before the
     * new label is added.
     */
    private ArrayList<MapLabel> labels = new ArrayList<>();
    private ArrayList<MapPolygon> polygons = new ArrayList<>();
    private ArrayList<MapText> polTexts = new ArrayList<>();
    /**
     * Message codes for handler; handleMessage only acts on REFLUSH_MAP, other codes fall to its
     * default branch.
     */
    static final int INI_IS_SUCCESS = 0x01;
    static final int REFLUSH_MAP = 0x02;
    private ListView leftListView;
    private LinearLayout leftMenu;
    private RelativeLayout markerLayout;
    /**
     * Read from the fragment arguments; the first two go into the map init struct and centerPoint
     * is the camera target once the map data has loaded.
     */
    private double[] mapRegion,mapMoveBound,centerPoint;
    private float ratio;
    private int[] levelRegion;
    private double maxResolution;
    private View btnSchool;
    private IconView btnSearch;
    private View btnZoomIn,btnZoomOut;
    private Data3dPresenter presenter;
    private View zoom_out;
    private View zoom_in;
    private LinearLayout clearAll;
    private View Tagging;
    private Button btMarker;
    /**
     * Used as the external-files subfolder for cached tiles, and with "Map" appended as the folder
     * for downloaded map data.
     */
    private String FilePath;  //拿到文件路径
    /**
     * Parsed from the "zoneid" string argument and reused in tile URLs, the map-data group, the
     * presenter request and the search intent.
     */
    private int carkParkId;
    private Toolbar toolbar;
    private List<PointBean> pointBeanList;

    /**
     * Set to false only by hideSearch and read once in initView.
     */
    private boolean isShowSearch = true;
    /**
     * Category name to its marker list; each list is stored before its icons finish loading and
     * grows later as fetch callbacks add markers.
     */
    private Map<String, ArrayList<MapMarker>> tagmap = new HashMap<>();
    /**
     * Used as both button images of every label.
     */
    private Bitmap bmLeft;
    private List<LinearLayout> menuItemList = new ArrayList<>();
    private ArrayList<MapMarker> markerList = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.fragment_3d_map;
    }

    @Override
    public void initView(View mView) {
        // Every key read here must be present in the arguments; a missing "zoneid" or a
        // non-numeric value makes Integer.parseInt throw.
        mapRegion = getArguments().getDoubleArray("mapRegion");
        mapMoveBound = getArguments().getDoubleArray("mapMoveBound");
        maxResolution = getArguments().getDouble("maxResolution");
        ratio = getArguments().getFloat("ratio");
        levelRegion = getArguments().getIntArray("levelRegion");
        centerPoint = getArguments().getDoubleArray("centerPoint");
        carkParkId = Integer.parseInt(getArguments().getString("zoneid"));
        FilePath = getArguments().getString("filePath");

        // A failure while setting up the map is only printed, and the rest of initView still binds
        // the buttons.
        try {
            mapView = (MapView) mView.findViewById(R.id.main_mmv_map3d);
            lMap = mapView.getLMap();
            initMapViewWithImageBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView)mView.findViewById(R.id.toolbarTitle)).setText("成都大学");
        btnZoomIn = mView.findViewById(R.id.zoom_in);
        btnZoomOut = mView.findViewById(R.id.zoom_out);
        //注册监听
        btnZoomOut.setOnClickListener(this);
        btnZoomIn.setOnClickListener(this);
        btnSearch = (IconView) mView.findViewById(R.id.search);
        btnSearch.setOnClickListener(this);

        btnSchool = mView.findViewById(R.id.school);
        clearAll = (LinearLayout) mView.findViewById(R.id.clear_all);
        leftMenu = (LinearLayout) mView.findViewById(R.id.left_menu);
        leftListView = (ListView) mView.findViewById(R.id.left_listview);
        zoom_out = mView.findViewById(R.id.zoom_out);
        zoom_in = mView.findViewById(R.id.zoom_in);
        Tagging = mView.findViewById(R.id.tagging);
        Tagging.setOnClickListener(this);
        leftListView.setOnItemClickListener(this);
        clearAll.setOnClickListener(this);
        zoom_out.setOnClickListener(this);
        zoom_in.setOnClickListener(this);
        // Loads the label button bitmap by drawable name, not by resource id.
        bmLeft = Utils.getInstance().stringToBitMap("sanwei_map_left_xiangqing", "drawable", getContext());
        btnSchool.setOnClickListener(this);
        // Only takes effect if hideSearch ran before initView.
        if(!isShowSearch)
        {
            btnSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the argument values into the default init struct, locks skew and rotation, registers
     * the surface callback, tile source and map click handler, then starts the async download of
     * map data. The download reports back through the OnRecvDataLitener methods of this fragment,
     * ending in asyncRecvData and onRecvEnd.
     */
    private void initMapViewWithImageBackground() {
        //加载config
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = mapRegion;
        mis.mapMoveBound = mapMoveBound;
        mis.maxResolution = maxResolution;
        mis.levelRegion = levelRegion;
        mis.ratio = ratio;
        lMap.initMapView(mis);
        lMap.setSkewAble(false);
        lMap.setRotateAble(false);

        // When the GL surface is created, the map is refreshed and given a 512 base texture plus
        // the bundled loading image for tiles not yet available.
        lMap.setMapSurfaceHolderCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                lMap.refreshMapAsync();
                lMap.createUndermostTexture(512);
                lMap.setMapBackgroundTextureUnknowImage(BitmapFactory.decodeResource(getResources(), R.drawable.loding));
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        // Tile source keyed by zoom and tile x, y: for z=3, x=5, y=2 the cache file is "<external
        // files dir of FilePath>/3-5-2" and the download URL is baseUrl + "data/<zone
        // id>/mobile/3/5/2.jpg".
        lMap.setMapBackgroundTexture(new MapBackgroundTexture() {
            @Override
            public String getImageFilePath(int z, int x, int y) {
                return getContext().getExternalFilesDir(FilePath).toString() + "/" + z + "-" + x + "-" + y;
            }

            @Override
            public String getImageURL(int z, int x, int y) {
                return getContext().getResources().getString(R.string.baseUrl) + "data/" + carkParkId + "/mobile/" + z + "/" + x + "/" + y + ".jpg";
            }
        });

        //点击地图时清除标注
        lMap.setOnMapClickListener(new MapController.OnClickListener() {
            @Override
            public void onClick(MapController mc, float[] screen, float[] world, double[] map) {
                lMap.refreshMapLabelsAsync(null);
            }
        });

        // Map data is cached in a separate "<FilePath>Map" folder so it does not mix with the tile
        // files.
        String path = getContext().getExternalFilesDir(FilePath + "Map").getAbsolutePath();
        String rootURL = URLUtil.rootURL + "appMap_getMapData?";

        ArrayList<String> group = new ArrayList<>();
        // Requests all 3D data for the zone; a zone id of 12 gives the group string "ALL,12,3D".
        group.add("ALL,"+carkParkId+",3D");
        MapDataUtil20.asyncGetMapData(Data3DMapFragment.this, path, rootURL, "xiaoyuan", group);
    }

    /**
     * Builds one MapPolygon per polygon record and finally pushes the polygons list to the map in
     * one refresh. Each polygon's obj becomes "<id>/<name>", which the click handler splits to
     * label the building and open its details. Each record has its own try, so a failing record is
     * printed and the loop moves on; a polygon already added before the failure stays in the list.
     * The polygons list is never cleared, so repeated calls add to it.
     */
    private void initMap(MapData md) {
        for (int i = 0; i < md.polygonDatas.size(); i++) {
            final MapData.SingleData singleData = md.polygonDatas.get(i);
            try {
                singleData.color.order(ByteOrder.nativeOrder());
                final MapPolygon polygon = new MapPolygon(singleData.pointData, lMap.getMapCalculator(), 0, 0);
                polygon.setOnClickListener(new MapPolygon.OnClickListener() {
                    @Override
                    public void onClick(MapPolygon polygon, float[] screen, float[] world, double[] map) {
                        // split("/", -1) keeps trailing empty parts, so "42/" gives ["42", ""] and
                        // index 1 exists even when the name is empty.
                        MapLabel label = new MapLabel(polygon.obj.toString().split("/", -1)[1],
                                world, ZMapUtil.font_size(lMap),Color.rgb(51,102,153),
                                0xFFFFFFFF);
                        label.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
                            @Override
                            public void onClick(MapLabel mapLabel) {
                                // Passes the id before the slash and the name after it, with an
                                // empty "delite", unlike search labels, which pass their content
                                // text.
                                startActivity(new Intent(getContext(), DeliteActivity.class).putExtra("title", polygon.obj.toString().split("/", -1)[1])
                                        .putExtra("id", polygon.obj.toString().split("/", -1)[0])
                                        .putExtra("delite",""));
                            }
                        },bmLeft, bmLeft);

                        // Replacing the list contents keeps only the clicked building's label on
                        // the map.
                        labels.clear();
                        labels.add(label);
                        lMap.refreshMapLabelsAsync(labels);
                        lMap.refreshMapAsync();
                    }
                }, Color.argb(150, 0, 240, 20), 0);
                polygons.add(polygon);
                // The id is read as a little-endian long from absolute index 0, so the buffer's
                // position does not matter.
                singleData.other.order(ByteOrder.LITTLE_ENDIAN);
                long delite = singleData.other.getLong(0);
                // Starts obj as "<id>/" so the click handler always finds a slash, even if the
                // name is left off.
                polygon.obj = delite + "/";
                // Copies the whole capacity of the name buffer; get advances the position, so it
                // is reset to 0 for any later reader.
                int len = singleData.name.capacity();
                byte[] dst = new byte[len];
                singleData.name.get(dst);
                singleData.name.position(0);
                // The name bytes are decoded as UTF-8.
                String namt = new String(dst, "utf-8");
                if(namt !=null || !namt.equals("null"))
                {
                    polygon.obj = polygon.obj + namt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        lMap.refreshMapPolygonsAsync(polygons);
    }


    @Override
    public Presenter initData() {
        getActivity().getIntent();
        // Asks the presenter for the zone's categories and points; the answer arrives in
        // setCategory. carkParkId is set in initView, so the request carries "0" unless initView
        // has already run.
        presenter=new Data3dPresenter(this);
        presenter.requestCategoryAndPoint(carkParkId+"");
        return presenter;
    }

    @Override
    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> parentInfo, ArrayList<ArrayList<MapDataUtil20.DataInfo>> listInfo) {

    }
    @Override
    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> infos, Object data) {
    }

    @Override
    public void asyncStringMessage(String msg) {

    }

    @Override
    public void asyncProgress(float f) {

    }

    /**
     * Only the first MapData in the batch is drawn; the null return value carries no data.
     */
    @Override
    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> dataInfos, ArrayList<MapData> data) {
        if (data.size() >= 1)
            initMap(data.get(0));
        return null;
    }
    /**
     * Runs when the download finishes: posts INI_IS_SUCCESS to the handler and animates the camera
     * to the centre point from the arguments.
     */
    @Override
    public void onRecvEnd(ArrayList<String> strings, int size) {

        handler.sendEmptyMessage(INI_IS_SUCCESS);
        lMap.animateToLonlat(centerPoint);
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that creates the
     * fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFLUSH_MAP:
                    lMap.refreshMapMarkersAsync(showMarkers);
                    lMap.refreshMapAsync();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Dispatches by view id, so the fields bound to the same zoom ids share these two branches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.zoom_out:
                this.lMap.animateZoomIn();
                break;
            case R.id.zoom_in:
                this.lMap.animateZoomOut();
                break;
            case R.id.search:
                startActivityForResult(new Intent(getContext(), MapSearchActivity.class).putExtra("zoneid",carkParkId+""),0);
                break;
            case R.id.tagging:
                // A width of exactly 0 means closed; any other width counts as open, so a tap
                // during the opening animation collapses the menu from the full 150dp.
                if(leftMenu.getLayoutParams().width== 0){
                    showLeftMenu();
                }else{
                    hideLeftMenu();
                }
                break;
            // Empties the shown markers but leaves the category row colours as they were, unlike
            // the "清除" menu item.
            case R.id.clear_all:
                markers.clear();
                lMap.refreshMapMarkersAsync(markers);
                break;
        }
    }

    /**
     * 展开左侧点菜单
     */
    private void showLeftMenu() {
        // Grows the menu from 0 to 150dp over 200 ms, setting the width and calling requestLayout
        // on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, DensityUtils.dp2px(getContext(), 150));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                leftMenu.getLayoutParams().width = value;
                leftMenu.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * 隐藏左侧点菜单
     */
    private void hideLeftMenu() {
        // Always starts from the full 150dp, whatever the menu's current width.
        ValueAnimator animator = ValueAnimator.ofInt(DensityUtils.dp2px(getContext(), 150), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                leftMenu.getLayoutParams().width = value;
                leftMenu.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Acts on result code 100 whatever the request code, and then expects data to carry a
     * "SearchBeans" list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                List<SearchBean> list =  data.getParcelableArrayListExtra("SearchBeans");
                setLable(list);
        }
    }
    /**
     * Builds a label for each search result and moves the camera to it. Because labels is cleared
     * on each pass, only the last result's label stays and the camera ends on it; an empty list
     * changes nothing. Tapping a label's button opens the details screen with id "0" and the
     * result's content, or shows a toast when that content is empty.
     */
    private void setLable(List<SearchBean> listBean) {
        for (int i = 0; i < listBean.size(); i++) {
            //参数（名称，点位置，字体，字体颜色，标注背景颜色）
            MapLabel mapLabel = new MapLabel(listBean.get(i).getName(),
                    ZMapUtil.map2World2f(lMap, listBean.get(i).getLocation()),
                    ZMapUtil.font_size(lMap), 0xFF000000, Color.WHITE);
            // Copied into final locals so the button listener for this result keeps its own text
            // and title.
            final String Intro = listBean.get(i).getContent();
            final String title = listBean.get(i).getName();

            mapLabel.setOnRightButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
                @Override
                public void onClick(MapLabel mapLabel) {
                    if (TextUtils.isEmpty(Intro)) {
                        ToastUtil.showShort(getContext(), "暂无详情");
                    } else {
                        startActivity(new Intent(getContext(), DeliteActivity.class).putExtra("title", title).putExtra("id", 0 + "").
                                putExtra("delite", Intro));
                    }
                }
            }, bmLeft, bmLeft);
            //地图动画移动到标注位置
            lMap.animateToLonlat(listBean.get(i).getLocation());
            //刷新Lable
            labels.clear();
            labels.add(mapLabel);
            lMap.refreshMapLabelsAsync(labels);
        }
    }
    /**
     * 设置不显示搜索按钮，需在initView之前调用
     */
    public void hideSearch(){
        isShowSearch = false;

    }
/**
 * Rebuilt for each list row in convert and then set on that row's image view.
 */
public GenericDraweeHierarchy hierarchy;
    /**
     * Holds only the most recently built marker; the lists in tagmap keep them all.
     */
    private MapMarker mapMarker;
    /**
     * Fallback icon set in onFailureImpl; it keeps its value between failures.
     */
    Bitmap  bitmap;
    /**
     * 3D地图分类设置
     */
    @Override
    public void setCategory(List<PointBean> categoryData) {
        List<PointBean> list = new ArrayList<>();
        for(PointBean pointBean :categoryData)
        {
            if(!pointBean.getName().equals("全景点"))
            list.add(pointBean);
        }
        PointBean clearpointBean = new PointBean();
        clearpointBean.setName("清除");
        clearpointBean.setGeometry(new ArrayList<GeometryBean>());
        list.add(clearpointBean);
        for(PointBean pointBean : list)
        {
            ArrayList<MapMarker> mapMarkers = new ArrayList<>();

            for(GeometryBean geometryBean : pointBean.getGeometry())
            {
                //string 转str[]
                String [] strings =  geometryBean.getCoordinate().replace("[","").replace("]","").split(",");
                double posx= Double.parseDouble(strings[0]);
                double posy=Double.parseDouble(strings[1]);
                double[] dos = {posx,posy};
                final float[] fls= ZMapUtil.map2World2f(lMap,dos);
                // The icon path is relative, so it is joined to baseUrl; each fetch completes on
                // its own and adds to mapMarkers.
                getBitmapForUrl(getContext().getResources().getString(R.string.baseUrl) + geometryBean.getIcon() ,pointBean.getName(),fls,mapMarkers);
            }
            tagmap.put(pointBean.getName(),mapMarkers);
        }
        // convert reads the row colours from the bean's resource ids, so the setters called in
        // onItemClick only show after notifyDataSetChanged.
        QuickAdapter<PointBean> adapter = new QuickAdapter<PointBean>(getContext(),R.layout.map3d_left_item,list) {

            @Override
            protected void convert(BaseAdapterHelper helper, PointBean item) {
                helper.setText(R.id.type_name, item.getName());
                helper.getView().setBackgroundColor(getResources().getColor(item.getBackgroudColor()));
                helper.setTextColor(R.id.type_name,getResources().getColor(item.getTextColor()));
                // A name with no case here gets a hierarchy without a placeholder.
                switch (item.getName()) {
                    case "餐饮":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_food))
                                .build();
                        break;

                    case "购物":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_cs))
                                .build();
                        break;

                    case "住宿":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_shusu))
                                .build();
                        break;
                    case "出行":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_chuxing))
                                .build();
                        break;

                    case "文体娱乐":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_wenti))
                                .build();
                        break;

                    case "金融服务":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.cash))
                                .build();
                        break;
                    case "生活服务":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_shenghuo))
                                .build();
                        break;
                    case "教育":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_jiaoyu))
                                .build();
                        break;
                    case "医疗":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_yiliao))
                                .build();
                        break;
                    case "旅游":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_lvyou))
                                .build();
                        break;
                    case "公共服务设施":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_gonggong))
                                .build();
                        break;
                    case "清除":
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                                .setPlaceholderImage(getResources().getDrawable(R.drawable.zy_clear))
                                .build();
                        break;
                    default:
                        hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                }
                // The row image loads from baseUrl plus the category icon path, with the
                // placeholder chosen above.
                SimpleDraweeView simpleDraweeView = helper.getView(R.id.image);
                simpleDraweeView.setImageURI(Uri.parse(getContext().getString(R.string.baseUrl) + item.getIcon()));
                simpleDraweeView.setHierarchy(hierarchy);

            }
        };
        leftListView.setAdapter(adapter);

    }
    /**
     * Fetches the decoded icon at url and adds one marker at fls to the given category list,
     * either from the downloaded bitmap or, on failure, from a bundled drawable chosen by category
     * name. Markers added here reach the map only when their category is next added to markers.
     */
    private void getBitmapForUrl(String url, final String name, final float[] fls, final ArrayList<MapMarker> mapMarkers) {
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The callbacks run on the main thread, where mapMarker and the marker lists are read.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, mContext);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // the pipeline may recycle its bitmap once this returns, so the marker keeps a copy
                mapMarker = new MapMarker(fls, bitmap.copy(bitmap.getConfig(), false),
                        ZMapUtil.getRectF(getActivity()));
                mapMarkers.add(mapMarker);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                switch (name)
                {
                    case "餐饮":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "购物":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_shopping);
                        break;
                    case "住宿":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_park);
                        break;
                    case "出行":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "文体娱乐":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "金融服务":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "生活服务":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "教育":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_jiaoyu);
                        break;
                    case "医疗":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_yiliao);
                        break;
                    case "旅游":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_food);
                        break;
                    case "公共服务":
                        bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.scsf_tongxin);
                        break;
                }
                // A name with no case above reuses the bitmap from an earlier failure, or null if
                // there was none.
                mapMarker = new MapMarker(fls, bitmap,
                        ZMapUtil.getRectF(getActivity()));
                mapMarkers.add(mapMarker);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
    /**
     * The "清除" item empties markers and resets every row to grey text on the touming background.
     * Any other item toggles: the touming background means off, so a tap turns it on, with white
     * text, a pressed background and its markers appended; a tap on an active row reverses that.
     * For example, tapping a category whose list holds 3 markers grows markers by 3, and tapping
     * it again removes those 3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuickAdapter<PointBean> adapter = (QuickAdapter<PointBean>)parent.getAdapter();
        PointBean pointBean = adapter.getItem(position);

        if(pointBean.getName().equals("清除"))
        {
            markers.clear();
            lMap.refreshMapMarkersAsync(markers);
            for (int i = 0; i < adapter.getCount(); i++) {
                PointBean setpointBean = adapter.getItem(i);
                setpointBean.setTextColor(R.color.grey7);
                setpointBean.setBackgroudColor(R.color.touming);
            }
                    adapter.notifyDataSetChanged();
        }else {
            if (pointBean.getBackgroudColor() == R.color.touming) {
                pointBean.setTextColor(R.color.white);
                pointBean.setBackgroudColor(R.color.colorPrimaryPress);
                // A category with no markers loaded yet changes only its row colours, and the map
                // refresh is skipped.
                if ((tagmap.get(pointBean.getName()).size()) != 0) {
                    markers.addAll(tagmap.get(pointBean.getName()));
                    lMap.refreshMapMarkersAsync(markers);
                }
            } else {
                pointBean.setTextColor(R.color.grey7);
                pointBean.setBackgroudColor(R.color.touming);
                if ((tagmap.get(pointBean.getName()).size()) != 0) {
                    // removeAll drops the markers that are in the list now, including ones whose
                    // icons arrived after the category was turned on.
                    markers.removeAll(tagmap.get(pointBean.getName()));
                    lMap.refreshMapMarkersAsync(markers);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
