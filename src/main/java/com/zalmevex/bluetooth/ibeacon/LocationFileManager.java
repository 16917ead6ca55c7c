/*
 * Keeps beacon location data on local storage and syncs it with a server. A lazily created
 * singleton holds two in-memory tables: a JSON map of file name to last-update time, and a
 * serialized map of key to int array. It loads both from default paths when first built and offers
 * blocking read, write and delete calls for them and for per-group data files. The async methods
 * check their inputs, run an HTTP upload, download or version check on a new thread, and post each
 * outcome as a Message to a main-looper Handler. That Handler routes the message by what, arg1 and
 * arg2 to the registered BeaconFileCallback listeners, and a successful download also stamps its
 * file name in the version table and rewrites the version file.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFileManager {
	/**
	 * Multipart boundary used both in the Content-Type header and around the file part in
	 * uploadFile; with it the closing delimiter is 20 bytes long.
	 */
	private static final String BOUNDARY = "com/zalmevex";
	private static final int MSG_ADD_LISTENER = 100;
	private static final int MSG_REMOVE_LISTENER = 200;
	private static final int MSG_CLEAR_LISTENER = 300;
	
	/**
	 * Message.what codes for outcomes, with MSG_NETWORK_SUCCESS as 0. The handler switches on
	 * them, and MSG_URL_NULL is also reused as an arg2 result code.
	 */
	private static final int MSG_URL_NULL = -1;
	private static final int MSG_PARMS_NULL = -2;
	private static final int MSG_FILEPATH_NOT_USE = -4;
	private static final int MSG_NETWORK_FAIL = -5;
	private static final int MSG_NETWORK_SUCCESS = 0;
	
	/**
	 * Operation tags carried in Message.arg1. The handler tests arg1 against MSG_OF_UPLOAD and
	 * MSG_OF_DOWNLOAD and treats any other value as a version check.
	 */
	private static final int MSG_OF_UPLOAD = 1;
	private static final int MSG_OF_DOWNLOAD = 2;
	private static final int MSG_OF_CHECK = 3;
	private static final int MSG_OF_WIFI_UPLOAD = 4;
	private static final int MSG_OF_WIFI_DOWNLOAD = 5;
	private static final int MSG_OF_WIFI_CHECK = 6;
	
	private static final int MSG_UPLOAD = 1;
	private static final int MSG_DOWNLOAD = 2;
	private static final int MSG_CHECK = 3;
	
	/**
	 * volatile so that the double-checked locking in getIntance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile LocationFileManager instance = null;
	 /**
	  * File name or group key mapped to the time in milliseconds it was last stamped; written as
	  * JSON to the version file and posted to the server by the version checks.
	  */
	 public  JSONObject mVersionInfo = new JSONObject();
	/**
	 * Group key mapped to the group's label array; persisted with Java serialization to the index
	 * file.
	 */
	public HashMap<String, int[]> mIndexInfo = new HashMap<String, int[]>();

	/**
	 * Registered callbacks; added, removed and iterated inside blocks synchronized on the vector
	 * itself.
	 */
	private Vector<BeaconFileCallback> mListeners = new Vector<BeaconFileCallback>();
	
   /**
    * Loads the index before the version table from their default paths; errors only show up in the
    * init methods' return codes, which the constructor ignores.
    */
   private LocationFileManager() {
	 //同步  读取默认路径下，本地文件定位版本信息
	initIndexWithDefaultPath();
	initVersionWithDefaultPath();
   }
   //同步  读取默认路径下，本地文件定位版本信息
   public int initVersionWithDefaultPath() {
		// Reads only while the table is empty, so a table already loaded or filled in memory is
		// not overwritten. Returns 0 on success or when skipped, -1 on an I/O error and -2 when
		// the file is not valid JSON; a non-zero code from the helper's read check is dropped and
		// also yields 0.
		if (mVersionInfo.length() == 0) {
			try {
				syncReadBeaconVersionFromFile(LocationFileHelper
						.getBeaconVersionFileDefaultPath());
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (JSONException e) {
				e.printStackTrace();
				return -2;
			}
		}
		return 0;
	}

	public int initIndexWithDefaultPath() {
		// Skipped when the map already has entries. Returns -1 for a corrupt stream, -2 for an
		// unresolvable class and -3 for other I/O errors, which include a class rejected by the
		// index reader's filter; the helper's read-check code is dropped.
		if (mIndexInfo.size() == 0) {
			try {
				syncReadBeaconIndexFromFile(LocationFileHelper
						.getBeaconIndexFileDefaultPath());
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				return -1;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return -2;
			} catch (IOException e) {
				e.printStackTrace();
				return -3;
			}
		}
		return 0;
	}
   //-公共服务------------------------------------------------------------------
    /**
     * @return 获取实例化对象
     */
	public static LocationFileManager getIntance() {
		// The unsynchronized test keeps later calls lock-free, and the second test inside the lock
		// stops two threads that both saw null from building two instances.
		if (instance == null) {
			synchronized (LocationFileManager.class) {
				if (instance == null)
					instance = new LocationFileManager();
			}
		}
		return instance;
	}

	public static void setContext(Context context) {
		// Static, so it can be set before the first getIntance call, whose constructor already
		// asks the helper for default paths.
		LocationFileHelper.setContext(context);
	}

      //-同步读取----------------------------------------------------------------
	 public int syncReadBeaconData(BluetoothPointManagerGroup group)
			throws IOException {
		// Returns -1 for a null group and -2 for a group without a key; otherwise the key names
		// the default data file and the result is the file reader's code.
		if (group == null) {
			return -1;
		}
		String key = group.getKey();
		if (key == null) {
			return -2;
		}
		String path = LocationFileHelper.getBeaconFileDefaultPath(key);
		return syncReadBeaconDataFromFile(group, path);
      }
	 
		public int syncWriteBeacon(BluetoothPointManagerGroup group)
				throws IOException {
			// Mirrors syncReadBeaconData: -1 for a null group, -2 for a null key, else the key
			// picks the default data file to write.
			if (group == null) {
				return -1;
			}
			String key = group.getKey();
			if (key == null) {
				return -2;
			}
			String path = LocationFileHelper.getBeaconFileDefaultPath(key);

			return syncWriteBeaconDataToFile(group, path);
		}
	 
	public int syncReadBeaconDataFromFile(BluetoothPointManagerGroup group,
			String path) throws IOException {
		int flag;
		if (group == null) {
			return -1;
		}
		// 0 from the helper means the path is readable; any other code is returned unchanged and
		// the group is left untouched.
		flag = LocationFileHelper.checkFilePathCanRead(path);
		if (flag == 0) {
			File file = new File(path);
			FileInputStream ins = new FileInputStream(file);
			group.readFromStream(ins);
			ins.close();
		}
		return flag;
	}
	   
	public int syncWriteBeaconDataToFile(BluetoothPointManagerGroup group,
			String path) throws IOException {
		int flag;
		if (group == null) {
			return -1;
		}
		// The file is created or truncated by FileOutputStream only after the helper accepts the
		// path; the group then serializes itself into the stream.
		flag = LocationFileHelper.checkFilePathCanWrite(path);
		if (flag == 0) {
			File file = new File(path);
			FileOutputStream outs = new FileOutputStream(file);
			group.writeToStream(outs);
			outs.flush();
			outs.close();
		}
		return flag;
	}
	
	public int syncReadBeaconVersion() throws IOException, JSONException {
		String path = LocationFileHelper.getBeaconVersionFileDefaultPath();
		return syncReadBeaconVersionFromFile(path);
	}
	
	public int syncWriteBeaconVersion() throws IOException {
		String path = LocationFileHelper.getBeaconVersionFileDefaultPath();
		return syncWriteBeaconVersionToFile(path);
	}
	
	public int syncReadBeaconVersionFromFile(String path) throws IOException,
			JSONException {
		int flag;
		if (mVersionInfo == null) {
			return -1;
		}
		// Lines are joined without separators. The new object replaces the whole table only after
		// parsing succeeds, so a JSONException leaves the old table in place.
		flag = LocationFileHelper.checkFilePathCanRead(path);
		if (flag == 0) {
			File file = new File(path);
			FileReader rw = new FileReader(file);
			BufferedReader br = new BufferedReader(rw);
			StringBuilder sb = new StringBuilder();
			String line = new String();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			rw.close();
			mVersionInfo = new JSONObject(sb.toString());
		}
		return flag;
	}

	public int syncWriteBeaconVersionToFile(String path) throws IOException {
		int flag;
		if (mVersionInfo == null) {
			return -1;
		}
		// Writes the whole table as one JSON line plus a newline, which the reader drops again.
		flag = LocationFileHelper.checkFilePathCanWrite(path);
		if (flag == 0) {
			File file = new File(path);
			FileWriter fw = new FileWriter(file);
			PrintWriter pw = new PrintWriter(fw);
			pw.write(mVersionInfo.toString());
			pw.println();
			pw.flush();
			pw.close();
			fw.close();
		}
		return flag;
	}
	
	public int syncReadBeaconIndex() throws StreamCorruptedException,
			ClassNotFoundException, IOException {
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		return syncReadBeaconIndexFromFile(path);
	}
	
	public int syncWriteBeaconIndex() throws IOException {
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		return syncWriteBeaconIndexToFile(path);
	}
	
	@SuppressWarnings("unchecked")
	public int syncReadBeaconIndexFromFile(String path)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		int flag;
		if (mIndexInfo == null) {
			return -1;
		}
		flag = LocationFileHelper.checkFilePathCanRead(path);
		if (flag == 0) {
			File file = new File(path);
			FileInputStream fin = new FileInputStream(file);
			// resolveClass is asked for each class description in the stream before any object of
			// it is created. Only the HashMap, int[] and String names pass, so any other class
			// aborts the read with InvalidClassException.
			ObjectInputStream oin = new ObjectInputStream(fin) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name)
							&& !int[].class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name,
								"unexpected class in index file");
					}
					return super.resolveClass(desc);
				}
			};
			Object obj;
			// The streams are closed in finally, so a failed readObject does not leave the file
			// open.
			try {
				obj = oin.readObject();
			} finally {
				oin.close();
				fin.close();
			}
			// The filter also accepts String and int[], so a stream whose top object is one of
			// those still fails here before the cast; entries are checked only by the class
			// filter.
			if (!(obj instanceof HashMap)) {
				throw new InvalidClassException(
						obj == null ? "null" : obj.getClass().getName(),
						"unexpected index file content");
			}
			// Replaces the whole table, dropping keys added in memory since the last write.
			mIndexInfo = (HashMap<String, int[]>) obj;
		}
		return flag;
	}
	
	public int syncWriteBeaconIndexToFile(String path) throws IOException {
		int flag;
		if (mIndexInfo == null) {
			return -1;
		}
		flag = LocationFileHelper.checkFilePathCanWrite(path);
		if (flag == 0) {

			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			// Serializes the map with its entries, in the format syncReadBeaconIndexFromFile reads
			// back.
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mIndexInfo);
			oos.flush();
			oos.close();
			fos.close();
		}
		return flag;
	}
	
	
	public boolean syncDeleteIndexFile() {
		boolean flag = false;
		// Returns true only when the default index file existed as a regular file and was deleted;
		// the in-memory map is kept.
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		if (path != null) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				flag = file.delete();
			}
		}
		return flag;
	}
	
	public boolean syncDeleteDataFile(String fileName) {
		boolean flag = false;
		// fileName is used as the key for the data-file path, the same key syncWriteBeacon takes
		// from a group.
		String path = LocationFileHelper.getBeaconFileDefaultPath(fileName);
		if (path != null) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				flag = file.delete();
			}
		}
		return flag;
	}
	
	//文件是否可读
	public boolean checkLocalIndexFile() {
		String path = LocationFileHelper.getBeaconIndexFileDefaultPath();
		// True exactly when the helper's read check returns 0.
		return LocationFileHelper.checkFilePathCanRead(path) == 0 ? true
				: false;
	}

	//文件是否可读
	public boolean checkLocalDataFile(String key) {
		String path = LocationFileHelper.getBeaconFileDefaultPath(key);
		return LocationFileHelper.checkFilePathCanRead(path) == 0 ? true
				: false;
	}
	//更新版本
	public void updateVersionInfo(String fileName) {
		try {
			// Stamps the current time in milliseconds in memory only; syncWriteBeaconVersion must
			// follow for the stamp to reach the file.
			mVersionInfo.put(fileName, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean syncUpdateVersionOfGroup(String key) {
		boolean flag = false;
		// A null key returns false without touching the table; otherwise the stamp is held in
		// memory only, as in updateVersionInfo.
		if (key != null) {
			try {
				mVersionInfo.put(key, System.currentTimeMillis());
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public boolean syncUpdateVersionOfGroup(BluetoothPointManagerGroup group) {
		boolean flag = false;

		if (group != null && group.getKey() != null) {
			try {
				mVersionInfo.put(group.getKey(), System.currentTimeMillis());
				flag = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	public boolean syncUpdateIndexOfGroup(BluetoothPointManagerGroup group) {
		boolean flag = false;
		if (mIndexInfo != null) {
			if (group != null && group.getKey() != null) {
				// Overwrites any label already stored under the same key; nothing reaches disk
				// until syncWriteBeaconIndex.
				mIndexInfo.put(group.getKey(), group.getLabel());
				flag = true;
			}
		}
		return flag;
	}

       //-异步读取----------------------------------------------------------------
	    
	    public void asyncUploadFile(final String url, final String parms,
	    		final String filepath) {
	    	//最主要检查 URL PARMS FILEPATH是否存在
	    	int flag = LocationFileHelper.checkFilePathCanRead(filepath);
	    	// Checks run in order file path, URL, parameters, and the first failure posts one
	    	// message and returns. The helper's readability code travels in arg2 and the path in
	    	// obj.
	    	if(flag!=0&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, 
	    						MSG_OF_UPLOAD, flag, filepath));
	    		return;
	    	}
	    	if(url==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_UPLOAD,
	    						MSG_URL_NULL, filepath));
	    		return;
	    	}
	    	// arg2 carries -6 while what is MSG_PARMS_NULL; the handler passes arg2 to upload
	    	// listeners.
	    	if(parms==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_UPLOAD,
	    						-6/*UPLOAD_ERROR_NULL*/, filepath));
	    		return;
	    	}
	    	// Network I/O runs on a new thread. uploadFile posts its own success or failure, and
	    	// this catch turns a thrown IOException into a -7 upload failure.
	    	new Thread (new Runnable() {
				
				@Override
				public void run() {
					try {
						uploadFile(mMainThreadHandler, url, parms,
	    						filepath);
					} catch (IOException e) {
						e.printStackTrace();
						mMainThreadHandler.sendMessage(
		    					mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
		    							MSG_OF_UPLOAD, -7/*UPLOAD_ERROR*/, 
		    							filepath));
					}
				}
			}).start();
	    }
	    
	    public void asyncDownloadFile(final String url, final String parms,
	    		final String filepath) {
	    	//最主要检查 URL PARMS FILEPATH是否存在
	    	int flag = LocationFileHelper.checkFilePathCanWrite(filepath);
	    	// A download needs a writable target path; otherwise the validation order and codes
	    	// match asyncUploadFile, tagged MSG_OF_DOWNLOAD.
	    	if(flag!=0&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_FILEPATH_NOT_USE, 
	    						MSG_OF_DOWNLOAD, flag, filepath));
	    		return;
	    	}
	    	if(url==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_DOWNLOAD,
	    						MSG_URL_NULL, filepath));
	    		return;
	    	}
	    	if(parms==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_DOWNLOAD,
	    						-6/*DOWNLOAD_ERROR_NULL*/, filepath));
	    		return;
	    	}
	    	
	    	//另启线程执行下载
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						downloadFile(mMainThreadHandler, url, parms, 
								filepath);
					} catch (IOException e) {
						e.printStackTrace();
						// A thrown IOException becomes a -7 download failure, so listeners hear of
						// it without any version stamp.
						mMainThreadHandler.sendMessage(
		    					mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
		    							MSG_OF_DOWNLOAD, -7/*DOWNLOAD_ERROR*/, filepath));
					}
				}
			}).start();
	    }
	    
	    public void asyncCheckLocalAllVersion(String url, String parms) {
	    	// No file name is involved, so these messages carry no obj. Their arg2 codes -1 and -6
	    	// are above -10, so the handler reports them as all-version results with a null array.
	    	if(url==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_URL_NULL, MSG_OF_CHECK,
	    						MSG_URL_NULL));
	    		return;
	    	}
	    	if(parms==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, MSG_OF_CHECK,
	    						-6/*DOWNLOAD_ERROR_NULL*/));
	    		return;
	    	}
	    	
	    	//另启线程执行检查
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						checkAllVersion(mMainThreadHandler, url, parms);
					} catch (IOException e) {
						e.printStackTrace();
						mMainThreadHandler.sendMessage(
		    					mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
		    							MSG_OF_CHECK, -7/*DOWNLOAD_ERROR*/));
					}
				}
			}).start();
	    }
	    
	    public void asyncCheckLocalFileVersion(String url, String parms, String fileName) {
	    	// Single-file checks use codes from -10 down to -18 so that the handler, seeing arg2
	    	// at or below -10, routes them to the single-file callback after adding 10. For
	    	// example, -11 for a null URL reaches listeners as -1, -16 as -6 and -12 as -2.
	    	if(url==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_URL_NULL, 
	    						MSG_OF_CHECK,
	    						-11 /*Get_Check_Version_Result_URL_NULL*/, 
	    						fileName));
	    		return;
	    	}
	    	if(parms==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(MSG_PARMS_NULL, 
	    						MSG_OF_CHECK,
	    						-16 /*Get_Check_Version_Result_UPARMS_NULL*/, 
	    						fileName));
	    		return;
	    	}
	    	if(fileName==null&&mMainThreadHandler != null) {
	    		mMainThreadHandler.sendMessage(
	    				mMainThreadHandler.obtainMessage(
	    						MSG_FILEPATH_NOT_USE,
	    						MSG_OF_CHECK,
	    						-12 /*Get_Check_Version_Result_UFILENAME_NULL*/, 
	    						fileName));
	    		return;
	    	}
	    	
	    	//另启线程执行检查
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						checkFileVersion(mMainThreadHandler, url, parms, fileName);
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException from the worker is reported as -17, which listeners
						// receive as -7.
						mMainThreadHandler.sendMessage(
		    					mMainThreadHandler.obtainMessage(MSG_NETWORK_FAIL, 
		    							MSG_OF_CHECK,
		    							-17 /*Get_Check_Version_Result_U_FAIL*/, 
		    							fileName));
					}
				}
			}).start();
	    }
	    
	    
	    public void asyncUploadBeaconData(String filename) {
	    	// Builds the URL, parameters and path for the named data file from helper defaults,
	    	// then follows asyncUploadFile.
	    	String url = LocationFileHelper.getDefaultUrl();
	    	String parms = LocationFileHelper.getUploadBeaconFileParms(filename);
	    	String filepath = LocationFileHelper.getBeaconFileDefaultPath(filename);
	    	asyncUploadFile(url, parms, filepath);
	    }
	    
	    public void asyncDownloadBeaconData(String filename) {
	    	String url = LocationFileHelper.getDefaultUrl();
	    	String parms = LocationFileHelper.getDownloadBeaconFileParms(filename);
	    	String filepath = LocationFileHelper.getBeaconFileDefaultPath(filename);
	    	asyncDownloadFile(url, parms, filepath);
	    }
	    
	    public void asyncDownloadBeaconIndex() {
	    	// Downloads into the default index path. Success stamps the path's last segment in the
	    	// version table, but this method does not reload the in-memory index map.
	    	String url = LocationFileHelper.getDefaultUrl();
	    	String parms = LocationFileHelper.getDownloadBeaconIndexParms();
	    	String filepath = LocationFileHelper.getBeaconIndexFileDefaultPath();
	    	asyncDownloadFile(url, parms, filepath);
	    }
	    
	    public void asyncCheckLocalAllVersion() {
	    	String url = LocationFileHelper.getDefaultUrl();
	    	String parms = LocationFileHelper.getCheckVersionParms();
	    	asyncCheckLocalAllVersion(url, parms);
	    }
	    
	    public void asyncCheckLocalFileVersion(String fileName) {
	    	// Uses the same parameters as the all-version check; the file name only selects which
	    	// version entry is posted.
	    	String url = LocationFileHelper.getDefaultUrl();
	    	String parms = LocationFileHelper.getCheckVersionParms();
	    	asyncCheckLocalFileVersion(url, parms, fileName);
	    }

	    //--回调结果处理----------------------------------------------------
	    public boolean addListener(BeaconFileCallback listener) {
	    	// Returns false for null or for a listener already registered, so each listener is
	    	// called at most once per event.
	    	boolean flag = false;
	    	if (mListeners != null && listener != null) {
				synchronized (mListeners) {
					if (!mListeners.contains(listener)) {
						flag = mListeners.add(listener);
					}
				}
			}
	    	return flag;
	    }
	    
	    public boolean removeListener(BeaconFileCallback listener) {
	    	// True only when the listener was registered and has now been removed.
	    	boolean flag = false;
	    	if (mListeners != null && listener != null) {
	    		synchronized (mListeners) {
	    			if(mListeners.contains(listener)) {
	    				mListeners.remove(listener);
	    				flag = true;
	    			}
				}
	    	}
	    	return flag;
	    }
	    
	    public void removeAllListener() {
	    	if (mListeners != null) {
	    		synchronized (mListeners) {
	    			mListeners.clear();
	    		}
	    	}
	    }
	    
	    private void noticeListenerUploadResult(String filePath, int errorCode) {
			if (mListeners != null) {
				// Only called from mMainThreadHandler, so it runs on the main thread; the size is
				// tested outside the lock and the loop runs inside it.
				if (mListeners.size() > 0) {
					synchronized (mListeners) {
						for (int i = 0; i < mListeners.size(); i++) {
							BeaconFileCallback lis = mListeners.get(i);
							if (lis != null) {
								lis.onGetUploadFileResult(filePath, errorCode);
							}
						}
					}
				}
			}
		}
	    //更新版本
	    private void noticeListenerDownloadResult(String filePath,
				int errorCode) {
	    	// On success only, the last '/'-separated segment of the path becomes the version key:
	    	// a path ending in /maps/floor1 stamps floor1 with the current time. The whole version
	    	// table is then written to its default file before listeners hear of the download.
	    	if(errorCode==0) {
	    		String[] keys = filePath.split("/");
	    		String key = keys[keys.length-1];
	    		updateVersionInfo(key);
		    	try {
					syncWriteBeaconVersion();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
			if (mListeners != null) {
				if (mListeners.size() > 0) {
					synchronized (mListeners) {
						for (int i = 0; i < mListeners.size(); i++) {
							BeaconFileCallback lis = mListeners.get(i);
							if (lis != null) {
								lis.onGetDownloadFileResult(filePath, errorCode);
							}
						}
					}
				}
			}
		}
	    
	    private void noticeListenerCheckLocalAllVersionResult(String[] fileNames, 
	    		int errorCode) {
			if (mListeners != null) {
				if (mListeners.size() > 0) {
					synchronized (mListeners) {
						for (int i = 0; i < mListeners.size(); i++) {
							BeaconFileCallback lis = mListeners.get(i);
							if (lis != null) {
								lis.onCheckLocalAllVersionResult(fileNames, errorCode);
							}
						}
					}
				}
			}
		}
	    
	    private void noticeListenerCheckLocalFileVersionResult(String fileName, 
	    		int errorCode) {
			if (mListeners != null) {
				if (mListeners.size() > 0) {
					synchronized (mListeners) {
						for (int i = 0; i < mListeners.size(); i++) {
							BeaconFileCallback lis = mListeners.get(i);
							if (lis != null) {
								lis.onCheckLocalFileVersionResult(fileName, errorCode);
							}
						}
					}
				}
			}
		}
	    
	    //-异步上传或下载读取实现----------------------------------------------
	    private void uploadFile(Handler mainHandler, String urls, 
	    		String parms, String filepath) throws IOException {
	    	File file = new File(filepath);
	    	String filename = file.getName();
	    	// Multipart prologue naming the form field file and the local file name. The file
	    	// bytes follow it directly, and the 20-byte closing delimiter ends the body.
	    	byte[] before = (("--" + BOUNDARY + "\r\n") +
			    			"Content-Disposition: form-data; name=\"file\"; filename=\""+filename+"\"" + "\r\n"+ 
			    			"Content-Type: image/pjpeg\r\n\r\n" ).getBytes("UTF-8");
	    	byte[] after = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
	    	// The parameters are appended to the URL as given, with no separator added.
	    	URL url = new URL(urls+parms);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// The declared length is prologue plus file size plus closing delimiter; for a
			// 150-byte prologue and a 1000-byte file that is 150 + 1000 + 20 = 1170.
			conn.setRequestProperty("Content-Length",
					String.valueOf(before.length + file.length() + after.length));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(6000);
			conn.connect();
			// The body goes out before the response code is read; getOutputStream throws once the
			// response has been read.
			OutputStream outs = conn.getOutputStream();
			InputStream ins = new FileInputStream(file);
			outs.write(before);
			byte[] buf = new byte[1024];
			int len = 0;
			while((len = ins.read(buf))!=-1) {
				outs.write(buf, 0, len);
			}
			outs.write(after);
			ins.close();
			outs.close();
			// Any 2xx status counts as success; any other status posts a -7 upload failure.
			int state = conn.getResponseCode();
			if(state>=200&&state<300) {
				InputStream serins = conn.getInputStream();
				serins.read();
				//反馈 实际上只是看成功与否
				serins.close();
				mainHandler.sendMessage(
    					mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_UPLOAD,
    							MSG_NETWORK_SUCCESS, filepath));
				return;
			}
			mainHandler.sendMessage(
					mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_UPLOAD,
							-7/*UPLOAD_ERROR*/, filepath));
	    }
	    
	    private void downloadFile(Handler mainHandler, String urls, 
	    		String parms, String filepath) throws IOException {
	    	// A plain request with the default method and only a connect timeout; a non-2xx status
	    	// posts -7 before the target file is touched.
	    	URL url = new URL(urls+parms);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	conn.setConnectTimeout(6000);
	    	conn.connect();
	    	int state = conn.getResponseCode();
	    	if(state>=200&&state<300) {
	    		InputStream ins = conn.getInputStream();
		    	int total = 0;
		    	File file = new File(filepath);
		    	if(!file.exists()) {
		    		file.createNewFile();
		    	}
		    	// Opening the stream replaces any earlier file content before the first byte
		    	// arrives.
		    	FileOutputStream outs = new FileOutputStream(file);
		    	byte[] buff = new byte[1024];
		    	int len = 0;
		    	while((len = ins.read(buff, 0, 1024))!= -1) {
		    		total+=len;
		    		outs.write(buff, 0, len);
		    	}
		    	ins.close();
		    	outs.flush();
		    	outs.close();
		    	// An empty 2xx body is reported as failure -8 and leaves an empty file at the
		    	// path.
		    	if(total == 0) {
		    		mainHandler.sendMessage(
							mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD,
									-8/*DOWNLOAD_ERROR_NULL*/, filepath));
		    		return ;
		    	}
		    	mainHandler.sendMessage(
    					mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_DOWNLOAD,
    							MSG_NETWORK_SUCCESS, filepath));
	    		return;
	    	}
	    	mainHandler.sendMessage(
					mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_DOWNLOAD,
							-7/*DOWNLOAD_ERROR*/, filepath));
	    }
	    
	    public void checkFileVersion(Handler mainHandler, String urls, 
	    		String parms, String fileName) throws IOException {
	    	// Blocking, and called on a worker thread by asyncCheckLocalFileVersion. It posts one
	    	// message per outcome, with codes that the handler shifts by 10 for listeners.
	    	URL url = new URL(urls+parms);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	conn.setDoOutput(true);
	    	conn.setDoInput(true);
	    	conn.setUseCaches(false);
	    	conn.setConnectTimeout(6000);
	    	 conn.setRequestMethod("POST");  
			 conn.setRequestProperty("Connection", "Keep-Alive");  
			 conn.setRequestProperty("Charset", "UTF-8"); 
			 conn.connect(); 
			 StringBuilder post = new StringBuilder();
			 post.append("VersionInfo=");
			 //裁减Json传过去
			 String version = null;
			 try {
				 // An empty table leaves version null, which leads to -13; a non-empty table
				 // without the key makes getString throw, which leads to -14. The connection is
				 // already open in both cases.
				 if(mVersionInfo!=null&&mVersionInfo.length()!=0) {
					 version = mVersionInfo.getString(fileName);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
				mainHandler.sendMessage(
						mainHandler
								.obtainMessage(
										MSG_NETWORK_FAIL,
										MSG_OF_CHECK,
										-14 /*Get_Check_Version_Result_USmallJSONInfo_ERROR*/,
										fileName));
				return;
			}
			 if(version!=null) {
				 JSONObject data = new JSONObject();
				 try {
					// The body becomes VersionInfo= followed by a one-entry JSON object that holds
					// the file name and its stored stamp as a string.
					data.put(fileName,version);
				} catch (JSONException e) {
					e.printStackTrace();
					mainHandler
					.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK,
							-15 /*Get_Check_Version_Result_USMALLJSONInfoToJSON_ERROR*/, 
							fileName));
					return ;
				}
				 post.append(data.toString());
				 // The version data goes out before the response code is read; getOutputStream
				 // throws once the response has been read.
				 OutputStream outs = conn.getOutputStream();
				 outs.write(post.toString().getBytes("UTF-8"));
				 outs.flush();
				 outs.close();
				 int state = conn.getResponseCode();
				 if(state>=200&&state<300) {
					 InputStream ins = conn.getInputStream();
					 byte[] buffer = new byte[1024];
					 StringBuilder sb = new StringBuilder();
					 int len = 0;
					 while((len = ins.read(buffer, 0, 1024))!=-1) {
						sb.append(new String(buffer, 0, len, "UTF-8"));
					 }
					 String keys = sb.toString();
					 // The reply is split on ';' and only its first element matters. If it equals
					 // fileName ignoring case the result is -18, which listeners get as -8;
					 // otherwise the result is -10, which listeners get as 0.
					 String[] keyArray = keys.split(";");
					 ins.close();
					 if(fileName.equalsIgnoreCase(keyArray[0])) {
						 mainHandler
							.sendMessage(
									mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK,
											-18 /*Get_Check_Version_Result_SUCCESS_NEW*/, fileName));
					 } else {
						 mainHandler
						 	.sendMessage(
						 			mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK,
						 					-10 /*Get_Check_Version_Result_SUCCESS_OLD*/, fileName));
					 }
					 return;
				 }
			 } else {
				 mainHandler
						.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK,
								-13 /*Get_Check_Version_Result_SMALLJSON_NO_INFO*/, fileName));
				 return;
			 }
			 // Reached only for a non-2xx status: -17, which listeners see as -7.
			 mainHandler
				.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK,
						-17 /*Get_Check_Version_Result_U_FAIL*/, fileName));
	    		return;
	    }
	    
	    private void checkAllVersion(Handler mainHandler, String urls, 
	    		String parms) throws IOException {
	    	URL url = new URL(urls+parms);
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	conn.setDoOutput(true);
	    	conn.setDoInput(true);
	    	conn.setUseCaches(false);
	    	conn.setConnectTimeout(6000);
	    	conn.setRequestMethod("POST");
	    	conn.setRequestProperty("Connection", "Keep-Alive");
	    	conn.setRequestProperty("Charset", "UTF-8");
	    	conn.connect();
	    	// Sends the whole version map, before the response code is read. The reply's
	    	// ";"-separated names go to listeners unchanged as the result array.
	    	String s = "VersionInfo="+mVersionInfo.toString();
	    	OutputStream outs = conn.getOutputStream();
	    	outs.write(s.getBytes("UTF-8"));
	    	outs.flush();
	    	outs.close();
	    	int state = conn.getResponseCode();
	    	if(state>=200&&state<300) {
				 InputStream ins = conn.getInputStream();
				 byte[] buffer = new byte[1024];
				 StringBuilder sb = new StringBuilder();
				 int len = 0;
				 while((len = ins.read(buffer, 0, 1024))!=-1) {
					sb.append(new String(buffer, 0, len, "UTF-8"));
				 }
				 String keys = sb.toString();
				 String[] keyArray = keys.split(";");
				 ins.close();
				 // arg2 is 0, so the handler routes this to the all-version callback, with
				 // keyArray as obj.
				 mainHandler
					.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_SUCCESS, MSG_OF_CHECK,
							MSG_NETWORK_SUCCESS, keyArray));
				 return;
	    	}
			// The failure carries no obj. Its arg2 of -7 stays above -10, so all-version listeners
			// get -7 with a null array.
			mainHandler.sendMessage(mainHandler.obtainMessage(MSG_NETWORK_FAIL, MSG_OF_CHECK,
					-7/*DOWNLOAD_ERROR*/, null));
	    }

	/**
	 * <p>
	 * 用于收集文件上传后的回调信息，通过addListener和removeListener进行添加删除操作
	 * 
	 */
	public interface BeaconFileCallback {
			/**
			 * Called on the main thread with the uploaded path and 0 for success or a negative
			 * code, such as the helper's path code, -1, -6 or -7.
			 */
			void onGetUploadFileResult(String filePath, int errorCode);

			/**
			 * On success, called after the download has been stamped in the version file; -7 and
			 * -8 mark a network failure and an empty body.
			 */
			void onGetDownloadFileResult(String filePath, int errorCode);

			/**
			 * fileNames is the server's ';'-split reply on success and null on every failure.
			 */
			void onCheckLocalAllVersionResult(String[] fileNames, int errorCode);

			/**
			 * errorCode is the internal code shifted by 10: 0 and -8 for the two success replies,
			 * -1 to -7 for failures.
			 */
			void onCheckLocalFileVersionResult(String fileName, int errorCode);
	}
	/**
	 * Created with the main looper, so every listener callback runs on the UI thread whichever
	 * worker posted the message.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what holds the status, arg1 the operation, arg2 the result code and obj the path,
			// file name or name array. For checks, arg2 above -10 means the all-version check,
			// otherwise the single-file check.
			int resultCode = msg.arg2;
			switch (msg.what) {
			case MSG_NETWORK_SUCCESS:
				if (msg.arg1 == MSG_OF_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, resultCode);
				} else if (msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, resultCode);
				} else {
					// Check success: arg2 0 comes from checkAllVersion with a String[] obj, while
					// -10 and -18 come from checkFileVersion and reach listeners as 0 and -8.
					if(resultCode > -10) {
						noticeListenerCheckLocalAllVersionResult((String[])msg.obj, resultCode); 
					} else {
						noticeListenerCheckLocalFileVersionResult((String)msg.obj, resultCode + 10);
					}
				} 
				break;
			case MSG_NETWORK_FAIL:
				if ( msg.arg1 == MSG_OF_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, resultCode); 
				} else if ( msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, resultCode); 
				} else {
					if(resultCode > -10 ) {
						// All-version failures deliver a null array, whatever obj holds.
						noticeListenerCheckLocalAllVersionResult(null, resultCode);
					} else {
						noticeListenerCheckLocalFileVersionResult((String) msg.obj, resultCode + 10);
					}
				} 
				break;
			case MSG_URL_NULL:
				if ( msg.arg1 == MSG_OF_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, resultCode); 
				} else if ( msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, resultCode); 
				} else {
					if(resultCode > -10) {
						noticeListenerCheckLocalAllVersionResult(null, resultCode);
					} else {
						noticeListenerCheckLocalFileVersionResult((String) msg.obj, resultCode + 10);
					}
				} 
				break;
			case MSG_PARMS_NULL:
				if ( msg.arg1 == MSG_OF_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, resultCode); 
				} else if ( msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, resultCode); 
				} else {
					if(resultCode > -10) {
						noticeListenerCheckLocalAllVersionResult(null, resultCode);
					} else {
						noticeListenerCheckLocalFileVersionResult((String) msg.obj, resultCode + 10);
					}
				} 
				break;
			// Also carries the single-file case with a null name, arg2 -12, whose obj is null and
			// reaches listeners as -2.
			case MSG_FILEPATH_NOT_USE:
				if ( msg.arg1 == MSG_OF_UPLOAD) {
					noticeListenerUploadResult((String) msg.obj, resultCode); 
				} else if ( msg.arg1 == MSG_OF_DOWNLOAD) {
					noticeListenerDownloadResult((String) msg.obj, resultCode); 
				} else {
					if(resultCode > -10) {
						noticeListenerCheckLocalAllVersionResult(null, resultCode);
					} else {
						noticeListenerCheckLocalFileVersionResult((String) msg.obj, resultCode + 10);
					}
				} 
				break;
			default:
				break;
			}

		}
	};
}
