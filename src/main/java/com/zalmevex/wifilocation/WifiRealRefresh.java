/*
 * Runs Wi-Fi fingerprinting on a dedicated looper thread created in the static initializer. Each
 * handled refresh message reads the latest scan results and packs them into a long array. It hands
 * that array to every registered listener, asks for a new scan and queues the next refresh.
 * Listener results are posted as [listener, value] lists to a second handler, where match results
 * build up per listener and become an averaged location once five in a row share a key. Listener
 * add, remove and clear requests go through the refresh thread's queue, and setWifiManager must be
 * called before startWifiLocation because every refresh reads wifiManager.
 */
package com.zalmevex.wifilocation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zalmevex.wifilocation.cobject.WifiCObject;
import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup.MatchResult;

import java.util.ArrayList;
import java.util.List;

public class WifiRealRefresh {
	private static WifiManager wifiManager;
	private static Handler refreshThreadHandler;
	/**
	 * Chooses the clock compared against ScanResult.timestamp: 0 uses elapsed realtime, 1 uses
	 * thread CPU time, and it moves to 1 once mode 0 yields implausible ages.
	 */
	private static int timeMode = 0;
	/**
	 * Once set, the age filter is dropped and every scan result is used.
	 */
	private static boolean wifiTimeStampError = false;
	private static boolean systemVersionTooLow = false;
	private static final int MSG_REFRESH = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_ADD_LISTENER = 2;
	private static final int MSG_CLEAR_LISTENER = 3;
	private static final int MSG_REMOVE_LISTENER = 4;
	private static final int MSG_MAIN_THREAD_ERROR = 5;
	private static final int MSG_MAIN_THREAD_MATCH_RESULT = 1;
	public static final int ERROR_WIFI_NOT_OPEN = 0;
	public static final int ERROR_WIFI_TIME_STAME_ERROR = 1;
	public static final int ERROR_SYSTEM_VERSION_TOO_LOW = 2;
	private static Handler mainThreadHandler;
	/**
	 * Fingerprint most recently passed to listeners; a new scan is delivered only when it differs
	 * enough from this one.
	 */
	private static long[] lastWifiPrint;
	private static ArrayList<WifiRefreshListener> wifiRefreshListeners = new ArrayList<>();

