/*
 * Maps a URL to a local file path. The file name is getStringHexString's four hex digits per
 * character ("A" becomes "0041"), placed under external "image" storage, else internal storage,
 * else null.
 */
package com.zalmevex.mapview.util.utils;

import android.content.Context;

import java.io.File;

public class StringUtil {
	public static String getStringHexString(String str) {
		String ret = "";
		for (int i = 0; i < str.length(); ++i) {
			ret += String.format("%04x", (int)str.charAt(i));
		}
		return ret;
	}
	
	public static String getImageURLLocalFile(Context context, String urlString) {
		File f = null;
		f = context.getExternalFilesDir("image");
		if (f == null) {
			f =context.getFilesDir();
		}
		if (f == null) {
			return null;
		}
		return f.toString() + "/" + getStringHexString(urlString);
	}
}
