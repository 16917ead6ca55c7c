/*
 * Fetches live berth states for a car park and applies them to the berth polygons on the map. Both
 * public methods read the server's berthData array and locate each berth by gid through a binary
 * search. They store its type and share id in the berth's CarBerthData and colour it, then mark
 * every berth's status as 2 on success or 1 on any failure; chanageBerthColor also asks the map to
 * redraw. Both do blocking network I/O on the calling thread.
 */
package com.zalmevex.zutils;

import android.graphics.Color;

import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.MapView.LMap;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.util.utils.URLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshColor {

	public static void resetCarparkState(ArrayList<MapPolygon> carberths, String datakeys) {

		String[] keys = datakeys.split(",");
		// The last two keys select the car park, e.g. "a,b,c" uses "b" and "c"; with fewer than
		// two parts nothing happens.
		if (keys.length >= 2) {

			try {
				URL url = new URL(URLUtil.getBerthStateURL(
						keys[keys.length - 2], keys[keys.length - 1]));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.setReadTimeout(8 * 1000);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				// Only the first response line is parsed.
				JSONObject jo = new JSONObject(br.readLine());
				br.close();
				JSONArray ja = jo.getJSONArray("berthData");
				for (int index = 0; index < ja.length(); index++) {
					jo = ja.getJSONObject(index);
					int id = jo.getInt("gid");
					int type = jo.getInt("type");
					int shareId = jo.getInt("shareid");
					MapPolygon berth = binaryFindCarpark(carberths,id);
					// a berth the local map does not have is skipped
					if (berth == null) {
						continue;
					}
					((CarBerthData)(berth.obj)).berthStatus = type;
					((CarBerthData)(berth.obj)).shareID= shareId;
					// Type 1 is drawn red and type 2 green; other types keep their current colour
					// but still have their type stored.
					if (type == 1) {
						berth.setColor(Color.RED, Color.BLACK);
					} else if (type == 2) {
						berth.setColor(Color.GREEN, Color.BLACK);
					}
				}
				// Status 2 is set only after every entry has been processed.
				for (int i = 0; i < carberths.size(); i++) {
					((CarBerthData) carberths.get(i).obj).status = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any error all berths get status 1, even those already recoloured above.
				for (int i = 0; i < carberths.size(); i++) {
					((CarBerthData) carberths.get(i).obj).status = 1;
				}
			}

		}
	}

	public static void chanageBerthColor(LMap lMap,
			ArrayList<MapPolygon> carberths, String datakeys) {

		String[] keys = datakeys.split(",");
		if (keys.length >= 2) {

			try {
				URL url = new URL(URLUtil.getBerthStateURL(
						keys[keys.length - 2], keys[keys.length - 1]));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.setReadTimeout(8 * 1000);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				JSONObject jo = new JSONObject(br.readLine());
				br.close();
				JSONArray ja = jo.getJSONArray("berthData");
				for (int index = 0; index < ja.length(); index++) {
					jo = ja.getJSONObject(index);
					int id = jo.getInt("gid");
					int type = jo.getInt("type");
					int shareId = jo.getInt("shareid");
					MapPolygon berth = binaryFindCarpark(carberths,id);
					// a berth the local map does not have is skipped
					if (berth == null) {
						continue;
					}
					((CarBerthData)(berth.obj)).berthStatus = type;
					((CarBerthData)(berth.obj)).shareID= shareId;
					if (type == 1) {
						berth.setColor(Color.RED, Color.BLACK);
					} else if (type == 2) {
						berth.setColor(Color.GREEN, Color.BLACK);
					}
				}
				for (int i = 0; i < carberths.size(); i++) {
					((CarBerthData) carberths.get(i).obj).status = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				for (int i = 0; i < carberths.size(); i++) {
					((CarBerthData) carberths.get(i).obj).status = 1;
				}
			}

			// The redraw runs after both success and failure, so status changes become visible
			// either way.
			lMap.refreshMapPolygonsAsync(carberths);
		}
	}

	
	/**
	 * carparks must be sorted by CarBerthData.id ascending; the method returns null for an empty
	 * list or an unknown id.
	 */
	private static MapPolygon binaryFindCarpark(ArrayList<MapPolygon> carparks, int id) {
		MapPolygon polygon = null;
		if (carparks.size() != 0) {
			int index = getBinaryIndex(carparks, 0, carparks.size() - 1, id);
			if (index != -1) {
				polygon = carparks.get(index);
			}
		}
		return polygon;
	}

	// recursive binary search over berths sorted by id; -1 when not found
	private static int getBinaryIndex(ArrayList<MapPolygon> carberths, int start,
			int end, int id) {
		int currentIndex = -1;
		// Example with ids 2, 5, 9 and id 9: range 0..2 checks index 1 (5 < 9) and recurses on
		// 2..2, where the start == end branch matches and returns 2. A range that becomes empty,
		// with start greater than end, returns -1.
		if (start < end && start >= 0 && end >= 0) {
			currentIndex = (start + end) / 2;
			int currentID = ((CarBerthData) carberths.get(currentIndex).obj).id;

			if (currentID < id) {
				currentIndex = getBinaryIndex(carberths, currentIndex + 1, end, id);
			} else if (currentID > id) {
				currentIndex = getBinaryIndex(carberths, start, currentIndex - 1, id);
			}

		} else if (start == end && start >= 0 && end >= 0
				&& ((CarBerthData) carberths.get(start).obj).id == id) {
			currentIndex = start;
		}
		return currentIndex;
	}
	
}