	static {
		systemVersionTooLow = !isVersionOK();
		// 主线程执行
		mainThreadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> objs = (ArrayList<Object>) msg.obj;
				WifiRefreshListener l = (WifiRefreshListener) objs.get(0);
				if (msg.what == MSG_REFRESH) {
					l.onObjectReturned(objs.get(1));
				} else if (msg.what == MSG_MAIN_THREAD_MATCH_RESULT) {
					MatchResult wp = (MatchResult) objs.get(1);
					l.calculateLocation(wp);
				} else if (msg.what == MSG_MAIN_THREAD_ERROR) {
					l.onErrorRecieved((Integer) objs.get(1));
				}
				return true;
			}
		});
		// 刷新线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Until this is assigned, waitRefreshThread keeps callers waiting.
				refreshThreadHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == MSG_REFRESH) {
							if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
								wifiRefreshFunction();
								wifiManager.startScan();
								// Each handled refresh queues the next one, so scanning repeats
								// back to back until MSG_REFRESH is removed.
								refreshThreadHandler.sendEmptyMessage(MSG_REFRESH);
							} else {
								// With Wi-Fi off the loop ends and every listener gets
								// ERROR_WIFI_NOT_OPEN; startWifiLocation must be called again to
								// resume.
								refreshThreadHandler.removeMessages(MSG_REFRESH);
								sendErrorToMainThread(wifiRefreshListeners, ERROR_WIFI_NOT_OPEN);
							}
						} else if (msg.what == MSG_STOP) {
							for(int i=0;i<wifiRefreshListeners.size();i++){
								wifiRefreshListeners.get(i).stop();
							}
							// Removed again in case a refresh was queued after stopWifiLocation
							// cleared the queue.
							refreshThreadHandler.removeMessages(MSG_REFRESH);
						} else if (msg.what == MSG_ADD_LISTENER) {
							wifiRefreshListeners.add((WifiRefreshListener) msg.obj);
						} else if (msg.what == MSG_CLEAR_LISTENER) {
							wifiRefreshListeners.clear();
						} else if (msg.what == MSG_REMOVE_LISTENER) {
							wifiRefreshListeners.remove(msg.obj);
						}
						return true;
					}
				});
				Looper.loop();
			}
		}).start();
	}

	public static WifiManager getCurrentWifiManager() {
		return wifiManager;
	}

	/**
	 * Per-listener state; calculateLocation runs on the main thread and stop on the refresh thread,
	 * so both hold the listener's lock while they use points.
	 */
	public static abstract class WifiRefreshListener {
		String dataKeys;
		LLocation lastKnowLocation;
		ArrayList<MatchResult> points = new ArrayList<>();

		/**
		 * Runs on the main handler for each non-null asyncLocationWifiPrint result. Only the last
		 * five results are kept, and if any key differs (ignoring case) no location is produced,
		 * so after a key change five results with the new key are needed.
		 */
		synchronized void calculateLocation(MatchResult matchResult) {
			points.add(matchResult);
			while (points.size() > 5) {
				points.remove(0);
			}
			String dataKeys = points.get(0).key;
			for (int i = 1; i < points.size(); i++) {
				if (!dataKeys.equalsIgnoreCase(points.get(i).key)) {
					return;
				}
			}
			this.dataKeys = dataKeys;
			if (points.size() == 5) {
				double[] lonlat = { 0, 0 };
				for (int i = 0; i < 5; i++) {
					lonlat[0] += points.get(i).longitude;
					lonlat[1] += points.get(i).latitude;
				}
				lonlat[0] /= 5;
				lonlat[1] /= 5;
				LLocation lo = new LLocation();
				lo.longitude = lonlat[0];
				lo.latitude = lonlat[1];
				lo.matchResults = points;
				lo.timeStamp = System.currentTimeMillis();
				lo.dataKeys = dataKeys;
				if (lastKnowLocation != null && lastKnowLocation.dataKeys.equalsIgnoreCase(dataKeys)) {
					// Converts the degree change to meters, divides by elapsed milliseconds and
					// scales to meters per second: a 0.0001 degree shift over 2000 ms gives about
					// 11.13 m and 5.57 m/s.
					double MeterPerDegree = 111319.49079327358;
					double lon = lo.longitude - lastKnowLocation.longitude;
					double lat = lo.latitude - lastKnowLocation.latitude;
					lo.velocity = (float) (Math.sqrt(lon * lon + lat * lat) * MeterPerDegree
							/ (lo.timeStamp - lastKnowLocation.timeStamp) * 1000.0);
				}
				onLocationRecieved(lo);
				lastKnowLocation = lo;
			}
		}

		/**
		 * Called on the refresh thread by MSG_STOP; the next location again needs five fresh
		 * results and carries no velocity.
		 */
		synchronized void stop() {
			points.clear();
			lastKnowLocation = null;
		}

		/**
		 *
		 * @param currentWifiPrint
		 * @return
		 *         不需要异步操作时，返回null。非null的返回值会在主线程传给onObjectReturned
		 */
		public abstract Object asyncGetWifiPrint(long[] currentWifiPrint);

		/**
		 * @param currentWifiPrint
		 * @return
		 *         匹配结果，非null时在主线程用于计算位置；不需要时返回null
		 */
		public abstract MatchResult asyncLocationWifiPrint(long[] currentWifiPrint);

		/**
		 * @param object
		 *            asyncGetWifiPrint返回的非null对象，在主线程输入该函数。
		 */
		public abstract void onObjectReturned(Object object);

		/**
		 * @param location
		 *            每次计算完位置后输入该函数。
		 */
		public abstract void onLocationRecieved(LLocation location);

		/**
		 * @param error
		 *            发生异常时调用该函数
		 */
		public abstract void onErrorRecieved(int error);
	}

	/**
	 * Waits until no add, clear or remove message is still queued, then looks for this exact
	 * listener object.
	 */
	public boolean containsWifiRefreshListener(WifiRefreshListener listener) {
		while (refreshThreadHandler.hasMessages(MSG_ADD_LISTENER) || refreshThreadHandler.hasMessages(MSG_CLEAR_LISTENER)
				|| refreshThreadHandler.hasMessages(MSG_REMOVE_LISTENER)) {
		}
		for (int i = 0; i < wifiRefreshListeners.size(); i++) {
			if (wifiRefreshListeners.get(i) == listener) {
				return true;
			}
		}
		return false;
	}

	public static void setWifiManager(WifiManager wifiManager) {
		WifiRealRefresh.wifiManager = wifiManager;
	}

	/**
	 * Drops queued refresh and stop messages, then queues two refreshes; since each handled
	 * refresh queues another, two refresh chains run side by side until stopped.
	 */
	public static void startWifiLocation() {
		waitRefreshThread();
		refreshThreadHandler.removeMessages(MSG_REFRESH);
		refreshThreadHandler.removeMessages(MSG_STOP);
		refreshThreadHandler.sendEmptyMessage(MSG_REFRESH);
		refreshThreadHandler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * MSG_STOP runs after anything already queued ahead of it and calls stop on each listener.
	 */
	public static void stopWifiLocation() {
		waitRefreshThread();
		refreshThreadHandler.removeMessages(MSG_REFRESH);
		refreshThreadHandler.removeMessages(MSG_STOP);
		refreshThreadHandler.sendEmptyMessage(MSG_STOP);
	}

	public static void addListener(WifiRefreshListener listener) {
		if (listener != null) {
			waitRefreshThread();
			// The version error is delivered at once on the caller's thread, yet the listener is
			// still added and then receives prints built without the age filter.
			if(systemVersionTooLow){
				listener.onErrorRecieved(ERROR_SYSTEM_VERSION_TOO_LOW);
			}
			refreshThreadHandler.sendMessage(refreshThreadHandler.obtainMessage(MSG_ADD_LISTENER, listener));
		}
	}

	public static void clearListener() {
		waitRefreshThread();
		refreshThreadHandler.sendEmptyMessage(MSG_CLEAR_LISTENER);
	}

	public static void removeListener(WifiRefreshListener listener) {
		if (listener != null) {
			waitRefreshThread();
			refreshThreadHandler.sendMessage(refreshThreadHandler.obtainMessage(MSG_REMOVE_LISTENER, listener));
		}
	}

	public static boolean isRefresh() {
		return refreshThreadHandler.hasMessages(MSG_REFRESH) && !refreshThreadHandler.hasMessages(MSG_STOP);
	}

	@SuppressLint("NewApi")
	@TargetApi(1)
	private static void wifiRefreshFunction() {
		// Runs on the refresh thread; each kept scan result becomes one long built from its BSSID
		// and signal level.
		List<ScanResult> srs = wifiManager.getScanResults();
		ArrayList<Long> print = new ArrayList<>();
		if (systemVersionTooLow) {
			for (int i = 0; i < srs.size(); i++) {
				ScanResult sr = srs.get(i);
				print.add(WifiCObject.getWifiWithLevel(sr.BSSID, sr.level));
			}
		} else {
			long currentTime = 0;
			if (timeMode == 0) {
				// ScanResult.timestamp is in microseconds since boot, so elapsedRealtime milliseconds
				// are scaled by 1000 before comparing.
				currentTime = SystemClock.elapsedRealtime() * 1000;
			} else if (timeMode == 1) {
				currentTime = SystemClock.currentThreadTimeMillis() * 1000;
			}
			// Keeps results younger than 1,000,000 microseconds: with elapsedRealtime at 60000 ms,
			// currentTime is 60,000,000, and a result stamped 59,500,000 is 500,000 old and kept.
			for (int i = 0; i < srs.size(); i++) {
				ScanResult sr = srs.get(i);
				if (currentTime - srs.get(i).timestamp < 1000000L || wifiTimeStampError) {
					print.add(WifiCObject.getWifiWithLevel(sr.BSSID, sr.level));
				}
			}
			// When results exist but none passed, the first result's age decides: outside 0 to
			// 500654080 it moves timeMode from 0 to 1, and in mode 1 marks timestamps unusable and
			// reports ERROR_WIFI_TIME_STAME_ERROR.
			if (!wifiTimeStampError && print.size() == 0 && srs.size() > 0) {
				long range = currentTime - srs.get(0).timestamp;
				if (range < 0 || range > 500654080l) {
					if (timeMode == 1) {
						wifiTimeStampError = true;
						sendErrorToMainThread(wifiRefreshListeners, ERROR_WIFI_TIME_STAME_ERROR);
					} else {
						timeMode++;
					}
				}
			}
		}
		long[] wifiPrint = new long[print.size()];
		for (int i = 0; i < wifiPrint.length; i++) {
			wifiPrint[i] = print.get(i);
		}
		// Delivered when there is no earlier print, or when calculateSODis against the last is at
		// least ten per entry (80 for eight entries); an empty print only replaces lastWifiPrint.
		if (lastWifiPrint == null || wifiPrint.length<=0 || WifiCObject.calculateSODis(wifiPrint, lastWifiPrint) >= wifiPrint.length * 10) {
			lastWifiPrint = wifiPrint;
			if(wifiPrint.length>0){
				for(int i=0;i<wifiRefreshListeners.size();i++){
					WifiRefreshListener l = wifiRefreshListeners.get(i);
					// Both listener callbacks run here on the refresh thread; non-null results are
					// posted to the main handler.
					Object obj = l.asyncGetWifiPrint(wifiPrint);
					if (obj != null) {
						ArrayList<Object> objs = new ArrayList<>();
						objs.add(l);
						objs.add(obj);
						mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_REFRESH, objs));
					}
					MatchResult mr = l.asyncLocationWifiPrint(wifiPrint);
					if (mr != null) {
						ArrayList<Object> objs = new ArrayList<>();
						objs.add(l);
						objs.add(mr);
						mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_THREAD_MATCH_RESULT, objs));
					}
				}
			}
		}
	}

	/**
	 * Age filtering depends on ScanResult having a public timestamp field; without it every scan
	 * result is used.
	 */
	private static boolean isVersionOK() {
		try {
			ScanResult.class.getField("timestamp");
			return true;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Waits in 10 ms steps until the refresh thread has built its handler, since that thread
	 * starts asynchronously in the static initializer.
	 */
	private static void waitRefreshThread() {
		while (refreshThreadHandler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static void sendErrorToMainThread(ArrayList<WifiRefreshListener> wifiRefreshListeners,
			int errorCode) {
		for(int i=0;i<wifiRefreshListeners.size();i++){
			WifiRefreshListener l = wifiRefreshListeners.get(i);
			ArrayList<Object> objs = new ArrayList<>();
			objs.add(l);
			objs.add(errorCode);
			mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(MSG_MAIN_THREAD_ERROR,
					objs));
		}
	}
}
