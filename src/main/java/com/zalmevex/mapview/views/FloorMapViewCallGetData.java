package com.zalmevex.mapview.views;

import com.zalmevex.mapview.util.datautil.MapDataUtil;

/** Asks for the data of one dataKeys on behalf of a FloorView. */
public interface FloorMapViewCallGetData {
	/**
	 * The implementation starts loading dataKeys and reports through listener.
	 */
	void callGetData(MapDataUtil.OnRecvDataLitener listener, String dataKeys);
}
