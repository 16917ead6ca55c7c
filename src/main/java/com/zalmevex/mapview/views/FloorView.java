/*
 * Puts a floor strip and a toggle button over a map, requests map data through a pluggable
 * fetcher, and draws each floor it receives. showMap stores the default keys and requests the root
 * list. The fetcher reports back on mapDataRecvListener: onRecvList picks a floor and fills the
 * strip, and each later floor change requests that floor's data. Each data callback goes to the
 * customer listener when one is set; otherwise the view draws the data itself through
 * refreshMapUnitAsync and drives lMap's progress. FloorItem keeps extra labels and lines for each
 * data key, and they are redrawn on each data load when enabled.
 */
package com.zalmevex.mapview.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil;
import com.zalmevex.mapview.util.utils.DrawableUtil;
import com.zalmevex.mapview.util.utils.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 基于LMapView的扩展实现
 * 加载数据、显示楼层、切换楼层、管理每层数据
 */

public class FloorView extends RelativeLayout {
    private Button floorChangeButton;
    private FloorListView floorListView;

    // 所有数据信息
    @SuppressLint("UseSparseArrays")
    private ArrayList<MapDataUtil.DataInfo> infos = new ArrayList<>();

    // 当前地图打开显示的数据的信息
    private MapDataUtil.DataInfo currentDataInfo;

    // 地图打开后自动关闭楼层显示控件的标签，只针对第一层时才自动关闭，之后由用户控制
    private boolean first = false;

    // 默认需要打开的数据的keys,第一次打开时使用
    private String defaultDataKeys = null;

    // 地图初始化后的定位点
    double[] startLonlat;

    // 是否启用本控件的重画物体
    private boolean useFloorItems = false;

    /**
     * This is set only by the two-argument constructor. Every drawing and progress call goes
     * through it.
     */
    private MapView.LMap lMap;


    /**
     * This constructor skips init, so lMap, floorListView, floorChangeButton and floorItems stay
     * null. Any method that touches them needs the two-argument constructor.
     */
    public FloorView(Context contex) {
        super(contex);
    }

    public FloorView(Context context, MapView.LMap lMap) {
        super(context);
        this.lMap = lMap;
        init();
    }

    /**
     * Without this listener, getData does nothing and no data ever arrives.
     */
    void setCallGetDataListener(FloorMapViewCallGetData listener) {
        this.callGetDataListener = listener;
    }

    private FloorMapViewCallGetData callGetDataListener;

    void setUseFloorItems(boolean use) {
        this.useFloorItems = use;
    }

    void setRecvDatListener(MapDataUtil.OnRecvDataLitener recvListener) {
        customerMapDataReciveListener = recvListener;
    }

    /**
     * 展示地图
     *
     * @param rootDataKeys    根数据，包含FloorList
     * @param defaultDataKeys 默认需要显示的楼层数据
     */
    void showMap(String rootDataKeys, String defaultDataKeys) {
        this.defaultDataKeys = defaultDataKeys;
        // This re-arms the one-time auto-hide in onFloorChange. Clearing startLonlat means loads
        // from this call do not recenter the map.
        first = true;
        startLonlat = null;
        getData(rootDataKeys);
    }

    /**
     * This reports only the strip's state. The button is never hidden.
     */
    boolean isVisible() {
        return floorListView.getVisibility() == VISIBLE;
    }

    void show() {
        floorListView.setVisibility(VISIBLE);
        // VISIBLE is set before the slide starts, so the strip is shown from the start. It slides
        // from one strip height above its place down to it, over 100 ms, and the button moves with
        // it.
        TranslateAnimation ta = new TranslateAnimation(0, 0, -floorListView.getHeight(), 0);
        ta.setDuration(100);
        floorListView.startAnimation(ta);
        floorChangeButton.startAnimation(ta);
    }

