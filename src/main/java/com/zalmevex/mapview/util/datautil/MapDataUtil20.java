/*
 * The async* callbacks run on one new thread per request, while onRecvList, onRecvData and
 * onRecvEnd are posted to the main looper. asyncGetMapData copies the keys and starts that thread,
 * which runs load. load first builds a list for every key and posts those lists. It then waits
 * until onRecvList has run before it reads the data files, parses each into a MapData and hands
 * all of them to asyncRecvData. The object asyncRecvData returns travels to onRecvData on the main
 * thread, and onRecvEnd is posted last with every error bit gathered along the way.
 */
package com.zalmevex.mapview.util.datautil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.zutils.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads map data from the map server: for each requested dataKeys first its list (a JSON array: the
 * entry itself, then for a group the entries of its subKeys), then the data files of the list's data
 * entries. Lists and files are cached under the given directory; a file is fetched again only when
 * the list names a newer version than the cached list. Without the network the cached list and files
 * are used.
 */
public class MapDataUtil20 {

	/** onRecvEnd flags: no list could be had, a data file could not be had, no data was read. */
	public static final int ERROR_NO_LIST = 0x08;
	/**
	 * The flags are separate bits and are OR-ed together. A key with no list plus a data file that
	 * failed gives 0x08 | 0x10 = 0x18.
	 */
	public static final int ERROR_DATA_FILE = 0x10;
	public static final int ERROR_NO_DATA = 0x20;

	/**
	 * Filled from the list JSON by VersionUtil. type is compared without case against "group" and
	 * "data", and version against the cached list's entry for the same dataKeys.
	 */
	public static class DataInfo {
		public String type;
		public String name;
		public String dataKeys;
		public int length;
		public long version;
		public String subKeys;
	}

	/**
	 * The async* calls run on the loader's thread, the others on the main thread, in the order
	 * onRecvList, asyncRecvData, onRecvData, onRecvEnd.
	 */
	public interface OnRecvDataLitener {
		void onRecvList(ArrayList<DataInfo> rootInfo, ArrayList<ArrayList<DataInfo>> infos);

		void onRecvData(ArrayList<DataInfo> infos, Object data);

		void onRecvEnd(ArrayList<String> dataKeys, int error);

		void asyncStringMessage(String msg);

		void asyncProgress(float progress);

		Object asyncRecvData(ArrayList<DataInfo> infos, ArrayList<MapData> data);
	}

