/*
 * Merges three location sources (beacon, WiFi and the Baidu SDK) into one stream for registered
 * MixLocationCallback listeners. Each source listener wraps its result, key or error code with its
 * LocationWay in a two-element list and posts it to a handler on the main looper, so per-source
 * state, timestamps and listener calls all run on that thread. There, chooseResultNotice,
 * chooseKeyNotice and chooseErrorNotice update state and choose what to forward, preferring
 * Bluetooth while it is Normal and then WiFi. The constructor applies its option to the static
 * Baidu service, so setContext is expected before the first getInstance. startMixLocation
 * registers and starts sources, stopMixLocation undoes that, and once every source is Unable or
 * Unuse the collected error codes go out and location stops.
 */
package com.zalmevex.mixlocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.CoordinateTransformUtil;
import com.baidu.location.service.Gps;
import com.baidu.location.service.LocationService;
import com.zalmevex.bluetooth.ibeacon.BeaconLocation;
import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass;
import com.zalmevex.wifilocation.WifiLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Single shared instance through getInstance; the Baidu service and its option are static and
 * shared with it.
 */
public class MixLocation {

	/**
	 * 蓝牙定位ID
	 */
	private static final int MSG_OF_BLE = 1;
	/**
	 * Wifi定位ID
	 */
	private static final int MSG_OF_WIFI = 2;
	/**
	 * 百度定位ID
	 */
	private static final int MSG_OF_BAIDU = 3;

	/*主线程进行的回调*/
	/*返回结果*/
	private static final int msg_notice_result = 12;
	/*发现key值发生变化*/
	private static final int msg_notice_key = 13;
	/*返回错误*/
	private static final int msg_notice_error = 14;
	
	/*监听定位方式的状态*/
	private static final int msg_change_state = 11;
	
	/**
	 * 定位方式(按位组合)
	 *
	 */
	public enum LocationWay {
		/**
		 * Each value is its own bit, so ways can be OR'd into mLocationWay and tested with &; for
		 * example Bluetooth|Baidu gives 257.
		 */
		Bluetooth(1), Wifi(16), Baidu(256);

		private final int value;

		private LocationWay(int val) {
			this.value = val;
		}
		
		@Override
		public String toString() {
			// Maps by numeric value instead of by constant name; the default branch is not reached
			// by any of the three constants.
			String result = null;
			switch (value) {
			case 1:
				result = "Bluetooth";
				break;
			case 16:
				result = "Wifi";
				break;
			case 256:
				result = "Baidu";
				break;
			default:
				result = null;
				break;
			}
			return result;
		}
	};
	
	/**
	 * 定位方式
	 */
	private volatile int mLocationWay = 0;
	
	/**
	 * 蓝牙定位状态
	 */
	private volatile LocationState mBleState;
	
	/**
	 * Wifi定位状态
	 */
	private volatile LocationState mWifiState;
	
	/**
	 * 百度定位状态
	 */
	private volatile LocationState mBaiduState;
	
	/*蓝牙定位上个结果的返回时间*/
	private long mBleLatestTime;
	
	/*Wifi定位上个结果的返回时间*/
	private long mWifiLatestTime;
	
	/*百度定位上个结果的返回时间*/
	private long mBaiduLatestTime;
	
	/*上一次输出结果的时间*/
	private long mLatestTime;
	
	/*返回结果的间隔*/
	private long mSpanTime;
	
	/*蓝牙定位错误编号*/
	private Integer mBleError;
	
	/*Wifi定位错误编号*/
	private Integer mWifiError;
	
	/*百度定位错误编号*/
	private Integer mBaiduError;
	
	/**
	 * 混合定位返回结果
	 * 
	 *
	 */
	public class MixLocationResult {
		/**
		 * 经度
		 */
		public double longitude;
		/**
		 * 纬度
		 */
		public double latitude;
		/**
		 * 移动速度
		 */
		public float speed;
		/**
		 * 移动的方向
		 */
		public float angle;
		/**
		 * 定位误差范围
		 */
		public int range;
		/**
		 * 当前的地址信息
		 */
		public String description;
		/**
		 *返回一个标识，代表唯一的集合(可以判断当前集合是否已经改变)
		 */
		public String key;
		
		public MixLocationResult() {
		}
		