    void disapear() {
        // This is the reverse slide. The strip stays VISIBLE during the animation and only becomes
        // GONE when the animation ends.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -floorListView.getHeight());
        ta.setDuration(100);
        floorListView.startAnimation(ta);
        floorChangeButton.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is what the toggle button checks, so it decides whether the next click
                // shows or hides the strip.
                floorListView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    MapDataUtil.DataInfo getCurrentDataInfo() {
        return currentDataInfo;
    }

    void setCurrentDataInfo(MapDataUtil.DataInfo currentDataInfo) {
        this.currentDataInfo = currentDataInfo;
    }

    /**
     * The results come back on mapDataRecvListener, not straight to the caller, so they go through
     * the same forwarding as every other load.
     */
    void getData(String dataKeys) {
        if (callGetDataListener != null) {
            callGetDataListener.callGetData(mapDataRecvListener, dataKeys);
        }
    }

    /**
     * 显示某个数据
     *
     * @param dataKeys 数据有效且该数据显示在列表中时，才会被显示
     */
    boolean showDataKeys(String dataKeys, double[] startLonlat) {
        // onRecvData reads the stored point on every later load until showMap or a showDataKeys
        // call replaces it. A floor change from the strip does not reset it.
        this.startLonlat = startLonlat;
        return floorListView.showDataKeys(dataKeys);
    }

    /**
     * This returns whatever FloorListView.showDataKeys returns. Per the Javadoc above, that
     * depends on the key being in the list.
     */
    boolean showDataKeys(String dataKeys) {
        this.startLonlat = null;
        return floorListView.showDataKeys(dataKeys);
    }

    private void init() {
        // getContext() is cast to Activity to read the display metrics, so the context must be an
        // Activity or init throws ClassCastException.
        floorItems = new FloorItem();
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 初始化楼层图列表
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dm.density));
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;

        floorListView = new FloorListView(getContext());
        // The fixed id 10 is what the button's BELOW rule points at. Changing it without changing
        // that rule breaks the layout.
        floorListView.setId(10);
        floorListView.setLayoutParams(lp);
        // 监听楼层切换
        floorListView.setOnFloorChangeListener(new FloorListView.OnFloorChangeListener() {
            @Override
            public void onFloorChange(int position) {
                // 切换楼层后
                lMap.showProgressAsync(true);

                // Each selection fetches data again, even when the same floor is picked a second
                // time.
                MapDataUtil.DataInfo info = infos.get(position);
                getData(info.dataKeys);

                // This runs only on the first change after showMap. If the strip holds one entry
                // or none, it hides itself. Either way the flag is cleared, so from then on only
                // the button toggles the strip.
                if (first) {
                    // 第一次默认显示楼层：layout隐藏
                    if (floorListView.infos.size() <= 1) {
                        disapear();
                    }
                    first = false;
                }
            }
        });

        addView(floorListView);


        // 楼层选择按钮用代码绘制
        int buttonSize = (int) (80 * dm.density);
        // The button is 80 dp wide, giving 80 at density 1 and 160 at density 2. Its label starts
        // as "..." and is redrawn with the floor name in onRecvData.
        Bitmap img = ImageUtil.createTopTextBitmap("...", 0xff0000ff, 0xeeeeeeee, buttonSize, buttonSize / 4);

