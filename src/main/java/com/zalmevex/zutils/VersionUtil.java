/*
 * Parses lists of map data entries from a JSON array, read from the first line of either a local
 * file or an HTTP response. Each entry gets type, name and key; "data" entries also get length and
 * version, and "group" entries get subKeys.
 */
package com.zalmevex.zutils;

import com.zalmevex.mapview.util.datautil.MapDataUtil20.DataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionUtil {

	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public static ArrayList<DataInfo> getFileInfos(String infoFile) {
		ArrayList<DataInfo> ret = null;
		try {
			File file = new File(infoFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			ret = getInfoFromJSONString(br.readLine());
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * A failed request gives an empty string, whose parse fails inside getInfoFromJSONString, so
	 * this returns an empty list rather than null.
	 */
	public static ArrayList<DataInfo> getWebInfos(String url) {
		ArrayList<DataInfo> ret = null;
		try {
			ret = getInfoFromJSONString(getUrlString(url));
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	private static String getUrlString(String url) {
		String ret = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(8 * 1000);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			ret = br.readLine();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}

	/**
	 * A parse error stops the loop but keeps the entries already added, so a bad third entry
	 * returns the first two.
	 */
	public static ArrayList<DataInfo> getInfoFromJSONString(String jsonString) {
		ArrayList<DataInfo> ret = new ArrayList<DataInfo>();

		try {
			JSONArray ja = new JSONArray(jsonString);
			for (int i = 0; i < ja.length(); i++) {
				DataInfo info = new DataInfo();
				JSONObject jo = ja.getJSONObject(i);
				info.type = jo.getString("type");
				info.name = jo.getString("name");
				info.dataKeys = jo.getString("key");
				// Type matching ignores case.
				if ("data".equalsIgnoreCase(info.type)) {
					info.length = jo.getInt("length");
					info.version = jo.getLong("version");
				} else if ("group".equalsIgnoreCase(info.type)) {
					info.subKeys = jo.getString("subKeys");
				}
				ret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
