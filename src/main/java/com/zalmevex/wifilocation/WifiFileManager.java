/*
 * Keeps Wi-Fi location data on local storage, as one index file plus one file per group id, with a
 * JSON map from file name to the time of its last download, and moves these files to and from a
 * server over HTTP. Each public transfer or check validates its inputs, runs the request on a new
 * thread and posts an outcome message to a main-looper handler, which forwards it to every
 * registered WifiFileCallback. setContext must run first, since every path comes from the
 * directories it sets. readVersionFromFile should run before checkAllVersion so the posted map
 * holds the stored versions.
 */
package com.zalmevex.wifilocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths are static and shared by every instance, while the version map and listener list belong to
 * each instance; the public API is meant to be used through getInstance.
 */
public class WifiFileManager {
	
	// Message types (msg.what)
	private static final int MSG_NETWORK_SUCCESS = 0;
	/**
	 * Values of msg.what name the outcome category; the numeric error code itself always travels
	 * in msg.arg2, with the file name or id array in msg.obj.
	 */
	private static final int MSG_URL_NULL = -1;
	private static final int MSG_PARMS_NULL = -2;
	private static final int MSG_FILEPATH_NOT_USE = -4;
	private static final int MSG_NETWORK_FAIL = -5;
	
	// Operation types (msg.arg1)
	private static final int MSG_OF_UPLOAD = 1;
	/**
	 * Values of msg.arg1 name the operation. Check results are further split by arg2: codes above
	 * -10 belong to the all-files check, and codes of -10 or lower to the single-file check, which
	 * the handler shifts back up by 10.
	 */
	private static final int MSG_OF_DOWNLOAD = 2;
	private static final int MSG_OF_CHECK = 3;
	
	// Data Path
	private static String mWifiLocationManagerPath = null;
	/**
	 * Stays null until setContext receives a non-null context; holds the group files and the
	 * version file.
	 */
	private static String mWifiFileDir = null;
	
	/**
	 * Maps a file name to the System.currentTimeMillis() value of its last successful download. It
	 * starts empty and is replaced wholesale by readVersionFromFile.
	 */
	private JSONObject mWifiVersionInfo = new JSONObject();
	
	/**
	 * Guarded by synchronizing on the Vector itself, both for registration and while notifying.
	 */
	private Vector<WifiFileCallback> mListeners = new Vector<WifiFileCallback>();
	