	/**
	 * Bound to the main looper when the class loads. Runnables run in the order they were posted,
	 * so onRecvData always comes before onRecvEnd.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The directory for the cache named name, made when missing. */
	public static String getFilePath(Context context, String name) {
		// getExternalFilesDir returns null when external storage is unavailable, so the directory
		// then falls back to internal storage.
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void asyncGetMapData(OnRecvDataLitener listener, String path, String url, String name,
			ArrayList<String> dataKeys) {
		asyncGetMapData(listener, path, url, name, dataKeys, "");
	}

	public static void asyncGetMapData(final OnRecvDataLitener listener, final String path, final String url,
			final String name, final ArrayList<String> dataKeys, final String extra) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy keeps a caller's later edits to its list from reaching the loader
				// thread. A null extra becomes "" so that "null" is not appended to every URL.
				load(listener, path, url, name, new ArrayList<String>(dataKeys), extra == null ? "" : extra);
			}
		}, "MapDataUtil20").start();
	}

	private static void load(final OnRecvDataLitener listener, String path, String url, String name,
			final ArrayList<String> dataKeys, String extra) {
		int error = 0;
		final ArrayList<DataInfo> roots = new ArrayList<DataInfo>();
		final ArrayList<ArrayList<DataInfo>> lists = new ArrayList<ArrayList<DataInfo>>();
		ArrayList<DataInfo> dataInfos = new ArrayList<DataInfo>();
		new File(path).mkdirs();
		listener.asyncStringMessage("正在读取列表...");
		for (String keys : dataKeys) {
			// The key is made safe for a file name, so "B1.F2" gives "B1_F2.list".
			File listFile = new File(path, fileName(keys) + ".list");
			// The cached list is read before the fetch overwrites it, so the version comparison
			// below sees the previous versions.
			ArrayList<DataInfo> cached = listFile.exists() ? VersionUtil.getFileInfos(listFile.toString()) : null;
			// The query is appended straight onto url, so url must already end in a separator such
			// as "?". extra is appended as it is.
			String json = get(url + "type=list&name=" + encode(name) + "&dataKeys=" + encode(keys) + extra);
			ArrayList<DataInfo> list = json == null ? null : VersionUtil.getInfoFromJSONString(json);
			// A failed fetch, unparsable JSON or an empty array falls back to the cached list,
			// which may itself be null.
			if (list == null || list.isEmpty()) {
				list = cached;
			} else {
				for (DataInfo info : list) {
					DataInfo old = find(cached, info.dataKeys);
					// a newer version drops the cached file
					if ("data".equalsIgnoreCase(info.type) && (old == null || old.version < info.version)) {
						// Deleting the file makes the data loop below download it again, because
						// file.exists() then fails. A cached version of 3 against a listed 4 ends
						// here.
						new File(path, fileName(info.dataKeys)).delete();
					}
				}
				// The list is saved only after the stale files are gone. The result of write is
				// not checked.
				write(listFile, json.getBytes());
			}
			if (list == null || list.isEmpty()) {
				error |= ERROR_NO_LIST;
				continue;
			}
			// The first entry is the root. A group's children are the remaining entries, and any
			// other type stands as its own single child.
			DataInfo root = list.get(0);
			ArrayList<DataInfo> children = new ArrayList<DataInfo>();
			if ("group".equalsIgnoreCase(root.type)) {
				children.addAll(list.subList(1, list.size()));
			} else {
				children.add(root);
			}
			roots.add(root);
			lists.add(children);
			// Only "data" children get a file. Children of other types reach onRecvList but are
			// never loaded.
			for (DataInfo info : children) {
				if ("data".equalsIgnoreCase(info.type)) {
					dataInfos.add(info);
				}
			}
		}
		if (!roots.isEmpty()) {
			// The latch blocks the loader until onRecvList has run on the main thread. After 10 s
			// the wait ends and loading goes on anyway. An interrupt ends the load with no further
			// callback.
			final CountDownLatch listed = new CountDownLatch(1);
			post(new Runnable() {
				@Override
				public void run() {
					listener.onRecvList(roots, lists);
					listed.countDown();
				}
			});
			// the data callbacks follow the list's
			try {
				listed.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
		}
		final ArrayList<DataInfo> infos = new ArrayList<DataInfo>();
		ArrayList<MapData> datas = new ArrayList<MapData>();
		for (int i = 0; i < dataInfos.size(); i++) {
			DataInfo info = dataInfos.get(i);
			listener.asyncStringMessage("正在读取" + info.name + "...");
			listener.asyncProgress((float) i / dataInfos.size());
			File file = new File(path, fileName(info.dataKeys));
			// An existing file is reused without any network call. A missing file is downloaded
			// and saved first.
			if (!file.exists()) {
				byte[] b = getBytes(url + "type=data&name=" + encode(name) + "&dataKeys=" + encode(info.dataKeys) + extra);
				if (b == null || !write(file, b)) {
					error |= ERROR_DATA_FILE;
					continue;
				}
			}
			MapData data = new MapData();
			// A file that fails to parse is deleted, so the next load downloads it again.
			if (data.formatData(file.toString())) {
				infos.add(info);
				datas.add(data);
			} else {
				file.delete();
				error |= ERROR_DATA_FILE;
			}
		}
		listener.asyncProgress(1);
		// With nothing parsed, neither asyncRecvData nor onRecvData is called, and only onRecvEnd
		// follows.
		if (infos.isEmpty()) {
			error |= ERROR_NO_DATA;
		} else {
			// infos and datas are parallel, so index i of one belongs to index i of the other. The
			// conversion runs on the loader thread.
			final Object obj = listener.asyncRecvData(infos, datas);
			post(new Runnable() {
				@Override
				public void run() {
					listener.onRecvData(infos, obj);
				}
			});
		}
		final int err = error;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRecvEnd(dataKeys, err);
			}
		});
	}

	private static void post(Runnable r) {
		mainHandler.post(r);
	}

	private static DataInfo find(ArrayList<DataInfo> list, String keys) {
		if (list != null) {
			for (DataInfo info : list) {
				// This match is case-sensitive, unlike the type checks.
				if (info.dataKeys.equals(keys)) {
					return info;
				}
			}
		}
		return null;
	}

	private static String fileName(String keys) {
		return keys.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	private static String encode(String s) {
		try {
			// Form encoding turns a space into "+". If encoding throws, the raw string is used
			// instead.
			return URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String get(String url) {
		byte[] b = getBytes(url);
		// Decoded with the platform default charset. Surrounding whitespace is trimmed before the
		// JSON is parsed.
		return b == null ? null : new String(b).trim();
	}

	private static byte[] getBytes(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect timeout is 6 s and the read timeout 8 s. Any status other than 200, or
			// any exception, yields null, which callers treat the same as being offline.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Any exception gives false, and the callers then set ERROR_DATA_FILE.
	 */
	private static boolean write(File file, byte[] b) {
		try {
			OutputStream os = new FileOutputStream(file);
			os.write(b);
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
