package com.zalmevex.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The map's background tiles by level z and column x, row y: the cached file when present, else
 * downloaded from the tile's URL into that file.
 */
public abstract class MapBackgroundTexture {
	/**
	 * The tile's local cache path. Whether this file exists decides whether the tile is
	 * downloaded.
	 */
	public abstract String getImageFilePath(int z, int x, int y);

	public abstract String getImageURL(int z, int x, int y);

	/** The tile, or null when it is neither cached nor to be had. */
	public Bitmap getImage(int z, int x, int y) {
		File file = new File(getImageFilePath(z, x, y));
		if (!file.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(getImageURL(z, x, y)).openConnection();
				// In milliseconds: 6 s to connect, 8 s for each read.
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(8000);
				// Any status but 200 returns null before a file is created, so the tile is tried
				// again next time.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				// The cache folders must exist before the file is opened.
				file.getParentFile().mkdirs();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download removes the partial file so it is not taken as a cached tile
				// next time.
				file.delete();
				return null;
			}
		}
		// decodeFile gives null when the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(file.toString());
	}
}