	/**
	 * A null context is ignored, leaving any earlier paths in place. mkdirs also creates the base
	 * directory, so the index file can later be written beside the group directory.
	 */
	public static void setContext(Context context) {
		if (context != null) {
			mWifiLocationManagerPath = WifiLocationManager.getWifiLoctionDefaultDataPath(context,
					"boboLocation");
			mWifiFileDir = mWifiLocationManagerPath + "/wifilocationdatas";
			File f = new File(mWifiFileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}
	
	/**
	 * Returns null until setContext has run with a non-null context.
	 */
	public static String getWifiLocationManagerPath() {
		return mWifiLocationManagerPath;
	}
	
	/**
	 * For example, with a base path "/data/x" and groupId "g1" the result is
	 * "/data/x/wifilocationdatas/g1". Null is returned if either part is missing.
	 */
	public static String getWifiGroupFilePath(String groupId) {
		if (mWifiFileDir != null && groupId != null) {
			return mWifiFileDir + "/" + groupId;
		}
		return null;
	}
	
	/**
	 * The index file, named "wifigroupInfo", sits in the base directory rather than in the group
	 * directory.
	 */
	public static String getWifiIndexInfoPath() {
		if (mWifiLocationManagerPath != null) {
			return mWifiLocationManagerPath + "/wifigroupInfo";
		}
		return null;
	}
	
	public static String getWifiVersionPath() {
		return mWifiFileDir + "/version";
	}
	
	// holder class for singleton
	private static class InstanceHolder {
		/**
		 * The holder idiom defers creation to the first getInstance call, and JVM class
		 * initialisation makes that creation happen once.
		 */
		private static WifiFileManager instance = new WifiFileManager();
	}

	public static WifiFileManager getInstance() {
		return InstanceHolder.instance;
	}
	
	
	WifiFileManager() {}
	
	/**
	 * Returns -6 when the directories are unset, -1 when the map is null, the path checker's
	 * nonzero code when the file can't be written, and 0 after the map is written as one JSON
	 * line. FileWriter truncates, so the previous contents are replaced.
	 */
	public int writeVersionToFile() throws IOException {
		if (mWifiFileDir == null) {
			return -6;
		}
		String filePath = getWifiVersionPath();
		if (mWifiVersionInfo == null) {
			return -1;
		}
		int checkFilePathResult = LocationFileHelper.checkFilePathCanWrite(filePath);
		if (checkFilePathResult != 0) {
			return checkFilePathResult;
		}
		final File file = new File(filePath);
		FileWriter filerWriter = new FileWriter(file);
		PrintWriter printWriter = new PrintWriter(filerWriter);
		printWriter.write(mWifiVersionInfo.toString());
		printWriter.println();
		printWriter.flush();
		printWriter.close();
		filerWriter.close();
		return 0;
	}
	
	/**
	 * Same early return codes as writeVersionToFile. Lines are joined without separators, which
	 * suits the single-line JSON the writer produces; content that is not valid JSON throws
	 * JSONException and leaves the map unchanged.
	 */
	public int readVersionFromFile() throws IOException, JSONException {
		if (mWifiFileDir == null) {
			return -6;
		}
		String filePath = getWifiVersionPath();
		if (mWifiVersionInfo == null) {
			return -1;
		}
		int checkFilePathResult = LocationFileHelper.checkFilePathCanRead(filePath);
		if (checkFilePathResult != 0) {
			return checkFilePathResult;
		}
		final File file = new File(filePath);
		FileReader fileReader = new FileReader(file);
		BufferedReader br = new BufferedReader(fileReader); 
		StringBuilder sb = new StringBuilder();
		String lineString = new String();
		while ((lineString = br.readLine()) != null) {
			sb.append(lineString);
		}
		br.close();
		fileReader.close();
		mWifiVersionInfo = new JSONObject(sb.toString());
		return 0;
	}
	
	/**
	 * Overwrites any earlier stamp for the same name, so the map holds one entry per file.
	 */
	public void updateVersion(String fileName) {
		try {
			mWifiVersionInfo.put(fileName, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/******************** WifiFIleCallback start ************************/
	
	public interface WifiFileCallback{
		/**
		 * when upload file get there result call this
		 */
		public void onGetUploadFileResult(final String filePath ,final int errorCode);
		
		/**
		 * when download file get there result call this
		 */
		public void onGetDownloadFileResult(final String filePath ,final int errorCode);
		
		/**
		 * result of checking the version of all files
		 * @param groupFileIds {@code static String[]} file names returned by the server
		 */
		public void onCheckLocalAllVersionResult(final String[] groupFileIds, final int errorCode);
		
		/**
		 * result of checking the version of a single file
		 */
		public void onCheckLocalFileVersionResult(final String groupFileId, final int errorCode);
	}
	
	/**
	 * Returns true only when the listener was newly added; a listener already present by equals is
	 * not added twice.
	 */
	public boolean addListener(WifiFileCallback listener) {
		if (mListeners == null || listener == null) {
			return false;
		}
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Returns true only when the listener was present and has been removed.
	 */
	public boolean removeListener(WifiFileCallback listener) {
		if (mListeners == null || listener == null) {
			return false;
		}
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
				return true;
			}
			return false;
		}
	}
	
	public void removeAllListener() {
		if (mListeners != null) {
			synchronized (mListeners) {
				mListeners.clear();
			}
		}
	}
	
	/******************** WifiFIleCallback end ************************/
	
	
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread. Every branch picks the callback from arg1 and, for checks, from
		// arg2. For example, an all-files reply listing files to update arrives as arg2 -8, above
		// -10, and goes to onCheckLocalAllVersionResult. A single-file "needs update" arrives as
		// -18 and is delivered as -8.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NETWORK_SUCCESS:
				if (msg.arg1 == MSG_OF_UPLOAD) {  // 上传结果
					noticeListenerUploadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) {  // 下载结果
					noticeListenerDownloadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg2 > -10) { // 检测所有文件更新
					noticeListenerCheckLocalAllVersionResult((String[]) msg.obj, msg.arg2);  
				} else { // 检测单个文件更新
					noticeListenerCheckLocalFileVersionResult((String)msg.obj, msg.arg2 + 10);
				}
				break;
			case MSG_URL_NULL: 
				if (msg.arg1 == MSG_OF_UPLOAD) { // 上传错误
					noticeListenerUploadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) { // 下载错误
					noticeListenerDownloadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg2 > -10) { // 检测所有文件更新错误
					noticeListenerCheckLocalAllVersionResult(null, msg.arg2);  
				} else {// 单个文件检测更新错误
					noticeListenerCheckLocalFileVersionResult((String)msg.obj, msg.arg2 + 10);
				}
				break;
			case MSG_PARMS_NULL: 
				if (msg.arg1 == MSG_OF_UPLOAD) { // 上传错误
					noticeListenerUploadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) { // 下载错误
					noticeListenerDownloadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg2 > -10) { // 检测所有文件更新错误
					noticeListenerCheckLocalAllVersionResult(null, msg.arg2);  
				} else {// 单个文件检测更新错误
					noticeListenerCheckLocalFileVersionResult((String)msg.obj, msg.arg2 + 10);
				}
				break;
			case MSG_FILEPATH_NOT_USE: // 文件路径不可用
				if (msg.arg1 == MSG_OF_UPLOAD) { // 上传错误
					noticeListenerUploadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) { // 下载错误
					noticeListenerDownloadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg2 > -10) {
					noticeListenerCheckLocalFileVersionResult((String)msg.obj, msg.arg2 + 10);  
				}
				break;
			case MSG_NETWORK_FAIL: // 网络连接错误
				if (msg.arg1 == MSG_OF_UPLOAD) { 
					noticeListenerUploadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String)msg.obj, msg.arg2); 
				} else if (msg.arg2 > -10) { // 所有文件检测更新服务器异常
					noticeListenerCheckLocalAllVersionResult(null, msg.arg2); 
				} else { // 单个文件检测更新服务器异常
					noticeListenerCheckLocalFileVersionResult((String)msg.obj, msg.arg2 + 10);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The name "index", in any letter case, selects the index file; any other name selects that
	 * group's file. The path, URL and parameters are checked in that order, and only the first
	 * failure is posted, with the caller's name as obj.
	 */
	public void uploadFile(final String urls, final String parms, String fileName) {
		if (fileName == null) {
			return;
		}
		final String filepath;
		if (fileName.equalsIgnoreCase("index")) {
			filepath = getWifiIndexInfoPath();
		} else {
			filepath = getWifiGroupFilePath(fileName);
		}
		// A zero result means the file is readable; any other result is forwarded unchanged as the
		// error code.
		int checkPathResult = LocationFileHelper.checkFilePathCanRead(filepath);
		if (checkPathResult != 0 && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, 
					MSG_OF_UPLOAD, checkPathResult, fileName));
			return;
		}
		if (urls == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, 
					MSG_OF_UPLOAD, -1, fileName));
			return;
		}
		if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, 
					MSG_OF_UPLOAD, -6, fileName));
			return;
		}
		new Thread(new Runnable() {
			// Each call starts its own thread, so concurrent uploads run in parallel with no
			// queueing.
			@Override	
			public void run() {
				try {
					realUploadFile(mMainThreadHandler, urls, parms, filepath);
				} catch (IOException e) {
					e.printStackTrace();
					if (filepath != null) {
						// The last path segment becomes the reported name, e.g.
						// ".../wifilocationdatas/g1" gives "g1", matching the name the success
						// message would carry.
						String[] pathLayersString = filepath.split("/");
						mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
								MSG_OF_UPLOAD, -7, 
								pathLayersString[pathLayersString.length - 1]));
					}
				}
			}
		}).start();
	}
	
	/**
	 * Takes the URL and query parameters from LocationFileHelper's defaults for this group id.
	 */
	public void uploadFile(String fileId) {
		String urls = LocationFileHelper.getDefaultUrl();
		String filegroupName = fileId;
		String parms = LocationFileHelper.getUploadWifiFileParms(filegroupName);
		uploadFile(urls, parms, filegroupName);
	}
	
	/**
	 * Uses the write check because the target file will be created or overwritten. For "index" the
	 * reported name becomes "wifigroupInfo" so that early failures carry the same name as the
	 * download's own result messages.
	 */
	public void downloadFile(final String urls, final String parms, String fileName) {
		if (fileName == null) {
			return;
		}
		final String finalFilePath;
		if (fileName.equalsIgnoreCase("index")) {
			finalFilePath = getWifiIndexInfoPath();
			fileName = "wifigroupInfo";
		} else {
			finalFilePath = getWifiGroupFilePath(fileName);
		}
		int checkPathResult = LocationFileHelper.checkFilePathCanWrite(finalFilePath);
		if (checkPathResult != 0 && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, 
					MSG_OF_DOWNLOAD, checkPathResult, fileName));
			return;
		}
		if (urls == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, 
					MSG_OF_DOWNLOAD, -1, fileName));
			return;
		}
		if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, 
					MSG_OF_DOWNLOAD, -6, fileName));
			return;
		}
		new Thread(new Runnable() {
			@Override	
			public void run() {
				try {
					realDownloadFile(mMainThreadHandler, urls, parms, finalFilePath);
				} catch (IOException e) {
					e.printStackTrace();
					if (finalFilePath != null) {
						String[] pathLayersString = finalFilePath.split("/");
						mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
								MSG_OF_DOWNLOAD, -7, 
								pathLayersString[pathLayersString.length - 1]));
					}
				}
			}
		}).start();
	}
	
	/**
	 * Takes the URL and query parameters from LocationFileHelper's defaults for this group id.
	 */
	public void downloadFile(String fileGroupId) {
		String urls = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getDownloadWifiFileParms(fileGroupId);
		downloadFile(urls, parms, fileGroupId);
	}
	
	/**
	 * Fetches the index file into the base directory as "wifigroupInfo".
	 */
	public void downloadIndex() {
		String urls = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getDownloadWifiFileParms("index");
		downloadFile(urls, parms, "index");
	}
	
	/**
	 * Failure messages here carry no obj. Their codes -1 and -6 are above -10, so listeners
	 * receive them through onCheckLocalAllVersionResult with a null id array.
	 */
	public void checkAllVersion(final String urls, final String parms) {
		if (urls == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_URL_NULL, 
					MSG_OF_CHECK, -1));
			return;
		}
		if (parms == null && mMainThreadHandler != null) {
			mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, 
					MSG_OF_CHECK, -6));
			return;
		}
		new Thread(new Runnable() {
			@Override	
			public void run() {
				try {
					realCheckAllVersion(mMainThreadHandler, urls, parms);
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, such as an unreachable host or the 6000 ms connect timeout,
					// is reported as -7.
					mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
							MSG_OF_CHECK, -7));
				}
			}
		}).start();
	}
	
	public void checkAllVersion() {
		String urls = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getCheckWifiVersionParms();
		checkAllVersion(urls, parms);
	}
	
	private void checkFileVersion(final String urls, final String parms, String fileGroupId) {
		
	}
	
	private void checkFileVersion(String fileGroupId) {
		String urls = LocationFileHelper.getDefaultUrl();
		String parms = LocationFileHelper.getCheckWifiVersionParms();
	}
	
	/**
	 * True exactly when the path checker reports the index file readable.
	 */
	public boolean checkLocalIndexFile() {
		String filePath = getWifiIndexInfoPath();
		int checkresult = LocationFileHelper.checkFilePathCanRead(filePath);
		if (checkresult == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * True exactly when the path checker reports the group's file readable; a null id yields a
	 * null path for the checker.
	 */
	public boolean checkLocalDataFile(String groupFileId) {
		String filePath = getWifiGroupFilePath(groupFileId);
		int checkresult = LocationFileHelper.checkFilePathCanRead(filePath);
		if (checkresult == 0) {
			return true;
		}
		return false;
	}
	
	/********************* notice listener methods start ***********************/
	
	private void noticeListenerUploadResult(String filePath, int errorCode) {
		// Holding the lock while calling back blocks addListener and removeListener on other
		// threads until every listener has been notified.
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					WifiFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetUploadFileResult(filePath, errorCode);
					}
				}
			}
		}
	}
	
	private void noticeListenerDownloadResult(String filePath, int errorCode) {
		// On success filePath holds a bare file name such as "g1", so the split yields that name
		// as the version key. The map is stamped and saved before listeners run, so they already
		// see the new version.
		if (errorCode == 0) {
			String[] keyGroups = filePath.split("/");
			String key = keyGroups[keyGroups.length - 1];
			updateVersion(key);
			try {
				writeVersionToFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					WifiFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetDownloadFileResult(filePath, errorCode);
					}
				}
			}
		}
	}
	
	/**
	 * Passes the server's id array unchanged; it is null for errors and for the up-to-date case.
	 */
	private void noticeListenerCheckLocalAllVersionResult(String[] groupFileIds, int errorCode) {
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					WifiFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onCheckLocalAllVersionResult(groupFileIds, errorCode);
					}
				}
			}
		}
	}
	
	private void noticeListenerCheckLocalFileVersionResult(String fileName, int errorCode) {
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					WifiFileCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onCheckLocalFileVersionResult(fileName, errorCode);
					}
				}
			}
		}
	}
	
	/********************* notice listener methods end ***********************/
	
	/****************** real operation start ***********************/
	
	private static final String BOUNDARY = "com/zalmevex";
	
	/**
	 * Builds a multipart/form-data body by hand: a boundary line and part headers naming the file,
	 * then the raw file bytes, then the closing boundary. The URL is urls followed directly by
	 * parms, so parms must carry any query string.
	 */
	private void realUploadFile(Handler mainHandler, String urls, String parms, 
			String filepath) throws IOException {
		File myfile = new File(filepath);
		String filename = myfile.getName();
		byte[] before = (
				"--" + BOUNDARY + "\r\n" + 
				new StringBuilder()
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(filename)
				.append("\"")
				.append("\r\n").toString()
				+
				"Content-Type: image/pjpeg\r\n\r\n"
				)
				.getBytes("UTF-8");
		// The closing delimiter is the boundary with a trailing "--", preceded by a CRLF that ends
		// the file data.
		byte[] after = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		StringBuilder sb = new StringBuilder();
		sb.append(urls);
		sb.append(parms);
		URL url = new URL(sb.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", 
				"multipart/form-data; boundary=" + BOUNDARY);
		// The declared length must equal the bytes written below: preamble, file size and closing
		// delimiter. A file that changes size in between breaks that match.
		conn.setRequestProperty("Content-Length", String.valueOf(
				before.length + myfile.length() + after.length));
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(6000);
		// The multipart body is written before the response code is read; getOutputStream throws
		// once the response has been read.
		conn.connect();
		OutputStream outs = conn.getOutputStream();
		InputStream ins = new FileInputStream(myfile);
		outs.write(before);
		byte[] buf = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks, e.g. a 2000-byte file goes out as 1024 then 976 bytes.
		while ((len = ins.read(buf)) != -1){
			outs.write(buf, 0, len);
		}
		outs.write(after);
		ins.close();
		outs.close();
		// 检查服务器端接收情况
		int resultCode = conn.getResponseCode();
		 // 如果服务器得到返回的数据
		if (resultCode >= 200 && resultCode < 300) {
			InputStream serins = conn.getInputStream();
			// Only one byte of the reply is read; any 2xx status counts as success, reported with
			// code 0.
			serins.read();
			serins.close();
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
					MSG_OF_UPLOAD, 0, filename));
			return;
		}
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
				MSG_OF_UPLOAD, -7, filename));
	}
	
	
	/**
	 * Sends a plain request to urls plus parms and stores the reply body as the target file. Any
	 * status outside 2xx is reported as -7.
	 */
	private void realDownloadFile(Handler mainHandler, String urls, String parms, 
			String filepath) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(urls);
		sb.append(parms);
		File finalFile = new File(filepath);
		String filename = finalFile.getName();
		// A missing target is created empty before the request, so it exists even when the
		// download later fails.
		if (!finalFile.exists()) {
			finalFile.createNewFile();
		}
		URL url = new URL(sb.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(6000);
		conn.connect();
		// 检查服务器端接收情况
		int resultCode = conn.getResponseCode();
		if (resultCode >= 200 && resultCode < 300) {
			InputStream ins = conn.getInputStream();
			int len = 0;
			int total = 0;
			// Opening the stream truncates the old contents, so a reply with a 2xx status replaces
			// the previous file.
			FileOutputStream outs = new FileOutputStream(finalFile);
			byte[] buff = new byte[1024];
			while ((len = ins.read(buff, 0, 1024)) != -1) {
				total += len;
				outs.write(buff, 0, len);
			}
			ins.close();
			outs.flush();
			outs.close();
			// 下载内容为空
			if(total == 0) {
				// An empty reply body leaves the file empty and is reported as -8. Download codes
				// are not shifted by the handler, so listeners see -8.
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
						MSG_OF_DOWNLOAD, -8, filename));
				return;
			}
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
					MSG_OF_DOWNLOAD, 0, filename));
			return;
		}
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
				MSG_OF_DOWNLOAD, -7, filename));
	}
	
	/**
	 * 向服务器提交单个文件的本地版本号，根据返回内容判断该文件是否需要更新
	 * @param fileName 这里都是该文件的名称 所以没有路径 就是文件名
	 * @throws IOException 
	 */
	private void realCheckFileVersion(Handler mainHandler, String urls, String parms, String fileName) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(urls);
		sb.append(parms);
		URL url = new URL(sb.toString());
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(6000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.connect();
		StringBuilder data = new StringBuilder();
		data.append("VersionInfo=");
		String uploadStr = null;
		try {
			// An empty map leaves uploadStr null, which is reported as -13 below; a name missing
			// from a non-empty map makes getString throw, reported as -14.
			if (mWifiVersionInfo != null && mWifiVersionInfo.length() != 0) {
				uploadStr = mWifiVersionInfo.getString(fileName);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// 版本信息中没有该文件的版本号
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
					MSG_OF_CHECK, -14, fileName));
			return;
		}
		if (uploadStr == null) {  // 没有本地版本号
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
					MSG_OF_CHECK, -13, fileName));
			return;
		}
		JSONObject information = new JSONObject();
		try {
			// Builds a one-entry object, e.g. {"g1":"<stamp>"}, sent as VersionInfo=<that object>.
			information.put(fileName, uploadStr);
		} catch (JSONException e) {
			e.printStackTrace();
			// 本地数据JSON key, value 异常（一般不可能）
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
					MSG_OF_CHECK, -15, fileName));
			return;
		}
		data.append(information.toString());
		// The version data goes out before the response code is read; getOutputStream throws once
		// the response has been read.
		OutputStream outs = conn.getOutputStream();// 建立输出流
		outs.write(data.toString().getBytes("UTF-8"));
		outs.flush();  // 传递数据
		outs.close();
		// 检查服务器端接收情况
		int resultCode = conn.getResponseCode();
		if (resultCode >= 200 && resultCode < 300) {  // 如果服务器得到返回的数据
			// 读取返回的数据
			InputStream ins = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			StringBuilder text = new StringBuilder();
			while ((len = ins.read(buffer, 0, 1024)) != -1) {
				String textPart = new String(buffer, 0, len, "UTF-8");
				text.append(textPart);
			}
			String resultStr = text.toString();
			// The reply is split on ";" and only its first field is compared with the file name,
			// ignoring case.
			String[] resultArray = resultStr.split(";");
			ins.close();
			// A match posts -18, which the handler delivers as -8; a mismatch posts -10, delivered
			// as 0.
			if (fileName.equalsIgnoreCase(resultArray[0])) {
				// 需要更新
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
						MSG_OF_CHECK, -18, fileName));
			} else {
				// 代返回的版本号内容不一致
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
						MSG_OF_CHECK, -10, fileName));
			}
		} else { // 连接服务器失败
			// All codes in this method are -10 or lower, so the handler routes them to the
			// single-file callback after adding 10, e.g. -17 becomes -7.
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
					MSG_OF_CHECK, -17, fileName));
		}
	}
	
	
	/**
	 * Posts the stored version map and reads back a ";"-separated list of file ids that need
	 * updating.
	 */
	private void realCheckAllVersion(Handler mainHandler, String urls, String parms) throws IOException {
		
		URL url = new URL(urls + parms);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(6000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.connect();
		// The whole in-memory version map is posted as "VersionInfo=<json>", before the response
		// code is read. If readVersionFromFile was not called first, this is the empty object.
		String versionInfo = mWifiVersionInfo.toString();
		OutputStream outs = conn.getOutputStream();// 建立输出流
		// The JSON is appended as-is, without form encoding.
		String pravateInfo = "VersionInfo=" + versionInfo;
		outs.write(pravateInfo.getBytes("UTF-8"));
		outs.flush();  // 传递数据
		outs.close();
		// 检查服务器端接收情况
		int resultCode = conn.getResponseCode();
		if (resultCode >= 200 && resultCode < 300) {  // 如果服务器得到返回的数据
			// 读取返回的数据
			InputStream ins = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			StringBuilder text = new StringBuilder();
			while ((len = ins.read(buffer, 0, 1024)) != -1) {
				String textPart = new String(buffer, 0, len, "UTF-8");
				text.append(textPart);
			}
			String str = text.toString();
			// For example, a reply "g1;g3" becomes ["g1", "g3"], posted with code -8, which stays
			// above -10 and reaches onCheckLocalAllVersionResult unchanged.
			String[] result = str.split(";");
			ins.close();
			// An empty reply means every version matches. String.split would still give [""], so
			// the reply itself is tested.
			if (str.length() != 0) {
				// 需要更新 
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
						MSG_OF_CHECK, -8, result));
			} else {
				// 版本一致 
				mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, 
						MSG_OF_CHECK, 0, null));
			}
			return;
		}
		// 连接服务器失败
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, 
				MSG_OF_CHECK, -7, null));
	}
	
	/****************** real operation end ***********************/
	
}
