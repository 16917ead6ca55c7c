/*
 * Stacks a full-size MapView with a floor selector on top and hands most calls on to that
 * selector. init builds the map from a default init struct, with measure display and generated
 * zoom buttons, before adding the FloorView, which receives the LMap. Showing maps, data callbacks
 * and floor switching are delegated to FloorView, and FloorItemsManager reads and writes its
 * floorItems store, keyed by dataKeys. showDefaultMap installs its own fetch callback before
 * showing the root keys.
 */
package com.zalmevex.mapview.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.datautil.MapDataUtil;
import com.zalmevex.mapview.util.utils.ImageUtil;

import java.util.ArrayList;

/***
 * 楼层View
 * 
 *
 */
public class FloorMapView extends RelativeLayout {

	private MapView mapView;
	private MapView.LMap lMap;
	private FloorView floorView;

	/***
	 * 展示默认地图
	 */

	public void showDefaultMap() {
		// Replaces any callback set through setCallGetDataListener with one that fetches through
		// MapDataUtil.asyncGetMapData, passing a path from MapDataUtil.getFilePath, a request
		// address and the requested dataKeys.
		floorView.setCallGetDataListener(new FloorMapViewCallGetData() {
			@Override
			public void callGetData(MapDataUtil.OnRecvDataLitener listener, String dataKeys) {
				MapDataUtil.asyncGetMapData(listener, MapDataUtil.getFilePath(
						getContext(), "bobomap"),
						"http://app1.mapdata.example/map_getMapData?", "bobo",
						dataKeys, "&data=" + 20149026
								+ "&skey=YOUR_SKEY");
			}
		});
		floorView.showMap("ALL,17", null);
	}

	public void showMap(String rootDataKeys, String defaultDatakeys) {
		floorView.showMap(rootDataKeys, defaultDatakeys);
	}

	/***
	 * 获取mapview
	 * 
	 * @return
	 */
	public MapView getMapView() {
		return mapView;
	}

	public MapView.LMap getLMap() {
		return lMap;
	}

	/***
	 * 设置设置回调获取地图
	 * 
	 * @param listener
	 */
	public void setCallGetDataListener(FloorMapViewCallGetData listener) {
		floorView.setCallGetDataListener(listener);
	}

	/**
	 * Calls show or disapear only when the visibility would actually change.
	 */
	public void showFloorList(boolean show) {
		if (show) {
			if (!floorView.isVisible())
				floorView.show();
		} else {
			if (floorView.isVisible())
				floorView.disapear();
		}
	}

	public MapDataUtil.DataInfo getCurrentShowDataInfo() {
		return floorView.getCurrentDataInfo();
	}

	public void setOnRecvDataListener(MapDataUtil.OnRecvDataLitener recvdataListener) {
		floorView.setRecvDatListener(recvdataListener);
	}

	public boolean showDataKeys(String dataKeys) {
		return floorView.showDataKeys(dataKeys);
	}

	public boolean showDataKeys(String dataKeys, double[] startLonlat) {
		return floorView.showDataKeys(dataKeys, startLonlat);
	}

	public void autoFloorItems(boolean auto) {
		floorView.setUseFloorItems(auto);
	}

	/**
	 * Each call makes a new manager, but all of them act on the same floorView.floorItems.
	 */
	public FloorItemsManager getFloorItemManager() {
		return new FloorItemsManager();
	}

	@SuppressWarnings("deprecation")

	private void init() {
		// The context must be an Activity, or this cast fails.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// The map is added first, so the floor selector added later lies above it in the layout.
		mapView = new MapView(getContext());
		mapView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mapView);

		lMap = mapView.getLMap();
		// The map is initialised from default settings before the measure and zoom controls are
		// switched on.
		MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
		lMap.initMapView(mis);
		lMap.showMeasure(true, 0xff0000ff, 0xffff0000);

		// Both zoom bitmaps are generated in code, and each is paired with a highlighted copy for
		// showZoomView.
		Bitmap zoomIn = ImageUtil.createZoomBitmap(20.0F, true);
		Bitmap zoomOut = ImageUtil.createZoomBitmap(20.0F, false);

		lMap.showZoomView(true, zoomIn,
				ImageUtil.createBitmapHighlighted(zoomIn), zoomOut,
				ImageUtil.createBitmapHighlighted(zoomOut));

		floorView = new FloorView(getContext(), lMap);
		floorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(floorView);
	}

	public FloorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloorMapView(Context context) {
		super(context);
		init();
	}

	/**
	 * Edits and shows per-floor labels and lines in floorView.floorItems, keyed by dataKeys and a
	 * name.
	 */
	public class FloorItemsManager {
		public void addLabel(String dataKeys, String name, MapLabel label) {
			floorView.floorItems.addLabel(dataKeys, name, label);
		}

		public void addLine(String dataKeys, String name, MapLine line) {
			floorView.floorItems.addLine(dataKeys, name, line);
		}

		public void clear() {
			floorView.floorItems.clearLabels();
			floorView.floorItems.clearLines();
		}

		/**
		 * Replaces labels: those stored under this dataKeys and name are cleared before the new
		 * one is added.
		 */
		public void setLabel(String dataKeys, String name, MapLabel label) {
			floorView.floorItems.clearLabels(dataKeys, name);
			floorView.floorItems.addLabel(dataKeys, name, label);
		}

		/**
		 * Same as above, but for the floor now shown; getCurrentDataInfo must not be null.
		 */
		public void setLabel(String name, MapLabel label) {
			floorView.floorItems.clearLabels(
					floorView.getCurrentDataInfo().dataKeys, name);
			floorView.floorItems.addLabel(
					floorView.getCurrentDataInfo().dataKeys, name, label);
		}

		/**
		 * Sends the current floor's labels and lines to the map asynchronously.
		 */
		public void showFloorItems() {
			lMap.refreshMapLabelsAsync(floorView.floorItems
					.getLabels(floorView.getCurrentDataInfo().dataKeys));
			lMap.refreshMapLinesAsync(floorView.floorItems
					.getLines(floorView.getCurrentDataInfo().dataKeys));

		}

		public ArrayList<MapLabel> getLabels() {
			return floorView.floorItems.getLabels(floorView
					.getCurrentDataInfo().dataKeys);
		}

		public ArrayList<MapLine> getLines() {
			return floorView.floorItems.getLines(floorView
					.getCurrentDataInfo().dataKeys);
		}
	}

}
