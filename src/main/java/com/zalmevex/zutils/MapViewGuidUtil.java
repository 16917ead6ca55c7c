/*
 * Computes a route within a single MapView data set and hands it back as one MapLine instead of
 * drawing it. The constructor starts UpateRoadTast to fetch the server's road-data version.
 * startSearchRoad runs SeachRoad, which refreshes the locally unzipped road data when it is
 * missing or older than that version. SeachRoad then runs MapGuidRoadGroup for start and end with
 * the same keys and reports the result through MapViewGuidListener.
 */
package com.zalmevex.zutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.MapView.LMap;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup.Road;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.util.utils.ZipFilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class MapViewGuidUtil {

	Context context;
	MapViewGuidListener listener;
	MapView mapView;
	LMap lMap;
	/**
	 * Comma-separated keys; the first two parts name the local data folder and the second part
	 * selects the server data.
	 */
	String MapViewdataKeys;

	public interface MapViewGuidListener {
		void onGuidEnd(MapLine guidLine );

		void onGuidError();
	}

	private int color = Color.RED;

	public MapViewGuidUtil(Context context, MapViewGuidListener listener,
			MapView mapView, String MapViewdataKeys) {
		this.listener = listener;
		this.context = context;
		this.mapView = mapView;
		lMap = mapView.getLMap();
		this.MapViewdataKeys = MapViewdataKeys;
		new UpateRoadTast().execute(MapViewdataKeys);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void startSearchRoad(double[] lonlats, double[] lonlate) {
		new SeachRoad().execute(lonlats, lonlate);
	}

	private String[] dataKeys;
	/**
	 * Server version; starts at 0 and is overwritten when UpateRoadTast succeeds.
	 */
	public long netGuidRoadVersion;

	class UpateRoadTast extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			try {

				// Only the second comma-separated key goes into the version URL, e.g. "a,b,c" uses
				// "b".
				URL url = new URL(URLUtil.getNavigationRoadVersionURL(params[0].split(",")[1]));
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

	class SeachRoad extends AsyncTask<Object, String, ArrayList<Road>> {

		@Override
		protected ArrayList<Road> doInBackground(Object... params) {
			ArrayList<Road> ret = null;
			try {
				double[] lonlats = (double[]) params[0];
				double[] lonlate = (double[]) params[1];
				dataKeys = MapViewdataKeys.split(",");
				String rootDataKeys = dataKeys[0] + "," + dataKeys[1];
				// The context must be an Activity, or this cast throws and the search yields null.
				String filePath = ((Activity) context).getExternalFilesDir(
						"guidRoad").toString();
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

				// Downloads when the data is stale or unreadable; errors fall through to the
				// re-read below.
				if (needUpdate || !mgrg.readFromFile()) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(
								URLUtil.getNavigationRoadURL(dataKeys[1])).openConnection();
						conn.setConnectTimeout(6 * 1000);
						conn.setReadTimeout(8 * 1000);
						ZipInputStream zis = new ZipInputStream(
								conn.getInputStream());
						ZipFilesUtil.unzipToPath(zis, filePath + "/"
								+ rootDataKeys);
						zis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!mgrg.readFromFile()) {
					return null;
				}
				// Start and end use the same keys, so the route stays within one data set.
				ret = mgrg.calculate(MapViewdataKeys, lonlats, MapViewdataKeys, lonlate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<Road> result) {
			// The listener is called without a null check, so one must be supplied. A null result,
			// an empty list or a null first road all count as an error.
			if (result == null || result.isEmpty() || result.get(0) == null) {
				listener.onGuidError();
			} else {
				float width = 3 * lMap.getDensity();
				// Only the first road becomes the line; any further roads are not used.
				Road road = result.get(0);
				float[] worlds = new float[road.points.length];
				lMap.getMapCalculator().transformMapToWorld2f(road.points,
						worlds);
				MapLine line = new MapLine(worlds, width, color);
				listener.onGuidEnd(line);
			}
		}

	}

}
