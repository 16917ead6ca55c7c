/*
 * getData first looks up the key among the floors of the last received list. On a hit it makes
 * that floor current, tells the OnChangeDataKeysListener, hides the progress and fetches nothing.
 * Otherwise it requests the key through callGetDataListener2, passing recvListener. recvListener
 * feeds each response to FloorView's mapDataRecvListener and, when set, to recvListener2. When
 * recvListener2 is set it handles progress and the end of loading; otherwise lMap does.
 */
package com.zalmevex.mapview.views;

import android.content.Context;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

/**
 * FloorView driven by MapDataUtil20: the root dataKeys brings every floor's data at once, so a floor
 * change is handed to the OnChangeDataKeysListener instead of being fetched.
 */
public class FloorView2 extends FloorView {
	private FloorMapViewCallGetData2 callGetDataListener2;
	private MapDataUtil20.OnRecvDataLitener recvListener2;
	private FloorMapView2.OnChangeDataKeysListener changeDataKeysListener;
	/**
	 * Empty until the first onRecvList, so the first getData always goes to callGetDataListener2.
	 */
	private ArrayList<MapDataUtil20.DataInfo> floors = new ArrayList<MapDataUtil20.DataInfo>();

	public FloorView2(Context context, MapView.LMap lMap) {
		super(context, lMap);
		this.lMap = lMap;
	}

	private MapView.LMap lMap;

	void setCallGetDataListener(FloorMapViewCallGetData2 listener) {
		callGetDataListener2 = listener;
	}

	void setRecvDatListener(MapDataUtil20.OnRecvDataLitener listener) {
		recvListener2 = listener;
	}

	void setOnChangeDataKeysListener(FloorMapView2.OnChangeDataKeysListener listener) {
		changeDataKeysListener = listener;
	}

	@Override
	void getData(String dataKeys) {
		for (MapDataUtil20.DataInfo info : floors) {
			// Matched without case, as MapDataUtil matches keys.
			if (info.dataKeys.equalsIgnoreCase(dataKeys)) {
				setCurrentDataInfo(info);
				if (changeDataKeysListener != null) {
					changeDataKeysListener.onChangeDataKeys(dataKeys);
				}
				lMap.showProgressAsync(false);
				return;
			}
		}
		if (callGetDataListener2 != null) {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add(dataKeys);
			// This passes recvListener, not recvListener2, so every reply goes through the
			// forwarding below.
			callGetDataListener2.callGetData(recvListener, keys);
		}
	}

	private final MapDataUtil20.OnRecvDataLitener recvListener = new MapDataUtil20.OnRecvDataLitener() {
		@Override
		public void onRecvList(ArrayList<MapDataUtil20.DataInfo> rootInfo,
				ArrayList<ArrayList<MapDataUtil20.DataInfo>> infos) {
			// One key is requested, and onRecvList is posted only when a root exists, so index 0
			// is always present.
			floors = infos.get(0);
			mapDataRecvListener.onRecvList(rootInfo.get(0), infos.get(0));
			if (recvListener2 != null) {
				recvListener2.onRecvList(rootInfo, infos);
			}
		}

		@Override
		public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> infos, ArrayList<MapData> data) {
			if (recvListener2 != null) {
				return recvListener2.asyncRecvData(infos, data);
			}
			// Without recvListener2 only the first floor's MapData is converted. asyncRecvData is
			// called only with a non-empty infos.
			return mapDataRecvListener.asyncRecvData(infos.get(0), data.get(0));
		}

		@Override
		public void onRecvData(ArrayList<MapDataUtil20.DataInfo> infos, Object data) {
			MapDataUtil20.DataInfo current = getCurrentDataInfo();
			// The current floor is preferred over the first one, so a floor already chosen keeps
			// its entry.
			mapDataRecvListener.onRecvData(current != null ? current : infos.get(0), data);
			if (recvListener2 != null) {
				recvListener2.onRecvData(infos, data);
			}
			// the listener shows the first floor; the floor chosen in the list may be another
			if (current != null && infos.indexOf(current) > 0 && changeDataKeysListener != null) {
				changeDataKeysListener.onChangeDataKeys(current.dataKeys);
			}
		}

		@Override
		public void onRecvEnd(ArrayList<String> dataKeys, int error) {
			// When recvListener2 is set, hiding the progress is left to it. The same split applies
			// to the message and the progress value below.
			if (recvListener2 != null) {
				recvListener2.onRecvEnd(dataKeys, error);
			} else {
				lMap.showProgressAsync(false);
			}
		}

		@Override
		public void asyncStringMessage(String msg) {
			if (recvListener2 != null) {
				recvListener2.asyncStringMessage(msg);
			} else {
				lMap.setProgressMessageAsync(msg);
			}
		}

		@Override
		public void asyncProgress(float progress) {
			if (recvListener2 != null) {
				recvListener2.asyncProgress(progress);
			} else {
				lMap.setProgressAsync(progress);
			}
		}
	};
}