		/**
		 * 蓝牙返回结果复制方法
		 * @param ble
		 * @return
		 */
		public boolean copyValueOf(BeaconLocation.BeaconLocationResult ble) {
			// Returns false and leaves the fields unchanged when ble is null; range and
			// description are not set here and keep 0 and null. ble.key must be non-null or
			// toCharArray throws, and the key is copied into a new String.
			boolean result = false;
			if (this != null && ble != null) {
				this.longitude = ble.longitude;
				this.latitude = ble.latitude;
				this.speed = ble.speed;
				this.angle = ble.angle;
				this.key = String.copyValueOf(ble.key.toCharArray());
				result = true;
			}
			return result;
		}
		
		/**
		 * Wifi返回结果复制方法
		 * @param wifi
		 * @return
		 */
		public boolean copyValueOf(WifiLocation.WifiLocationResult wifi) {
			// Same contract as the beacon overload: false on null input, range and description
			// left at defaults, and wifi.key must be non-null.
			boolean result = false;
			if(this != null && wifi != null){
				this.longitude = wifi.longitude;
				this.latitude = wifi.latitude;
				this.speed = wifi.speed;
				this.angle = wifi.angle;
				this.key = String.copyValueOf(wifi.key.toCharArray());
				result = true;
			}
			return result;
		}
		
		/**
		 * 百度返回结果复制方法(gcj02转换为WGS84)
		 * @param baidu
		 * @return
		 */
		public boolean copyValueOf(BDLocation baidu) {
			boolean result = false;
			// The constructor's option asks Baidu for gcj02 coordinates, so they are converted to
			// WGS84 here to match the other sources; only latitude and longitude are filled,
			// speed, angle and key keep their defaults, and the method returns true in every case.
			Gps gps = CoordinateTransformUtil.gcj_To_Gps84(baidu.getLatitude(), baidu.getLongitude());
			this.longitude = gps.getWgLon();
			this.latitude = gps.getWgLat();
			result = true;
			return result;
		}
		
	}
	/**
	 *  回调函数
	 * 
	 *
	 */
	public interface MixLocationCallback {
		/**
		 * 返回结果
		 * @param result		返回结果
		 * @param resultFrom		结果来源
		 */
		void onGetMixLocationResult(MixLocationResult result, LocationWay resultFrom);
		
		/**
		 * 返回用于断定周围环境是否发生变更的值
		 * @param key
		 * @param resultFrom
		 */
		void onGetMixLocationMapKey(String key, LocationWay resultFrom);
		
		/**
		 * 返回结果列表中所有定位结果对应的错误编号
		 * @param errors
		 */
		void onGetMixLocationError(final ArrayList<Integer> errors);
	}

