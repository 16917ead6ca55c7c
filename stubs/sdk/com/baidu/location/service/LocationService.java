// Stand-in for the Baidu location demo's LocationService (Baidu's LocationClient wrapper): fixes
// come from the phone's GPS through Android's LocationManager, converted to the coordinate type
// the option asks for ("gcj02", "bd09ll", else WGS84), and go to every registered listener.
package com.baidu.location.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationService(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean registerListener(BDLocationListener listener) {
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        this.option = option;
        if (started) {
            stop();
            start();
        }
        return true;
    }

    public void start() {
        if (started) {
            return;
        }
        try {
            if (!option.isOpenGps() || manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                throw new SecurityException("GPS not available");
            }
            // Baidu treats a scan span under 1000 ms as one single fix; here it is only the
            // minimum time between GPS updates, so 0 keeps updates coming.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.getScanSpan(), 0), 0,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            BDLocation error = new BDLocation();
            error.setLocType(BDLocation.TypeCriteriaException);
            deliver(error);
        }
    }

    public void stop() {
        if (started && manager != null) {
            manager.removeUpdates(gpsListener);
        }
        started = false;
    }

    private BDLocation toBDLocation(Location location) {
        Gps gps = new Gps(location.getLatitude(), location.getLongitude());
        String type = option.getCoorType();
        if ("gcj02".equalsIgnoreCase(type) || "bd09ll".equalsIgnoreCase(type)) {
            gps = CoordinateTransformUtil.gps84_To_Gcj02(gps.getWgLat(), gps.getWgLon());
            if ("bd09ll".equalsIgnoreCase(type)) {
                gps = CoordinateTransformUtil.gcj02_To_Bd09(gps.getWgLat(), gps.getWgLon());
            }
        }
        BDLocation result = new BDLocation();
        result.setLatitude(gps.getWgLat());
        result.setLongitude(gps.getWgLon());
        result.setLocType(BDLocation.TypeGpsLocation);
        return result;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
