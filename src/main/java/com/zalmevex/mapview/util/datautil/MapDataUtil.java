package com.zalmevex.mapview.util.datautil;

import com.zalmevex.mapview.cobject.MapData;

import java.util.ArrayList;

/**
 * MapDataUtil20 under its older name, for one dataKeys at a time: the list of that dataKeys when it is
 * a group (its floors), the data of the dataKeys itself when it is a data entry.
 */
public class MapDataUtil extends MapDataUtil20 {

	/**
	 * MapDataUtil20.OnRecvDataLitener narrowed to one dataKeys, with the same threads and callback
	 * order.
	 */
	public interface OnRecvDataLitener {
		void onRecvList(DataInfo root, ArrayList<DataInfo> infos);

		void onRecvData(DataInfo info, Object data);

		void onRecvEnd(String dataKeys, int error);

		void asyncStringMessage(String msg);

		void asyncProgress(float progress);

		Object asyncRecvData(DataInfo info, MapData data);
	}

	public static void asyncGetMapData(final OnRecvDataLitener listener, String path, String url, String name,
			final String dataKeys, String extra) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(dataKeys);
		// Only this one dataKeys is requested, so index 0 of rootInfo and infos is always its own
		// entry.
		MapDataUtil20.asyncGetMapData(new MapDataUtil20.OnRecvDataLitener() {
			@Override
			public void onRecvList(ArrayList<DataInfo> rootInfo, ArrayList<ArrayList<DataInfo>> infos) {
				// FloorView takes each list as its floors and shows one: a floor's own list would start it again
				if ("group".equalsIgnoreCase(rootInfo.get(0).type)) {
					listener.onRecvList(rootInfo.get(0), infos.get(0));
				}
			}

			@Override
			public Object asyncRecvData(ArrayList<DataInfo> infos, ArrayList<MapData> data) {
				// Only a data entry's own dataKeys is among infos. A group's key is not, so a
				// group gets null here and no onRecvData.
				int i = indexOf(infos);
				return i < 0 ? null : listener.asyncRecvData(infos.get(i), data.get(i));
			}

			@Override
			public void onRecvData(ArrayList<DataInfo> infos, Object data) {
				int i = indexOf(infos);
				if (i >= 0) {
					listener.onRecvData(infos.get(i), data);
				}
			}

			@Override
			public void onRecvEnd(ArrayList<String> keys, int error) {
				// The dataKeys is reported as the caller passed it, not as the copied one-element
				// list.
				listener.onRecvEnd(dataKeys, error);
			}

			@Override
			public void asyncStringMessage(String msg) {
				listener.asyncStringMessage(msg);
			}

			@Override
			public void asyncProgress(float progress) {
				listener.asyncProgress(progress);
			}

			private int indexOf(ArrayList<DataInfo> infos) {
				for (int i = 0; i < infos.size(); i++) {
					if (infos.get(i).dataKeys.equalsIgnoreCase(dataKeys)) {
						return i;
					}
				}
				return -1;
			}
		}, path, url, name, keys, extra);
	}
}