        floorChangeButton = new Button(getContext());
        floorChangeButton.setBackgroundDrawable(DrawableUtil.createDrawable(img, img));
        // The button is half as tall as it is wide, for example 80 by 40 at density 1. It sits
        // centred under the strip.
        lp = new LayoutParams(buttonSize, buttonSize / 2);
        lp.addRule(BELOW, floorListView.getId());
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        floorChangeButton.setLayoutParams(lp);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(floorChangeButton);
        // 楼层显示/隐藏按钮
        floorChangeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than GONE, including the VISIBLE state during a hide slide,
                // starts another hide.
                if (floorListView.getVisibility() == View.GONE) {
                    show();
                } else {
                    disapear();
                }
            }
        });
    }

    /**
     * 渲染地图
     */
    @SuppressLint("UseSparseArrays")
    private void refreshMapUnitAsync(com.zalmevex.mapview.cobject.MapData data, MapDataUtil.DataInfo info) {
        // The map view is set up again for each floor. It gets the region and move bound from the
        // received data, zoom levels 1 to 7, and a skew range of -45 to 0.
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = data.mapRegion;
        mis.mapMoveBound = data.mapBound;
        mis.levelRegion = new int[]{1, 7};
        lMap.setSkewRegion(new float[]{-45, 0});
        lMap.showProgressAsync(true);
        lMap.initMapView(mis);


        MapController.MapCalculator map = lMap.getMapCalculator();

        // 设置回执用的画笔集
        Paint paint = new Paint(), roadPaint = new Paint();
        paint.setColor(0xff5566ee);
        roadPaint.setColor(0xffff77ff);
        paint.setTextSize(12 * lMap.getDensity());
        roadPaint.setTextSize(15 * lMap.getDensity());

        // The progress denominator counts all four object lists. For example, 20 polygons, 5
        // models, 10 lines and 5 points give 40, so the first polygon reports 1/40 = 0.025. When
        // all lists are empty, no loop runs and nothing is divided by zero.
        int size = data.lineDatas.size() + data.polygonDatas.size() + data.modelDatas.size() + data.pointDatas.size();
        int count = 0;

        ArrayList<MapPolygon> polygons = new ArrayList<>();
        ArrayList<MapModel> models = new ArrayList<>();
        ArrayList<MapText> texts = new ArrayList<>();


        // 准备绘制，使用Map数据结构集中需要分区块返回的面和线对象
        HashMap<Byte, ArrayList<MapPolygon>> groupPolygons = new HashMap<>();
        // 遍历所有多边形，other字段非空时按其首字节分组
        for (int i = 0; i < data.polygonDatas.size(); i++) {
            count++;
            lMap.setProgressAsync(1f * count / size);

            MapData.SingleData sd = data.polygonDatas.get(i);
            // The color buffer is read as two native-order ints, at byte offsets 0 and 4. Polygons
            // and models pass both ints to their constructor, while lines pass only the first and
            // 0 in its place.
            sd.color.order(ByteOrder.nativeOrder());
            MapPolygon p = new MapPolygon(
                    sd.pointData, map,
                    sd.color.getInt(0), sd.color.getInt(4)
            );
            // 为了区分哪个面是区块离散分布的（比如一个楼层标记了多个房间）：使用other字段的值
            // 名字
            String name = getByteBufferString(sd.name, "utf-8");
            // getByteBufferString never returns Java null. It returns the text "null" for an empty
            // or absent buffer, and this check drops that text.
            if (name != null && !name.equalsIgnoreCase("null")) {
                MapText mt = new MapText(name, p.centerWorld, paint);
                texts.add(mt);
            }

            // The first byte of a non-empty other buffer is a group key. Grouped polygons are held
            // back and appended after the ungrouped ones.
            if (sd.other != null && sd.other.capacity() > 0) {
                Byte key = sd.other.get(0);
                if (!groupPolygons.containsKey(key)) {
                    groupPolygons.put(key, new ArrayList<MapPolygon>());
                }
                groupPolygons.get(key).add(p);
            } else {
                polygons.add(p);
            }

        }
        // 遍历模型
        for (int i = 0; i < data.modelDatas.size(); i++) {
            count++;
            lMap.setProgressAsync(1f * count / size);

            MapData.SingleData sd = data.modelDatas.get(i);
            sd.color.order(ByteOrder.nativeOrder());

            int color = sd.color.getInt(0);
            // The height is raised to at least 1, so a height of 0 or 0.5 becomes 1 while 3 stays
            // 3.
            MapModel model = new MapModel(
                    sd.pointData, map,
                    color, sd.color.getInt(4),
                    sd.height > 1 ? sd.height : 1
            );
            models.add(model);
        }
        // 遍历所有线
        for (int i = 0; i < data.lineDatas.size(); i++) {
            count++;
            lMap.setProgressAsync(1f * count / size);

            MapData.SingleData sd = data.lineDatas.get(i);
            sd.color.order(ByteOrder.nativeOrder());
            // A line is drawn as a MapPolygon with a width. It reaches the polygon list only
            // through a group key.
            MapPolygon p = new MapPolygon(
                    sd.pointData, map,
                    sd.color.getInt(0), 0,
                    sd.width
            );


            if (sd.other != null && sd.other.capacity() > 0) {
                Byte key = sd.other.get(0);
                if (!groupPolygons.containsKey(key)) {
                    groupPolygons.put(key, new ArrayList<MapPolygon>());
                }
                groupPolygons.get(key).add(p);
            }

            // 名字
            String name = getByteBufferString(sd.name, "utf-8");
            if (name != null && !name.equalsIgnoreCase("null")) {
                MapText mt = new MapText(name, p.centerWorld, roadPaint);
                texts.add(mt);
            }


        }
        // 遍历所有点
        for (int i = 0; i < data.pointDatas.size(); i++) {
            count++;
            lMap.setProgressAsync(1f * count / size);

            MapData.SingleData sd = data.pointDatas.get(i);
            if (sd.other != null) {
                sd.other.order(ByteOrder.nativeOrder());
            }
            float[] world = new float[2];
            double[] mapp = new double[2];
            // The point's map coordinate is read as two native-order doubles, at byte offsets 0
            // and 8. It is converted to world coordinates only to place its name text.
            sd.pointData.order(ByteOrder.nativeOrder());
            mapp[0] = sd.pointData.getDouble(0);
            mapp[1] = sd.pointData.getDouble(8);
            map.transformMapToWorld2f(mapp, world);

            String name = getByteBufferString(sd.name, "utf-8");
            if (name != null && !name.equalsIgnoreCase("null")) {
                MapText mt = new MapText(name, world, paint);
                texts.add(mt);
            }
        }

        // 把分区块的面按类别加入表绘制列表
        for (byte i = (byte) 'A'; i <= 'Z'; i++) {
            // Groups are appended in key order from A to Z. Polygons whose key byte lies outside
            // that range are never added to the list.
            if (groupPolygons.containsKey(i)) {
                polygons.addAll(groupPolygons.get(i));
            }
        }
        // 结束绘图，刷新页面
        lMap.refreshMapPolygonsAsync(polygons);
        lMap.refreshMapModelsAsync(models);
        lMap.refreshMapTextsAsync(texts);
        lMap.showProgressAsync(false);

    }

    /**
     * 获取缓冲中的字符串
     * Byte[] to String
     */
    private String getByteBufferString(ByteBuffer bb, String charset) {
        // The whole capacity is copied starting from position 0, ignoring the current position and
        // limit. The position is then set back to 0.
        String str = null;
        if (bb != null && bb.capacity() > 0) {

            byte[] b = new byte[bb.capacity()];
            bb.position(0);
            bb.get(b);
            bb.position(0);
            try {
                str = new String(b, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Appending "" turns a null result into the text "null", so callers compare against that
        // text instead of checking for null.
        return str + "";
    }

    /**
     * 接收数据的监听器
     */
    MapDataUtil.OnRecvDataLitener customerMapDataReciveListener;

    /**
     * 接收数据并加载到地图上的监听器
     */
    MapDataUtil.OnRecvDataLitener mapDataRecvListener = new MapDataUtil.OnRecvDataLitener() {
        @Override
        public void onRecvList(MapDataUtil.DataInfo root, ArrayList<MapDataUtil.DataInfo> infos) {
            // The floor choice below runs on every root list, but defaultDataKeys is only changed
            // by showMap.
            FloorView.this.infos = infos;
            // 根据列表设置默认显示的数据keys
            int showIndex = 0;
            // 没有默认的数据keys，则找最小标号的楼层显示
            if (defaultDataKeys == null && infos.size() > 1) {
                // With no default key and more than one entry, the third comma-separated field of
                // each key is read as a floor number, and the entry with the smallest number wins.
                // For example, numbers 3, 1, 2 give showIndex 1. On ties the earlier entry wins.
                // If parsing throws, showIndex keeps whatever was found before the failure.
                try {
                    // 第一楼将露出显示
                    int fid = Integer.valueOf(infos.get(0).dataKeys.split(",")[2]);
                    for (int i = 1; i < infos.size(); i++) {
                        int id = Integer.valueOf(infos.get(i).dataKeys.split(",")[2]);
                        if (id < fid) {
                            fid = id;
                            showIndex = i;
                        }
                    }

                } catch (Exception e) { // 遇到任何异常都使用列表第一个作为显示
                }

            } else if (defaultDataKeys != null) {
                // 找到defaultDataKeys对应的序列标记和显示的index
                for (int i = 0; i < infos.size(); i++) {
                    // The first entry whose key matches case-insensitively is used. If nothing
                    // matches, showIndex stays 0.
                    if (defaultDataKeys.equalsIgnoreCase(infos.get(i).dataKeys)) {
                        showIndex = i;
                        break;
                    }
                }
            }
            // The strip is filled before the customer listener sees the list. Both steps happen
            // whether or not a customer listener is set.
            floorListView.refreshFloors(infos, showIndex);

            // 交给用户自行处理数据列表
            if (customerMapDataReciveListener != null) {
                customerMapDataReciveListener.onRecvList(root, infos);
            }
        }

        @Override
        public void onRecvEnd(String dataKeys, int errorCode) {
            // When a customer listener is set, hiding the progress display is left to it.
            if (customerMapDataReciveListener != null) {
                customerMapDataReciveListener.onRecvEnd(dataKeys, errorCode);
            } else {
                lMap.showProgressAsync(false);
            }
        }

        @Override
        public void onRecvData(MapDataUtil.DataInfo dataInfo, Object data) {
            // The stored start point is applied on every load while it is set.
            if (startLonlat != null && startLonlat.length >= 2) {
                lMap.setMapCenter(startLonlat);
            }
            // currentDataInfo is updated before any forwarding, so getCurrentDataInfo already
            // returns the new floor inside the customer's onRecvData.
            currentDataInfo = dataInfo;
            // The button label is redrawn at the button's set width (also while hidden, not laid
            // out) to show the loaded floor's name.
            float buttonSize = floorChangeButton.getLayoutParams().width;
            Bitmap img = ImageUtil.createTopTextBitmap(dataInfo.name, 0xff0000ff, 0xeeeeeeee, buttonSize, buttonSize / 4);
            floorChangeButton.setBackgroundDrawable(DrawableUtil.createDrawable(img, img));

            // 根据情况重画底层物体
            if (useFloorItems) {
                // Stored labels and lines are replaced with the ones for this floor's key. If
                // nothing is stored for that key, empty lists are passed.
                lMap.refreshMapLabelsAsync(floorItems.getLabels(dataInfo.dataKeys));
                lMap.refreshMapLinesAsync(floorItems.getLines(dataInfo.dataKeys));
            }

            if (customerMapDataReciveListener != null) {
                customerMapDataReciveListener.onRecvData(dataInfo, data);
            }
        }

        @Override
        public void asyncStringMessage(String msg) {

            if (customerMapDataReciveListener != null) {
                customerMapDataReciveListener.asyncStringMessage(msg);
            } else {
                lMap.setProgressMessageAsync(msg);
            }

        }

        @Override
        public Object asyncRecvData(MapDataUtil.DataInfo dataInfo, MapData data) {

            if (customerMapDataReciveListener != null) {

                // With a customer listener, the built-in drawing is skipped entirely, and the
                // customer's return value is handed back to the caller.
                return customerMapDataReciveListener.asyncRecvData(dataInfo, data);
            } else {
                // 使用本View中集成的数据加载方法（内部会加载成地图楼层物体）
                refreshMapUnitAsync(data, dataInfo);
                // After the built-in drawing, null is returned.
                return null;
            }
        }

        @Override
        public void asyncProgress(float v) {
            if (customerMapDataReciveListener != null) {
                customerMapDataReciveListener.asyncProgress(v);
            } else {
                lMap.setProgressAsync(v);
            }
        }


    };
    /**
     * This is created in init and filled by the caller. Changes made to it show up only on the
     * next onRecvData, and only while useFloorItems is true.
     */
    FloorItem floorItems;

    // 控制本视图各楼层上的物体显示
    class FloorItem {
        // HashMap<Key:dataKeys--Value:HashMap<Key:name--Value:Labels>>
        HashMap<String, HashMap<String, ArrayList<MapLabel>>> labels = new HashMap<>();
        /**
         * These have the same two-level layout as labels: data key, then name, then a list in
         * insertion order.
         */
        HashMap<String, HashMap<String, ArrayList<MapLine>>> lines = new HashMap<>();


        void clearLabels() {
            labels.clear();
        }

        /**
         * Removing a missing key does nothing. The one-argument overload drops every name under
         * the key.
         */
        void clearLabels(String dataKeys) {
            if (labels.containsKey(dataKeys)) {
                labels.remove(dataKeys);
            }
        }

        /**
         * Removing the last name leaves an empty inner map under the data key.
         */
        void clearLabels(String dataKeys, String name) {
            if (labels.containsKey(dataKeys)) {
                if (labels.get(dataKeys).containsKey(name)) {
                    labels.get(dataKeys).remove(name);
                }
            }
        }

        void clearLines() {
            lines.clear();
        }

        void clearLines(String dataKeys) {
            if (lines.containsKey(dataKeys)) {
                lines.remove(dataKeys);
            }
        }

        void clearLines(String dataKeys, String name) {
            if (lines.containsKey(dataKeys)) {
                if (lines.get(dataKeys).containsKey(name)) {
                    lines.get(dataKeys).remove(name);
                }
            }
        }

        /**
         * A call with any null argument is ignored. Adding the same label twice stores it twice.
         */
        void addLabel(String dataKeys, String name, MapLabel lb) {
            if (lb == null || dataKeys == null || name == null) {
                return;
            }

            if (!labels.containsKey(dataKeys)) {
                labels.put(dataKeys, new HashMap<String, ArrayList<MapLabel>>());
            }
            HashMap<String, ArrayList<MapLabel>> ls = labels.get(dataKeys);
            if (!ls.containsKey(name)) {
                ls.put(name, new ArrayList<MapLabel>());
            }
            ls.get(name).add(lb);

        }

        void addLine(String dataKeys, String name, MapLine l) {
            if (l == null || dataKeys == null || name == null) {
                return;
            }

            if (!lines.containsKey(dataKeys)) {
                lines.put(dataKeys, new HashMap<String, ArrayList<MapLine>>());
            }
            HashMap<String, ArrayList<MapLine>> ls = lines.get(dataKeys);
            if (!ls.containsKey(name)) {
                ls.put(name, new ArrayList<MapLine>());
            }
            ls.get(name).add(l);

        }


        /**
         * This always returns a new list, empty when the key is unknown. Labels under different
         * names follow HashMap order, which is not insertion order.
         */
        ArrayList<MapLabel> getLabels(String dataKeys) {
            ArrayList<MapLabel> ret = new ArrayList<>();
            if (labels.containsKey(dataKeys)) {
                HashMap<String, ArrayList<MapLabel>> lbs = labels.get(dataKeys);
                Iterator<String> keys = lbs.keySet().iterator();
                while (keys.hasNext()) {
                    ret.addAll(lbs.get(keys.next()));
                }
            }
            return ret;
        }

        /**
         * This flattens lines in the same way as getLabels, with the same unspecified order across
         * names.
         */
        ArrayList<MapLine> getLines(String dataKeys) {
            ArrayList<MapLine> ret = new ArrayList<>();
            if (lines.containsKey(dataKeys)) {
                HashMap<String, ArrayList<MapLine>> ls = lines.get(dataKeys);
                Iterator<String> keys = ls.keySet().iterator();
                while (keys.hasNext()) {
                    ret.addAll(ls.get(keys.next()));
                }
            }
            return ret;
        }

    }
}
