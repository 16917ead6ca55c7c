/*
 * Plans a route between two points on car-park floor maps and draws it. While guide mode is on,
 * prepareSetWorld builds a candidate label that first offers the point as the end and then as the
 * start. Picking the start calls startSearchRoad. That covers the screen with a touch-swallowing
 * "planning" overlay and runs a route-version fetch and then a search task. The search reads
 * cached route data from app external storage and downloads a fresh zip when the cache is older or
 * unreadable. It then calculates the segments, and addGuidRoads draws them as coloured lines with
 * step labels. The listener is told whether the search succeeded.
 */
package com.zalmevex.enclose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.util.utils.ZipFilesUtil;
import com.zalmevex.mapview.views.FloorMapView2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class CarParkGuidRoadUtil {
	private MapView.LMap lMap;
	private SearchRoadListener listener;
	private Context context;
	private FloorMapView2 floorMapView;
	private String dataKeys[];
	private FloorMapView2.FloorItemsManager floorItemsManager;
	private View searchRoadDisableView;
	private int guidRoadCount;
	private ViewGroup disableRootView;

	/**
	 * The constructor builds the overlay only once. The same view is added to disableRootView when
	 * a search starts and removed when it ends.
	 */
	public CarParkGuidRoadUtil(Context context, SearchRoadListener listener, ViewGroup disableRootView, FloorMapView2 floorMapView, FloorMapView2.FloorItemsManager floorItemsManager) {
		super();
		this.context = context;
		this.floorMapView = floorMapView;
		this.listener = listener;
		this.lMap = floorMapView.getLMap();
		this.floorItemsManager = floorItemsManager;
		this.disableRootView = disableRootView;

		RelativeLayout rl = new RelativeLayout(disableRootView.getContext());
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(Color.TRANSPARENT);

		TextView tv = new TextView(disableRootView.getContext());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setText("正在路径规划...");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(20);
		// Returning true consumes every touch on the full-size text view, so the map beneath
		// cannot be used while a route is being planned.
		tv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tv.setBackgroundColor(Color.TRANSPARENT);

		rl.addView(tv);
		rl.setGravity(Gravity.CENTER);

		searchRoadDisableView = rl;
	}

	public void startSearchRoad(String dataKeyss, double lonlats[], String dataKeyse, double lonlate[]) {
		// The overlay must not already have a parent, so a new search should start only after the
		// previous one has removed it.
		disableRootView.addView(searchRoadDisableView);
		// Fetches the server route version for these keys first; tasks run one at a time, so the
		// search compares the cached version against it. A failed fetch leaves the last version
		// fetched, -1 (no forced update) if none.
		new UpateRoadTast().execute(dataKeyss);
		new SearchRoadTask().execute(dataKeyss, lonlats, dataKeyse, lonlate);
	}

	/**
	 * Runs the search again with the endpoints stored by readlyGuid.
	 */
	public void startSearchRoad() {
		startSearchRoad(readlyGuidStartDataKeys, readlyGuidStartLonlat, readlyGuidEndDataKeys, readlyGuidEndLonlat);
	}

	private String readlyGuidStartDataKeys;
	private double readlyGuidStartLonlat[];
	private String readlyGuidEndDataKeys;
	private double readlyGuidEndLonlat[];

	private void readlyGuid(String startDataKeys, double startLonlat[], String endDataKeys, double endLonlat[]) {
		this.readlyGuidEndDataKeys = endDataKeys;
		this.readlyGuidEndLonlat = endLonlat;
		this.readlyGuidStartDataKeys = startDataKeys;
		this.readlyGuidStartLonlat = startLonlat;
	}

	/**
	 * Guide mode flag: the label-building methods do nothing while it is false.
	 */
	private boolean isguid = false;

	public boolean isGuid() {
		return isguid;
	}

	/**
	 * Clears any labels left from an earlier selection before guide mode is switched on.
	 */
	public void prepareStart() {
		prepareStop();
		this.isguid = true;
	}

	private MapLabel guidUnknowLabel = null;
	private MapLabel guidEndLabel = null;

	/**
	 * Sets the end point directly and drops any pending candidate label, so the next tapped point
	 * will be offered as the start.
	 */
	public void prepareSetEndLabel(float world[], final MapDataUtil20.DataInfo info) {
		if (isguid) {
			guidEndLabel = new MapLabel("终点-" + info.name, world, lMap.getDensity() * 15, Color.BLUE, 0xFFEEEEEE);
			guidEndLabel.obj = info;
			guidUnknowLabel = null;
		}
	}

	/**
	 * The offer depends on state. With no end label yet, the candidate offers "set as end". Once
	 * an end exists, it offers "set as start". So the end is always chosen before the start.
	 */
	public void prepareSetWorld(float world[], final MapDataUtil20.DataInfo info) {
		if (isguid) {
			if (guidEndLabel == null) {
				guidUnknowLabel = new MapLabel("选为终点", world, 15 * lMap.getDensity(), Color.BLUE, 0xFFEEEEEE);
				guidUnknowLabel.obj = info;
				guidUnknowLabel.setOnCenterButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
					@Override
					public void onClick(MapLabel label) {
						// Promotes the candidate into the end label at the same world position and
						// data, then tells the listener an end was chosen.
						guidEndLabel = new MapLabel("终点-" + ((MapDataUtil20.DataInfo) label.obj).name, label.world, 15 * lMap.getDensity(), Color.BLUE, 0xFFEEEEEE);
						guidEndLabel.obj = label.obj;
						guidUnknowLabel = null;
						if (CarParkGuidRoadUtil.this.listener != null) {
							CarParkGuidRoadUtil.this.listener.onGuidEndSelected();
						}
					}
				}, ImageUtil.createColorBitmap(0xFFEEEEEE), ImageUtil.createColorBitmap(Color.GRAY));
			} else {
				guidUnknowLabel = new MapLabel("选为起点", world, 15 * lMap.getDensity(), Color.BLUE, 0xFFEEEEEE);
				guidUnknowLabel.obj = info;
				guidUnknowLabel.setOnCenterButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
					@Override
					public void onClick(MapLabel label) {
						// Converts both label positions from world coordinates to map coordinates,
						// which is the form SearchRoadTask and MapGuidRoadGroup.calculate receive.
						double[] start = new double[2];
						double[] end = new double[2];
						lMap.getMapCalculator().transformWorld2fToMap(label.world, start);
						lMap.getMapCalculator().transformWorld2fToMap(guidEndLabel.world, end);
						startSearchRoad(((MapDataUtil20.DataInfo) label.obj).dataKeys, start, ((MapDataUtil20.DataInfo) guidEndLabel.obj).dataKeys, end);
					}
				}, ImageUtil.createColorBitmap(0xFFEEEEEE), ImageUtil.createColorBitmap(Color.GRAY));
			}
		}
	}

	public void prepareStop() {
		this.guidEndLabel = null;
		this.guidUnknowLabel = null;
		this.isguid = false;
	}

	/**
	 * Returns the candidate label first and the end label second, skipping any that are null. The
	 * list is empty when neither exists.
	 */
	public ArrayList<MapLabel> getGuidLabels() {
		ArrayList<MapLabel> ret = new ArrayList<>();
		if (guidUnknowLabel != null) {
			ret.add(guidUnknowLabel);
		}
		if (guidEndLabel != null) {
			ret.add(guidEndLabel);
		}
		return ret;
	}

	public MapLabel getGuidEndLabel() {
		return guidEndLabel;
	}

	/**
	 * This field is shared by both tasks: UpateRoadTast writes it from its background thread, and
	 * SearchRoadTask reads it. A value of -1 means no server version is known, so no cached file
	 * is ever judged out of date.
	 */
	private long netGuidRoadVersion = -1;

	class UpateRoadTast extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			try {
				// params[0] is the search's start dataKeys; its second part names the zone.
				HttpURLConnection conn = (HttpURLConnection) (new URL(URLUtil.getNavigationRoadVersionURL(params[0].split(",")[1]))).openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(8000);
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Only the first line of the response is read, and it must be a JSON object with a
				// numeric "version" field.
				JSONObject jo = new JSONObject(br.readLine());
				netGuidRoadVersion = jo.getLong("version");
				br.close();
			} catch (Exception e) {
				// On any failure the field keeps its earlier value.
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * The four params must arrive in the order startSearchRoad passes them: start dataKeys, start
	 * map point, end dataKeys, end map point.
	 */
	class SearchRoadTask extends AsyncTask<Object, String, ArrayList<MapGuidRoadGroup.Road>> {
		@Override
		protected ArrayList<MapGuidRoadGroup.Road> doInBackground(Object... params) {
			ArrayList<MapGuidRoadGroup.Road> list = null;
			try {
				String dataKeyss = (String) params[0];
				double[] lonlats = (double[]) params[1];
				String dataKeyse = (String) params[2];
				double[] lonlate = (double[]) params[3];
				dataKeys = dataKeyss.split(",");
				// Only the first two comma parts name the cache folder. For example, start keys
				// "ALL,12,3" use the folder "ALL,12". A key with fewer than two parts throws,
				// which lands in the outer catch and ends as a failure.
				String rootDataKeys = dataKeys[0] + "," + dataKeys[1];
				// If external storage is unavailable, getExternalFilesDir returns null. The
				// NullPointerException that follows is caught below, and the search reports
				// failure.
				String filePath = context.getExternalFilesDir("guidRoad").toString();
				MapGuidRoadGroup mgrg = new MapGuidRoadGroup("GBK", filePath + "/" + rootDataKeys);
				boolean needUpdate = false;
				File versionFile = new File(filePath + "/" + rootDataKeys + "/version.txt");
				// Example: a cached version of 5 and a server version of 7 force a download. With
				// no version file, or with the server version still at -1, the cache is kept.
				if (versionFile.exists()) {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile)));
						long version = Long.parseLong(br.readLine());
						if (version < netGuidRoadVersion)
							needUpdate = true;
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Because of short-circuit evaluation, readFromFile is skipped when an update is
				// already needed. A download happens when the cache is outdated or cannot be read.
				if (needUpdate || (!mgrg.readFromFile())) {
					try {
						HttpURLConnection conn = (HttpURLConnection) (new URL(URLUtil.getNavigationRoadURL(dataKeys[1]))).openConnection();
						conn.setConnectTimeout(6000);
						conn.setReadTimeout(8000);
						ZipInputStream zis = new ZipInputStream(conn.getInputStream());
						// The zip is unpacked into the same folder the cache is read from, so
						// fresh files take the place of the old ones.
						ZipFilesUtil.unzipToPath(zis, filePath + "/" + rootDataKeys);
						zis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This second read picks up newly unpacked files. If it still fails, the result is
				// null and onPostExecute reports failure.
				if (!mgrg.readFromFile()) {
					list = null;
				} else {
					list = mgrg.calculate(dataKeyss, lonlats, dataKeyse, lonlate);
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<MapGuidRoadGroup.Road> result) {
			// On success the overlay is not removed here, because addGuidRoads removes it itself.
			// On a null result it must be removed here, before failure is reported.
			if (result != null) {
				addGuidRoads(result);
			} else {
				disableRootView.removeView(searchRoadDisableView);
				if (CarParkGuidRoadUtil.this.listener != null)
					CarParkGuidRoadUtil.this.listener.onSearchRoadEnd(false);
			}
			super.onPostExecute(result);
		}
	}

	public interface SearchRoadListener {
		public void onSearchRoadEnd(boolean success);

		public void onGuidEndSelected();
	}

	/**
	 * Restarts the colour sequence that addGuidRoads derives from guidRoadCount.
	 */
	public void resetGuidRoad() {
		guidRoadCount = 0;
	}

	private void addGuidRoads(ArrayList<MapGuidRoadGroup.Road> roads) {
		// Drawing a route ends guide mode and clears the selection labels.
		prepareStop();
		disableRootView.removeView(searchRoadDisableView);
		try {
			// The colour comes from the number of routes drawn since the last reset. For the first
			// route, count 0 gives rgb(164, 0, 0).
			int color = Color.rgb((guidRoadCount + 1) * 164, guidRoadCount * 56, guidRoadCount * 128);
			float width = 3 * lMap.getDensity();
			String lastDataKeys = null;
			for (int i = 0; i < roads.size(); i++) {
				MapGuidRoadGroup.Road road = roads.get(i);
				// road.points holds pairs of map coordinates. The world array has the same length,
				// so worlds[0] and worlds[1] are the segment's first point.
				float[] worlds = new float[road.points.length];
				lMap.getMapCalculator().transformMapToWorld2f(road.points, worlds);
				MapLine line = new MapLine(worlds, width, color);
				floorItemsManager.addLine(road.dataKeys, "guidLine", line);
				// From the second segment on, a "previous step" label at the segment's start jumps
				// back to the previous segment's floor keys and final point. For i = 1 the text
				// reads "第2步".
				if (lastDataKeys != null) {
					float w[] = { worlds[0], worlds[1] };
					MapLabel lb = new MapLabel("上一步-(第" + (i + 1) + "步)", w, 10 * lMap.getDensity(), Color.WHITE, color);
					ArrayList<Object> objs = new ArrayList<>();
					MapGuidRoadGroup.Road lastRoad = roads.get(i - 1);
					objs.add(lastDataKeys);
					// The last two values of the previous segment's points are its final
					// coordinate pair.
					objs.add(new double[] { lastRoad.points[lastRoad.points.length - 2], lastRoad.points[lastRoad.points.length - 1] });
					lb.obj = objs;
					lb.setOnCenterButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
						@Override
						public void onClick(MapLabel label) {
							@SuppressWarnings("unchecked")
							ArrayList<Object> params = (ArrayList<Object>) label.obj;
							String ndks = (String) params.get(0);
							floorMapView.showDataKeys(ndks);
							lMap.setMapCenter((double[]) params.get(1));
						}
					}, ImageUtil.createColorBitmap(color), ImageUtil.createColorBitmap(Color.GRAY));
					floorItemsManager.addLabel(road.dataKeys, "guidLabel", lb);
				}
				lastDataKeys = road.dataKeys;
				// The first segment gets the start label and the map animates to its points. A
				// single segment gets both the start and the end label.
				if (i == 0) {
					float w[] = { worlds[0], worlds[1] };
					MapLabel lb = new MapLabel("起点", w, 10 * lMap.getDensity(), Color.WHITE, color);
					floorItemsManager.addLabel(road.dataKeys, "guidLabel", lb);
					lMap.animateToLonlat(road.points);
				}
				if (i == roads.size() - 1) {
					float w[] = { worlds[worlds.length - 2], worlds[worlds.length - 1] };
					MapLabel lb = new MapLabel("终点", w, 10 * lMap.getDensity(), Color.WHITE, color);
					floorItemsManager.addLabel(road.dataKeys, "guidLabel", lb);
				}
				// A segment with an action and a following segment gets a label at its end. That
				// label switches to the next segment's keys and centres on its first point.
				if (road.action != null && roads.size() > i + 1) {
					String nextDataKeys = roads.get(i + 1).dataKeys;
					float w[] = { worlds[worlds.length - 2], worlds[worlds.length - 1] };
					MapLabel lb = new MapLabel(road.action + "-(第" + (i + 1) + "步)", w, 10 * lMap.getDensity(), Color.WHITE, color);
					ArrayList<Object> objs = new ArrayList<>();
					MapGuidRoadGroup.Road nextRoad = roads.get(i + 1);
					objs.add(nextDataKeys);
					objs.add(new double[] { nextRoad.points[0], nextRoad.points[1] });
					lb.obj = objs;
					lb.setOnCenterButtonClickListener(new MapLabel.OnLabelButtonClickListener() {
						@Override
						public void onClick(MapLabel label) {
							@SuppressWarnings("unchecked")
							ArrayList<Object> params = (ArrayList<Object>) label.obj;
							String ndks = (String) params.get(0);
							floorMapView.showDataKeys(ndks);
							lMap.setMapCenter((double[]) params.get(1));
						}
					}, ImageUtil.createColorBitmap(color), ImageUtil.createColorBitmap(Color.GRAY));
					floorItemsManager.addLabel(road.dataKeys, "guidLabel", lb);
				}
			}

			// An empty list draws nothing, leaves the count unchanged and reports failure.
			if (roads.size() > 0) {
				guidRoadCount++;
			} else {
				if (this.listener != null)
					this.listener.onSearchRoadEnd(false);
				return;
			}
			if (this.listener != null)
				this.listener.onSearchRoadEnd(true);
		} catch (Exception e) {
			// Any exception while drawing is reported as a failed search.
			if (this.listener != null)
				this.listener.onSearchRoadEnd(false);
			e.printStackTrace();
		}
	}
}
