/*
 * Runs a singleton that turns wifi scans into position fixes for registered WifiLocationCallback
 * listeners. startLocation starts scanning at once when a local index file exists; otherwise it
 * downloads the index first, and the download callback starts scanning. Each scan is matched
 * against the index to find a map key. That key's data file is loaded and matched against the
 * scan, or, if it is missing, downloaded so a later scan can use it. Results with enough matches,
 * errors and the current key go to listeners, and every error also runs stopLocation. The volatile
 * flags carry the state these callbacks share.
 */
package com.zalmevex.wifilocation;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevex.bluetooth.ibeacon.LocationFileHelper;
import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;

import java.util.Vector;

/*
 * wifi定位api，供其他项目调用
 * 1.在Application中使用setContext设置Context
 * 2.使用addListener添加定位监听器
 * 3.使用startLocation开始定位，定位结果通过listener回调
 * 4.使用stopLocation结束定位
 */
public class WifiLocation {

	private long mLatestTime = 0;
	private long mSpanTime = 0;
	 private static final int MSG_KEY = 1;
	 private static final int MSG_ERROR_DOWNLOAD_INDEX = -1;
	 private static final int MSG_ERROR_DOWNLOAD_DATA = -2;
	 private static final int MSG_ERROR_NOT_MATCH_KEY = -3;
	 
	 /*
	  * 设置wifi地图包默认服务器地址
	  */
	 public static void setDataServiceUrl(String url){
		 LocationFileHelper.setDefaultUrl(url);
	 }
	 private Vector<WifiLocationCallback> mListeners=new Vector<WifiLocation.WifiLocationCallback>();
	 /*
	  * 设置wifi定位的Context，该Context使用WifiManager
	  */
	public static void setContext(Context context){
		// A null context is ignored, so WifiRealRefresh and WifiFileManager keep whatever they had
		// before.
		if(context != null){
			WifiManager wm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiRealRefresh.setWifiManager(wm);
			WifiFileManager.setContext(context);
		}
	}
	
	/*
	 * wifi定位单例模式
	 */
	private static class InstanceHolder{
		/**
		 * Created on the first getInstance call. The field initializers then build the
		 * WifiLocationManager from WifiFileManager's path, so that path is fixed for the
		 * singleton's lifetime.
		 */
		private static WifiLocation intance=new WifiLocation();
	}
	
	public static WifiLocation getInstance(){
		return InstanceHolder.intance;
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
	};
	
	private WifiLocation(){
		
	}

	/*
	 * 设置定位响应时间
	 */
	public void setWifiLocationResponseTime(int msSpan){
		mSpanTime = msSpan;
	}
	
	/*
	 * 本地没有索引文件时先下载索引，下载成功后自动开始定位，定位成功后会回调对应的函数
	 */
	public  void startLocation(){
		
		// Registered before either branch so that the result of the index download, or of a later
		// data download, reaches mWifiFileCallback.
		WifiFileManager.getInstance().addListener(mWifiFileCallback);
		
		if(WifiFileManager.getInstance().checkLocalIndexFile()){
			isLocating=true;
			isWaitingDownloadIndex=false;
			isWaitingDownloadData=false;
			this.mWifiFresh.addListener(mWifiFreshListener);
			this.mWifiFresh.startWifiLocation();
		}
		else{
			// Scanning is not started here; it begins in mWifiFileCallback once the index download
			// reports success.
			isLocating=true;
			isWaitingDownloadIndex=true;
			isWaitingDownloadData=false;
			WifiFileManager.getInstance().downloadIndex();
		}
	}
	
	/*
	 * 停止定位
	 */
	public void stopLocation(){

		// Clearing all three flags makes mWifiFileCallback ignore any download result that arrives
		// after stopping.
		mWifiFresh.stopWifiLocation();
		mWifiFresh.removeListener(mWifiFreshListener);
		WifiFileManager.getInstance().removeListener(mWifiFileCallback);
		isLocating=false;
		isWaitingDownloadData=false;
		isWaitingDownloadIndex=false;
		
	}
	
