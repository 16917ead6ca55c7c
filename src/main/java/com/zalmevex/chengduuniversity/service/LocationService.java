/*
 * Keeps the latest MixLocation fix in a static field, so any code can read it through
 * getLocationResultl without binding to this service. onCreate registers the service as a listener
 * and starts locating 200 ms later. Each result overwrites the field, while map keys and errors
 * are only logged. onDestroy removes the listeners and stops locating.
 */
package com.zalmevex.chengduuniversity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmevex.mixlocation.MixLocation;

import java.util.ArrayList;

public class LocationService extends Service implements MixLocation.MixLocationCallback{
	/**
	 * Stays null until the first result arrives, and keeps its last value after the service is
	 * destroyed.
	 */
	public static MixLocation.MixLocationResult locationResult;

	Handler handler = new Handler();
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is used only through start and stop.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MixLocation.setContext(this);
		MixLocation.getInstance().addListener(this);
		// The start is posted to the handler with a 200 ms delay, after the listener is already
		// added.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MixLocation.getInstance().startMixLocation();
			}
		},200);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every MixLocation listener, not only this service.
		MixLocation.getInstance().removeAllListener();
		MixLocation.getInstance().stopMixLocation();
	}


	@Override
	public void onGetMixLocationResult(MixLocation.MixLocationResult mixLocationResult, MixLocation.LocationWay locationWay) {
		locationResult = mixLocationResult;
	}

	@Override
	public void onGetMixLocationMapKey(String key, MixLocation.LocationWay locationWay) {
		Log.i("info",key);
	}

	@Override
	public void onGetMixLocationError(ArrayList<Integer> errorType) {
		Log.i("info",errorType.toString());
	}

	/**
	 * 获得定位信息
	 */
	public static MixLocation.MixLocationResult getLocationResultl() {
		// A fix counts only when it is non-null and both coordinates are non-zero. Otherwise a
		// fresh fallback is built on every call, with coordinates 0.0, speed 10, angle 45 and an
		// empty key.
		if(locationResult!=null&&locationResult.longitude!=0.0&&locationResult.latitude!=0.0){
			return locationResult;
		}else{
			MixLocation mixLocation = MixLocation.getInstance();
			// MixLocationResult is an inner class, so it needs a MixLocation instance to create
			// it.
			MixLocation.MixLocationResult result = mixLocation.new MixLocationResult();
			result.latitude = 0.0;
			result.longitude = 0.0;
			result.speed = 10;
			result.angle = 45;
			result.key = "";
			return result;
		}

	}
}