	/**
	 * Bound to the main looper, so source callbacks arriving on any thread are handled one at a
	 * time on the main thread; msg.obj is always a list with the payload at index 0 and its
	 * LocationWay at index 1.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case msg_notice_result:
				// The casts depend on the listeners below adding the payload first and the
				// LocationWay second.
				ArrayList<Object> rst = (ArrayList<Object>) msg.obj;
				chooseResultNotice((LocationWay)rst.get(1), (MixLocationResult)rst.get(0));
				break;
			
			case msg_notice_key:
				ArrayList<Object> kray = (ArrayList<Object>) msg.obj;
				chooseKeyNotice((LocationWay)kray.get(1), (String)kray.get(0));
				break;
				
			case msg_notice_error:
				ArrayList<Object> err = (ArrayList<Object>) msg.obj;
				chooseErrorNotice((LocationWay)err.get(1), (Integer)err.get(0));
				break;
			}
		}
	};

	private BeaconLocation.BeaconLocationCallback mBeaconLocationListener = new BeaconLocation.BeaconLocationCallback() {
		
		@Override
		public void onGetBeaconLocationResult(BeaconLocation.BeaconLocationResult result, List<iBeaconClass.iBeacon> data) {
			// A new result object per callback, so what listeners receive is never overwritten by
			// a later fix.
			MixLocationResult mr = new MixLocationResult();
			mr.copyValueOf(result);
			ArrayList<Object> rst = new ArrayList<Object>();
			rst.add(mr);
			rst.add(LocationWay.Bluetooth);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result, rst));
		}
		
		@Override
		public void onGetBeaconLocationMapKey(String key) {
			ArrayList<Object> rst = new ArrayList<Object>();
			rst.add(key);
			rst.add(LocationWay.Bluetooth);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_key, rst));
		}
		
		@Override
		public void onGetBeaconLocationError(int errorCode) {
			ArrayList<Object> err = new ArrayList<Object>();
			err.add(Integer.valueOf(errorCode));
			err.add(LocationWay.Bluetooth);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
		}
	};
	
	/**
	 * Location types act as error codes: a type whose isUse flag is off, or any type outside GPS,
	 * network, offline and cache, is posted as an error and marks Baidu Unable; only an accepted
	 * known type becomes a result.
	 */
	private BDLocationListener mBaiduListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation result) {
			int errorType = result.getLocType();
			if (errorType == BDLocation.TypeGpsLocation
					&& !isUseBaiduGpsResult) {
				ArrayList<Object> err = new ArrayList<Object>();
				err.add(errorType);
				err.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
			} else if (errorType == BDLocation.TypeOffLineLocation
					&& !isUseBaiduOffResult) {
				ArrayList<Object> err = new ArrayList<Object>();
				err.add(errorType);
				err.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
			} else if (errorType == BDLocation.TypeNetWorkLocation
					&& !isUseBaiduNetworkResult) {
				ArrayList<Object> err = new ArrayList<Object>();
				err.add(errorType);
				err.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
			} else if (errorType == BDLocation.TypeCacheLocation
					&& !isUseBaiduCacheResult) {
				ArrayList<Object> err = new ArrayList<Object>();
				err.add(errorType);
				err.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
			} else if (errorType != BDLocation.TypeGpsLocation
					&& errorType != BDLocation.TypeCacheLocation
					&& errorType != BDLocation.TypeOffLineLocation
					&& errorType != BDLocation.TypeNetWorkLocation) {
				ArrayList<Object> err = new ArrayList<Object>();
				err.add(errorType);
				err.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
			} else {
				MixLocationResult mr = new MixLocationResult();
				mr.copyValueOf(result);
				ArrayList<Object> rst = new ArrayList<Object>();
				rst.add(mr);
				rst.add(LocationWay.Baidu);
				mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result, rst));
			}
		}
	};
	
	private WifiLocation.WifiLocationCallback mWifiLocationListener = new WifiLocation.WifiLocationCallback() {
		
		@Override
		public void onGetWifiLocationResult(WifiLocation.WifiLocationResult result) {
			// Same packaging as the beacon listener, tagged as Wifi.
			MixLocationResult mr = new MixLocationResult();
			mr.copyValueOf(result);
			ArrayList<Object> rst = new ArrayList<Object>();
			rst.add(mr);
			rst.add(LocationWay.Wifi);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_result, rst));
		}
		
		@Override
		public void onGetWifiLocationMapKey(String key) {
			ArrayList<Object> rst = new ArrayList<Object>();
			rst.add(key);
			rst.add(LocationWay.Wifi);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_key, rst));
		}
		
		@Override
		public void onGetWifiLocationError(int errorCode) {
			ArrayList<Object> err = new ArrayList<Object>();
			err.add(errorCode);
			err.add(LocationWay.Wifi);
			mMainHandler.sendMessage(mMainHandler.obtainMessage(msg_notice_error, err));
		}
	};
	
	/**
	 * Static so setContext can create it before any instance exists; start and stop calls act on
	 * whichever service is set at that moment.
	 */
	private static LocationService mBaiduLocation; // 定位Service
	
	/*百度地图返回的结果，是否使用GPS返回的结果*/
	private volatile boolean isUseBaiduGpsResult = true;
	/*百度地图返回的结果，是否使用网络定位*/
	private volatile boolean isUseBaiduNetworkResult = true;
	/*百度地图返回的结果，是否使用离线定位*/
	private volatile boolean isUseBaiduOffResult = true;
	/*百度地图返回的结果，是否使用缓存定位cache*/
	private volatile boolean isUseBaiduCacheResult = true;
	
	private static LocationClientOption option;
	
	/**
	 * 初始化百度定位配置(需先调用setContext)
	 */
	private MixLocation() {
		// Default Baidu setup: high-accuracy mode, gcj02 coordinates, a 2000 ms scan span, address
		// lookup and GPS on. It runs once, when InstanceHolder is first loaded, and overwrites any
		// option stored before then.
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		int span = 2000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(false);
		mBaiduLocation.setLocationOption(option);
	}
	
	/**
	 * 获取项目级别的Context
	 * 
	 * @param context
	 */
	public static void setContext(final Context context) {
		// A null context is ignored and the earlier services stay in place.
		if (context != null) {
			BeaconLocation.setContext(context);
			WifiLocation.setContext(context);
			mBaiduLocation = new LocationService(context);
			// A MixLocation made before this call gave its option only to the service of that time.
			mBaiduLocation.setLocationOption(option);
		}
	}
	
	/**
	 * 设置蓝牙定位的服务器信息
	 * @param url
	 */
	public static void setBeaconLocationUrl(final String url) {
		LocationFileHelper.setDefaultUrl(url);
	}
	
	/**
	 * 获取蓝牙定位的服务器信息
	 * @return
	 */
	public final static String getBeaconLocationServiceUrl() {
		return LocationFileHelper.getDefaultUrl();
	}
	
	/**
	 * 获取蓝牙定位数据管理类
	 * @return
	 */
	public BeaconLocation getBeaconLocation() {
		return BeaconLocation.getInstance();
	}
	
	/**
	 * 获取Wifi定位数据管理类
	 * @return
	 */
	public WifiLocation getWifiLocation() {
		return WifiLocation.getInstance();
	}
	
	/**
	 * 获取百度定位配置
	 * @return
	 */
	public LocationClientOption getBaiduLocationOption() {
		return option;
	}
	
	/**
	 * 设置百度定位配置
	 * @param locationOption
	 */
	public void setBaiduLocationOption(LocationClientOption locationOption) {
		// Only stores the option; it reaches the service on the next setContext or
		// setResponseSpanTime, both of which call setLocationOption.
		option = locationOption;
	}
	
	/**
	 * 设置自定义百度定位
	 * @param location
	 */
	public void setBaiduLocation(LocationService location) {
		// Replaces the static service without applying the option or moving registered listeners
		// to it.
		mBaiduLocation = location;
	}
	
	/**
	 * 获取百度定位Service
	 * @return
	 */
	public LocationService getBaiduLocation() {
		return mBaiduLocation;
	}
	
	private static class InstanceHolder {
		/**
		 * The holder class is loaded on the first getInstance call, so the constructor runs
		 * lazily, once, under the JVM's class-initialization lock.
		 */
		private final static MixLocation instance = new MixLocation();
	}
	
	/**
	 * 获取混合定位管理类
	 * @return
	 */
	public static MixLocation getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * The synchronized blocks on this Vector keep each contains check and its add or remove
	 * atomic, and hold off changes while listeners are being notified.
	 */
	private Vector<MixLocationCallback> mListeners = new Vector<MixLocationCallback>();
	
	/**
	 * 添加监听
	 * 
	 * @param listener
	 * @return
	 */
	public boolean addListener(MixLocationCallback listener) {
		boolean flag = false;
		if (mListeners != null && listener != null) {
			synchronized (mListeners) {
				// A listener already present is not added twice, and false is returned.
				if (!mListeners.contains(listener)) {
					flag = mListeners.add(listener);
				}
			}
		}
		return flag;
	}
	
	/**
	 * 移除监听
	 * 
	 * @param listener
	 * @return
	 */
	public boolean removeListener(MixLocationCallback listener) {
		boolean flag = false;
		if (mListeners != null && listener != null) {
			synchronized (mListeners) {
				// Removing an absent listener returns false.
				if (mListeners.contains(listener)) {
					flag = mListeners.remove(listener);
				}
			}
		}
		return flag;
	}
	
	/**
	 * 移除所有监听
	 */
	public void removeAllListener() {
		synchronized (mListeners) {
			mListeners.clear();
		}
	}
	
	// 一秒对应的毫秒数
	private static final int MILLIS_PER_SECOND = 1000;
	/**
	 * Posted to the main handler, so the delayed Baidu start also runs on the main thread.
	 */
	private Runnable baiduLocationThread = new Runnable() {
		
		@Override
		public void run() {
			mBaiduLocation.start();
		}
	};
	
	/**
	 *  启动混合定位(蓝牙、Wifi、百度)
	 */
	public void startMixLocation() {
		// Every state is reset to Unuse and then set to Waiting; unlike the array overload, this
		// does not call stopMixLocation first.
		initState();
		initError();
		initTimeByNow();
		mBleState = LocationState.Waiting;
		mWifiState = LocationState.Waiting;
		mBaiduState = LocationState.Waiting;
		/*设置此时的定位方式*/
		mLocationWay = LocationWay.Bluetooth.value | LocationWay.Wifi.value | LocationWay.Baidu.value;
		BeaconLocation.getInstance().addListener(mBeaconLocationListener);
		WifiLocation.getInstance().addListener(mWifiLocationListener);
		mBaiduLocation.registerListener(mBaiduListener);
		BeaconLocation.getInstance().startRealLocation();
		// Beacon and WiFi start at once, while Baidu starts through baiduLocationThread 2000 ms
		// later unless stopMixLocation removes it first.
		WifiLocation.getInstance().startLocation();
		
		// 延迟两秒启动百度定位
		mMainHandler.postDelayed(baiduLocationThread, 2 * MILLIS_PER_SECOND);
	}

	/**
	 *  启动混合定位(蓝牙、Wifi、百度)，并确认具体启用方式
	 * @param ways LocationWay 枚举数组
	 */
	public void startMixLocation(LocationWay[] ways) {
		// Stops any earlier run first. Ways not listed stay Unuse, which refreshAllState skips and
		// chooseErrorNotice counts as failed. An empty array gives mask 0 and starts nothing; a
		// null array throws at ways.length.
		stopMixLocation();
		initState();
		initError();
		initTimeByNow();
		int temp = 0;
		for (int i = 0; i < ways.length; i++) {
			// For example {Wifi, Baidu} gives 16 | 256 = 272, so only the last two blocks below
			// run.
			temp = temp | ways[i].value;
		}
		/*设置此时的定位方式*/
		mLocationWay = temp;
	
		if ((mLocationWay & LocationWay.Bluetooth.value) != 0) {
			BeaconLocation.getInstance().addListener(mBeaconLocationListener);
			BeaconLocation.getInstance().startRealLocation();
			mBleState = LocationState.Waiting;
		}
		
		if ((mLocationWay & LocationWay.Wifi.value) != 0) {
			WifiLocation.getInstance().addListener(mWifiLocationListener);
			WifiLocation.getInstance().startLocation();
			mWifiState = LocationState.Waiting;
		}
		
		if ((mLocationWay & LocationWay.Baidu.value) != 0) {
			mBaiduLocation.registerListener(mBaiduListener);
			// Here Baidu starts immediately, with no delay.
			mBaiduLocation.start();
			mBaiduState = LocationState.Waiting;
		}
	}
	
	/**
	 *  停止混合定位
	 */
	public void stopMixLocation() {
		// Sources are stopped before their listeners are removed; the per-source states are not
		// reset here, only the way mask.
		BeaconLocation.getInstance().stopLocation();
		WifiLocation.getInstance().stopLocation();
		// A Baidu start still delayed by startMixLocation() is dropped with the rest.
		mMainHandler.removeCallbacks(baiduLocationThread);
		mBaiduLocation.stop();
		BeaconLocation.getInstance().removeListener(mBeaconLocationListener);
		WifiLocation.getInstance().removeListener(mWifiLocationListener);
		mBaiduLocation.unregisterListener(mBaiduListener);
		mLocationWay = 0;
	}
	
	/**
	 * 设置返回间隔
	 * @param time 最低间隔为1，小于1将会返回false
	 * @return
	 */
	public boolean setResponseSpanTime(final int time) {
		boolean result = true;
		// mSpanTime is stored before the check, so time 0 sets it to 0 and a negative time makes
		// it negative; both switch off throttling in chooseResultNotice and timeouts in
		// refreshAllState.
		mSpanTime = time * MILLIS_PER_SECOND;
		if (time < 1) {
			result = false;
		} else {
			// A valid time stops all location, and the caller must start again. Example: time 3
			// gives 3000 ms for the beacon response time, the Baidu scan span and the result
			// throttle.
			stopMixLocation();
			BeaconLocation.getInstance().setRealLocationResponseTime(time * MILLIS_PER_SECOND);
			option.setScanSpan(time * MILLIS_PER_SECOND);
			mBaiduLocation.setLocationOption(option);
		}
		return result;
	}
	
	/**
	 * 设置使用GPS定位的结果
	 * @param flag
	 */
	public void setIsUseBaiduGPSLocationResult(boolean flag) {
		// Read by the Baidu listener on the SDK's thread, so the flag is volatile and takes effect
		// on the next fix.
		isUseBaiduGpsResult = flag;
	}
	
	/**
	 * 设置使用网络定位的结果
	 * @param flag
	 */
	public void setIsUseBaiduNetworkLocationResult(boolean flag) {
		isUseBaiduNetworkResult = flag;
	}
	
	/**
	 * 设置使用离线定位的结果
	 * @param flag
	 */
	public void setIsUseBaiduOffLocationResult(boolean flag) {
		isUseBaiduOffResult = flag;
	}
	
	/**
	 * 设置使用缓存定位的结果
	 * @param flag
	 */
	public void setIsUseBaiduCacheLocationResult(boolean flag) {
		isUseBaiduCacheResult = flag;
	}
	
	/**
	 * 通知定位结果
	 * @param result
	 */
	private void noticeListenerResult(MixLocationResult result, LocationWay way) {
		// Listeners are called on the main thread while the list lock is held, so addListener or
		// removeListener from another thread waits until all callbacks return.
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					MixLocationCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetMixLocationResult(result, way);
					}
				}
			}
		}
	}
	
	/**
	 * 通知获取map key值
	 * @param key
	 * @param way
	 */
	private void noticeListenerKey(String key, LocationWay way) {
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					MixLocationCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetMixLocationMapKey(key, way);
					}
				}
			}
		}
	}
	
	/**
	 * 通知Error结果
	 * @param errors
	 */
	private void noticeListenerError(final ArrayList<Integer> errors) {
		// All sources stop before listeners hear of the errors, so no further results follow; a
		// listener may start again from its callback.
		stopMixLocation();
		synchronized (mListeners) {
			if (mListeners != null && mListeners.size() > 0) {
				for (int i = 0; i < mListeners.size(); i++) {
					MixLocationCallback lis = mListeners.get(i);
					if (lis != null) {
						lis.onGetMixLocationError(errors);
					}
				}
			}
		}
	}
	
	/**
	 *每次获取结果时都要更新状态
	 */
	private void refreshAllState(final LocationWay way) {
		// Stamps the reporting source, then rechecks each source still in use. A source becomes
		// Timeout when its last result is more than mSpanTime + 1000 ms old. Example: span 3000,
		// WiFi last at t=0, now t=4500: 4500-0-1000 = 3500 > 3000, so Timeout. The source just
		// stamped becomes Normal unless it is Unuse or Unable.
		long now = System.currentTimeMillis();
		switch (way) {
		case Bluetooth:
			mBleLatestTime = now;
			break;
		case Wifi:
			mWifiLatestTime = now;
			break;

		case Baidu:
			mBaiduLatestTime = now;
			break;
		}
		// Unuse and Unable are never changed here, so a failed source stays failed until the next
		// start; Waiting turns into Normal or Timeout on the first call.
		if (mBleState != LocationState.Unuse
				&& mBleState != LocationState.Unable) {
			if (((now - mBleLatestTime - MILLIS_PER_SECOND) > mSpanTime) && mSpanTime > 0) {
				mBleState = LocationState.Timeout;
			} else {
				mBleState = LocationState.Normal;
			}
		}
		if (mWifiState != LocationState.Unuse
				&& mWifiState != LocationState.Unable) {
			if (((now - mWifiLatestTime - MILLIS_PER_SECOND) > mSpanTime) && mSpanTime > 0) {
				mWifiState = LocationState.Timeout;
			} else {
				mWifiState = LocationState.Normal;
			}
		}
		if (mBaiduState != LocationState.Unuse
				&& mBaiduState != LocationState.Unable) {
			if (((now - mBaiduLatestTime - MILLIS_PER_SECOND) > mSpanTime) && mSpanTime > 0) {
				mBaiduState = LocationState.Timeout;
			} else {
				mBaiduState = LocationState.Normal;
			}
		}
	}
	
	/**
	 * 初始化错误编号
	 */
	private void initError() {
		// Zero stands for no error from that source in the list that chooseErrorNotice builds.
		mBleError = 0;
		mWifiError = 0;
		mBaiduError = 0;
	}
	
	/**
	 * 初始化状态
	 */
	private void initState() {
		// Sources not turned on by a start call keep Unuse.
		mBleState = LocationState.Unuse;
		mWifiState = LocationState.Unuse;
		mBaiduState = LocationState.Unuse;
	}

	/**
	 * 初始化时间到现在
	 */
	private void initTimeByNow() {
		// Starting every timestamp at now keeps a source that has not reported yet from timing out
		// at once.
		long time = System.currentTimeMillis();
		mBleLatestTime = time;
		mWifiLatestTime = time;
		mBaiduLatestTime = time;
	}

	/**
	 * 选择性结果通知
	 * @param way
	 * @param result
	 */
	private void chooseResultNotice(LocationWay way, MixLocationResult result) {
		// With mSpanTime > 0, at most one result passes per span across all sources, and results
		// inside the window are dropped, not queued. mLatestTime starts at 0, so the first result
		// always passes, and it advances even when the branch below forwards nothing.
		refreshAllState(way);
		long now = System.currentTimeMillis();
		if (mSpanTime <= 0 || ( mSpanTime > 0 && (now - mLatestTime) >= mSpanTime)) {
			mLatestTime = now;
			// Priority: while Bluetooth is Normal only Bluetooth results pass; otherwise, while
			// WiFi is Normal, Baidu results are dropped; otherwise every result passes. Example:
			// Bluetooth Timeout and WiFi Normal means WiFi results pass and Baidu results do not.
			if (mBleState == LocationState.Normal) {
				if (way == LocationWay.Bluetooth) {
					noticeListenerResult(result, way);
				}
			} else if (mWifiState == LocationState.Normal) {
				if (way != LocationWay.Baidu) {
					noticeListenerResult(result, way);
				}
			} else {
				noticeListenerResult(result, way);
			}
		}
	}
	
	/**
	 * 选择性key通知
	 * @param way
	 * @param key
	 */
	private void chooseKeyNotice(LocationWay way, String key) {
		// While Bluetooth is in use, in any state but Unuse or Unable, keys from every source are
		// forwarded; otherwise only WiFi keys pass. The Baidu listener posts no keys.
		if (mBleState != LocationState.Unuse
				&& mBleState != LocationState.Unable) {
			noticeListenerKey(key, way);
		} else {
			if (way == LocationWay.Wifi) {
				noticeListenerKey(key, way);
			}
		}
	}
	
	/**
	 * 选择性错误结果处理
	 * @param way
	 * @param error
	 */
	private void chooseErrorNotice(LocationWay way, Integer error) {
		// An error marks its source Unable until the next start, and the last code is kept per
		// source.
		switch (way) {
		case Bluetooth:
			mBleState = LocationState.Unable;
			mBleError = error;
			break;

		case Wifi:
			mWifiState = LocationState.Unable;
			mWifiError = error;
			break;

		case Baidu:
			mBaiduState = LocationState.Unable;
			mBaiduError = error;
			break;
		}
		// Example: after startMixLocation({Wifi}), a WiFi error 5 leaves Bluetooth and Baidu
		// Unuse, so listeners get [0, 5, 0] in the order Bluetooth, WiFi, Baidu, and location
		// stops.
		if ((mBleState == LocationState.Unable || mBleState == LocationState.Unuse)
				&&
			(mWifiState == LocationState.Unable || mWifiState == LocationState.Unuse)
				&&
			(mBaiduState == LocationState.Unable
				||
			mBaiduState == LocationState.Unuse)) {
			ArrayList<Integer> errors = new ArrayList<Integer>();
			errors.add(mBleError);
			errors.add(mWifiError);
			errors.add(mBaiduError);
			noticeListenerError(errors);
		}
	}
	
	/**
	 * Waiting is set at start and left on the first refreshAllState; Unable is entered only
	 * through chooseErrorNotice.
	 */
	private enum LocationState {
		/**
		 * 未启用，当前扫描方式未使用
		 */
		Unuse,
		/**
		 * 正常，当前扫描方式可以使用
		 */
		Normal,
		/**
		 * 不可使用，当前扫描方式出现错误无法继续使用，需要返回error结果
		 */
		Unable,
		/**
		 * 超时，当前扫描超出预订时间则会转为超时
		 */
		Timeout,
		
		/**
		 * 第一次扫描完成前进入等待状态
		 */
		Waiting
	}
}