	private WifiLocationManager mWifiLocationManager=new WifiLocationManager(WifiFileManager.getWifiLocationManagerPath());
	private WifiRealRefresh mWifiFresh=new WifiRealRefresh();
	public class WifiLocationResult{
		public double longitude;
        public double latitude;
        public float angle;
        public float speed;
        public String key;
        /**
         * Velocity is copied into speed and dataKeys into key; a null lo leaves the fields at 0
         * and null.
         */
        public void copyValueOf(LLocation lo){
        	if(this!=null&&lo!=null){
        		this.longitude=lo.longitude;
        		this.latitude=lo.latitude;
        		this.speed=lo.velocity;
        		this.angle=lo.angle;
        		this.key=lo.dataKeys;
        	}
        }
	}
	public interface WifiLocationCallback{
		public void onGetWifiLocationError(int errorCode);
		public void onGetWifiLocationResult(WifiLocationResult result);
		public void onGetWifiLocationMapKey(String key);
	}
	private volatile boolean isLocating=false;
	/**
	 * Holds the last map key posted through MSG_KEY. It is set on the main looper and compared
	 * with downloaded file names to recognise the data file being waited for.
	 */
	private volatile String mCurrentGroupString;
	private volatile boolean isWaitingDownloadIndex=false;
	private volatile boolean isWaitingDownloadData=false;
	/**
	 * Scan callbacks may run off the main thread, so errors and map keys are posted here and
	 * listeners are always called on the main looper.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each error case passes its own what value to listeners, so callers see -1 when the
			// index download fails, -2 when a data download fails and -3 when no map key matches
			// the scan.
			switch (msg.what) {
			case MSG_ERROR_DOWNLOAD_INDEX:
				noticeListenerError(MSG_ERROR_DOWNLOAD_INDEX);
				break;
			case MSG_ERROR_DOWNLOAD_DATA:
				noticeListenerError(MSG_ERROR_DOWNLOAD_DATA);
				break;
			case MSG_ERROR_NOT_MATCH_KEY:
				noticeListenerError(MSG_ERROR_NOT_MATCH_KEY);
				break;
			case MSG_KEY:
				mCurrentGroupString=(String)msg.obj;
				noticeListenerMapKey(mCurrentGroupString);
				break;
			default:
				break;
			}
		}
	}; 
	private WifiFileManager.WifiFileCallback mWifiFileCallback=new WifiFileManager.WifiFileCallback() {
		
		@Override
		public void onGetUploadFileResult(String fileName, int errorCode) {
			
		}
		
		@Override
		public void onGetDownloadFileResult(String fileName, int errorCode) {
			// Results are ignored unless location is running and a download is pending; file names
			// compare case-insensitively.
			if(fileName!=null&&isLocating&&(isWaitingDownloadIndex||isWaitingDownloadData)){
				if(fileName.equalsIgnoreCase("wifigroupInfo")){
					if(errorCode!=0){
						//下载出错，进行错误处理
						
						noticeListenerError(MSG_ERROR_DOWNLOAD_INDEX);
					}
					else{
						isWaitingDownloadIndex=false;
						// The index is read before scanning starts so that matchDataKeys has keys
						// to match against.
						mWifiLocationManager.readIndex();
						mWifiFresh.addListener(mWifiFreshListener);
						mWifiFresh.startWifiLocation();
					}
				}
				else{
					if(fileName.equalsIgnoreCase(mCurrentGroupString)){
						if(errorCode!=0){
							noticeListenerError(MSG_ERROR_DOWNLOAD_DATA);
						}
						else{
							// No match happens here; clearing the flag lets the next scan load the
							// file through changeDataKeys.
							isWaitingDownloadData=false;
						}
					}
				}
			}
		}
		
		@Override
		public void onCheckLocalFileVersionResult(String fileName, int errorCode) {
			
		}
		
		@Override
		public void onCheckLocalAllVersionResult(String[] files, int errorCode) {
			
		}
	};
	
	private WifiRealRefresh.WifiRefreshListener mWifiFreshListener=new WifiRealRefresh.WifiRefreshListener() {
		
		@Override
		public void onObjectReturned(Object obj) {
			// The object is what asyncGetWifiPrint returned, the scanned print itself. If no map
			// key matches, scanning stops without any listener being told.
			long[] print=(long[]) obj;
			String dataKeys=mWifiLocationManager.matchDataKeys(print);
			if(dataKeys==null){
				mWifiFresh.stopWifiLocation();
			}
		}
		
		@Override
		public void onLocationRecieved(LLocation lo) {
			Log.e("ggg", "onLocationRecieved");
            // Fixes whose minimum match count is below 10 are dropped silently: a count of 9 sends
            // nothing, while 10 is reported.
            if(lo.getMinMatch()>=10){
            	WifiLocationResult ret=new WifiLocationResult();
    			ret.copyValueOf(lo);
    			noticeListenerResult(ret);
            }
		}
		
		@Override
		public void onErrorRecieved(int code) {
			noticeListenerError(code);
		}
		
		@Override
		public WifiPointManagerGroup.MatchResult asyncLocationWifiPrint(long[] print) {
			Log.e("ggg", "asyncLocationWifiPrint");
			String dataKeys=mWifiLocationManager.matchDataKeys(print);
			if(dataKeys==null){
				mMainThreadHandler.sendEmptyMessage(MSG_ERROR_NOT_MATCH_KEY);
				return null;
			}
			else{
				mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(MSG_KEY, dataKeys));
				// While a data download is pending the key is still posted, but no match is tried
				// and null is returned.
				if(!isWaitingDownloadData){
					if(WifiFileManager.getInstance().checkLocalDataFile(dataKeys)){
						// An unreadable data file loads no group, and the scan is not matched.
						if(mWifiLocationManager.changeDataKeys(dataKeys)!=null){
							return mWifiLocationManager.matchWifiPrint(print);
						}
					}
					else{
						//下载相关地图数据包
						isWaitingDownloadData=true;
						WifiFileManager.getInstance().downloadFile(dataKeys);
						return null;
					}
				}
			}
			return null;
		}
		
		@Override
		public Object asyncGetWifiPrint(long[] print) {
			return print;
		}
	};
	
	
	/*
	 * 添加监听器
	 * 定位开始后监听器会接受到定位数据
	 */
	public void addListener(WifiLocationCallback listener){
		// Null and duplicate listeners are ignored.
		if(mListeners!=null&&listener!=null){
			synchronized (mListeners) {
				if(!mListeners.contains(listener)){
					mListeners.add(listener);
				}
			}
		}
	}
	
