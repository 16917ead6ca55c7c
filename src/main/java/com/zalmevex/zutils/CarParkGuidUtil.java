/*
 * Fetches routing road data for a car park and draws a computed route on a FloorMapView2. The
 * constructor starts UpateRoadTast, which stores the server's road-data version in
 * netGuidRoadVersion. Each startSearchRoad call then runs SearchRoadTask, which compares that
 * version with the local version.txt. When needed, it downloads and unzips fresh data into
 * external storage and asks MapGuidRoadGroup for the route. On the UI thread the resulting roads
 * become lines and labels on the floor map, and GuidRoadListener.onSearchRoadEnd reports success
 * or failure.
 */
package com.zalmevex.zutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;

import com.zalmevex.mapview.MapView.LMap;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup.Road;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLabel.OnLabelButtonClickListener;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.utils.ImageUtil;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.util.utils.ZipFilesUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mapview.views.FloorMapView2.FloorItemsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class CarParkGuidUtil {

	Activity context;
	GuidRoadListener listener;
	FloorMapView2 floorMapView;
	LMap lMap;
	FloorItemsManager floorItemsManager;

	/**
	 * Callbacks to the owning screen; onSearchRoadEnd receives false when loading or drawing fails
	 * or when the route has no roads.
	 */
	public interface GuidRoadListener {
		void onSearchRoadEnd(boolean suc);

		void onGuidEndSelected();
	}

	/**
	 * Colour of route lines and label backgrounds, used by routes drawn after it is set; default
	 * red.
	 */
	private int color = Color.RED;

	public CarParkGuidUtil(Activity context, GuidRoadListener listener,
			FloorMapView2 floorMapView, String dataKeys) {
		this.context = context;
		this.listener = listener;
		this.floorMapView = floorMapView;
		lMap = floorMapView.getLMap();
		floorItemsManager = floorMapView.getFloorItemManager();
		// Starts the version lookup at once so netGuidRoadVersion is usually known before a
		// search; the whole dataKeys string is passed to the version URL.
		new UpateRoadTast().execute(dataKeys);
	}

	/**
	 * Runs one route search in the background; the four values are passed in this order and
	 * unpacked by position in SearchRoadTask, so the start keys must contain at least two
	 * comma-separated parts.
	 */
	public void startSearchRoad(String dataKeyss, double[] lonlats,
			String dataKeyse, double[] lonlate) {
		new SearchRoadTask().execute(dataKeyss, lonlats, dataKeyse, lonlate);
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Set by each search to the comma-split parts of the start keys.
	 */
	public String[] dataKeys;
	/**
	 * Server version of the road data; it stays -1 until UpateRoadTast has read it, so until then
	 * a local version.txt holding a non-negative version is never treated as stale.
	 */
	private long netGuidRoadVersion = -1l;

	class UpateRoadTast extends AsyncTask<String, Object, Object> {

		/**
		 * Parses the first response line as JSON and keeps its "version" value; any error is only
		 * printed and leaves the previous value in place.
		 */
		@Override
		protected Object doInBackground(String... params) {
			try {

				URL url = new URL(URLUtil.getNavigationRoadVersionURL(params[0]));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.setReadTimeout(8 * 1000);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				JSONObject jo = new JSONObject(br.readLine());
				netGuidRoadVersion = jo.getLong("version");
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	class SearchRoadTask extends AsyncTask<Object, String, ArrayList<Road>> {

		@Override
		protected ArrayList<Road> doInBackground(Object... params) {
			ArrayList<Road> ret = null;
			try {
				String dataKeyss = (String) params[0];
				double[] lonlats = (double[]) params[1];
				String dataKeyse = (String) params[2];
				double[] lonlate = (double[]) params[3];
				dataKeys = dataKeyss.split(",");
				// Road data is stored per first two keys, e.g. "a,b,c" gives folder "a,b"; fewer
				// than two parts throws, the outer catch returns null, and the listener is told
				// false.
				String rootDataKeys = dataKeys[0] + "," + dataKeys[1];
				String filePath = context.getExternalFilesDir("guidRoad")
						.toString();
				MapGuidRoadGroup mgrg = new MapGuidRoadGroup("GBK",
						filePath + "/" + rootDataKeys);
				File versionFile = new File(filePath + "/" + rootDataKeys
						+ "/version.txt");
				// local road data is stale when its version is below the server's
				boolean needUpdate = false;
				if (versionFile.exists()) {
					try {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(new FileInputStream(
										versionFile)));
						long version = Long.parseLong(br.readLine());
						if (version < netGuidRoadVersion) {
							needUpdate = true;
						}
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// When an update is needed, short-circuiting skips this first readFromFile;
				// otherwise a failed read also triggers a download. Download errors are printed
				// and fall through to the re-read below.
				if (needUpdate || !mgrg.readFromFile()) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(
								URLUtil.getNavigationRoadURL(dataKeys[1]))
								.openConnection();
						conn.setConnectTimeout(6 * 1000);
						conn.setReadTimeout(8 * 1000);
						ZipInputStream zipInputStream = new ZipInputStream(
								conn.getInputStream());
						ZipFilesUtil.unzipToPath(zipInputStream, filePath + "/"
								+ rootDataKeys);
						zipInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Re-read after a possible download; if the data still cannot be loaded, the
				// search yields null.
				if (!mgrg.readFromFile()) {
					return null;
				}

				// Start and end each carry their own keys, so the route may span floors.
				ret = mgrg.calculate(dataKeyss, lonlats, dataKeyse, lonlate);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<Road> result) {
			// Runs on the UI thread; a null result reports failure here, otherwise addGuidRoads
			// reports the outcome.
			if (result != null) {
				addGuidRoads(result);
			} else if (listener != null) {
				listener.onSearchRoadEnd(false);
			}
			super.onPostExecute(result);
		}

		/**
		 * Draws each road in order as a line in world coordinates, filed under the road's
		 * dataKeys. It adds a start label on the first road and an end label on the last. Every
		 * later road gets a back-link label at its start, and a road with an action and a
		 * following road gets an action label at its end.
		 */
		private void addGuidRoads(ArrayList<Road> roads) {
			try {
				// Line width of 3 density-scaled units.
				float width = 3 * lMap.getDensity();
				String lastDataKeys = null;
				for (int i = 0; i < roads.size(); i++) {
					Road road = roads.get(i);
					// points holds flat coordinate pairs, so worlds has the same length.
					float[] worlds = new float[road.points.length];
					lMap.getMapCalculator().transformMapToWorld2f(road.points,
							worlds);
					MapLine line = new MapLine(worlds, width, color);
					floorItemsManager.addLine(road.dataKeys, "guidLine", line);
					// From the second road on, a label at this road's first point links back; for
					// i = 1 it reads step 2. Clicking it shows the previous road's keys and
					// centres on that road's last coordinate pair.
					if (lastDataKeys != null) {
						float[] point = { worlds[0], worlds[1] };
						MapLabel lb = new MapLabel("上一步-(第" + (i + 1) + "步)",
								point, 10 * lMap.getDensity(), Color.WHITE, color);
						ArrayList<Object> objs = new ArrayList<Object>();
						Road lastRoad = roads.get(i - 1);
						objs.add(lastDataKeys);
						objs.add(new double[] {
								lastRoad.points[lastRoad.points.length - 2],
								lastRoad.points[lastRoad.points.length - 1] });
						lb.obj = objs;
						lb.setOnCenterButtonClickListener(
								new OnLabelButtonClickListener() {

									@Override
									public void onClick(MapLabel label) {
										ArrayList<Object> params = (ArrayList<Object>) label.obj;
										String ndks = (String) params.get(0);
										floorMapView.showDataKeys(ndks);
										lMap.setMapCenter((double[]) params.get(1));
									}
								}, ImageUtil.createColorBitmap(color),
								ImageUtil.createColorBitmap(Color.GRAY));
						floorItemsManager.addLabel(road.dataKeys, "guidLabel",
								lb);
					}

					// Must come after the back-link block so that block still sees the previous
					// road's keys.
					lastDataKeys = road.dataKeys;
					if (i == 0) {
						float[] point = { worlds[0], worlds[1] };
						MapLabel lb = new MapLabel("起点", point,
								10 * lMap.getDensity(), Color.WHITE, color);
						floorItemsManager.addLabel(road.dataKeys, "guidLabel",
								lb);
						// Moves the view to the first road as the route is drawn.
						lMap.animateToLonlat(road.points);
					}

					if (i == roads.size() - 1) {
						float[] point = {
								worlds[worlds.length - 2],
								worlds[worlds.length - 1] };
						MapLabel lb = new MapLabel("终点", point,
								10 * lMap.getDensity(), Color.WHITE, color);
						floorItemsManager.addLabel(road.dataKeys, "guidLabel",
								lb);
					}

					// Action label at the road's last point; clicking it shows the next road's
					// keys and centres on the next road's first coordinate pair.
					if (road.action != null && roads.size() > i + 1) {
						String nextRoadDataKeys = roads.get(i + 1).dataKeys;
						float[] actionPoint = {
								worlds[worlds.length - 2],
								worlds[worlds.length - 1] };
						MapLabel actionLabel = new MapLabel(road.action
								+ "-(第" + (i + 1) + "步)", actionPoint, 10
								* lMap.getDensity(), Color.WHITE, color);

						ArrayList<Object> objs = new ArrayList<Object>();
						Road nextRoad = roads.get(i + 1);
						objs.add(nextRoadDataKeys);
						objs.add(new double[] { nextRoad.points[0], nextRoad.points[1] });
						actionLabel.obj = objs;
						actionLabel.setOnCenterButtonClickListener(
								new OnLabelButtonClickListener() {

									@Override
									public void onClick(MapLabel label) {
										ArrayList<Object> params = (ArrayList<Object>) label.obj;
										String ndks = (String) params.get(0);
										floorMapView.showDataKeys(ndks);
										lMap.setMapCenter((double[]) params.get(1));
									}
								}, ImageUtil.createColorBitmap(color),
								ImageUtil.createColorBitmap(Color.GRAY));
						floorItemsManager.addLabel(road.dataKeys, "guidLabel",
								actionLabel);
					}
				}

				// An empty list draws nothing and counts as failure.
				if (roads.size() <= 0) {
					if (listener != null) {
						listener.onSearchRoadEnd(false);
					}
				} else if (listener != null) {
					listener.onSearchRoadEnd(true);
				}
			} catch (Exception e) {
				// Any drawing error reports failure, while lines and labels already added stay on
				// the map.
				if (listener != null) {
					listener.onSearchRoadEnd(false);
				}
				e.printStackTrace();
			}
		}

	}

}