	/*
	 * 移除监听器
	 */
	public void removeListener(WifiLocationCallback listener){
		if(mListeners!=null&&listener!=null){
			synchronized (mListeners) {
				if(mListeners.contains(listener)){
					mListeners.remove(listener);
				}
			}
		}
	}
	
	/*
	 * 移除所有监听器
	 */
	public void removeAllListener(){
		if(mListeners!=null){
			synchronized (mListeners) {
				mListeners.clear();
			}
		}
	}
	
	private void noticeListenerError(int errorCode){
		// Location stops before listeners hear the error, so a listener that calls startLocation
		// from this callback is not undone by the stop.
		stopLocation();
		synchronized (mListeners) {
			if(mListeners!=null&&mListeners.size()>0){
				for(int i=0;i<mListeners.size();i++){
					WifiLocationCallback lis=mListeners.get(i);
					if(lis!=null){
						lis.onGetWifiLocationError(errorCode);
					}
				}
			}
		}
	}
	
	private void noticeListenerResult(WifiLocationResult result){
		// The same result object goes to every listener, so a listener that changes its fields
		// changes what later listeners receive.
		synchronized (mListeners) {
			if(mListeners!=null&&mListeners.size()>0){
				for(int i=0;i<mListeners.size();i++){
					WifiLocationCallback lis=mListeners.get(i);
					if(lis!=null){
						lis.onGetWifiLocationResult(result);
					}
				}
			}
		}
	}
	
	private void noticeListenerMapKey(String key){
		synchronized (mListeners) {
			if(mListeners!=null&&mListeners.size()>0){
				for(int i=0;i<mListeners.size();i++){
					WifiLocationCallback lis=mListeners.get(i);
					if(lis!=null){
						lis.onGetWifiLocationMapKey(key);
					}
				}
			}
		}
	}
}
