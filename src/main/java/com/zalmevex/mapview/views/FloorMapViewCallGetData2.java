package com.zalmevex.mapview.views;

import com.zalmevex.mapview.util.datautil.MapDataUtil20;

import java.util.ArrayList;

/** Asks for the data of the given dataKeys on behalf of a FloorView2. */
public interface FloorMapViewCallGetData2 {
	/**
	 * The implementation starts loading these dataKeys and reports through listener.
	 */
	void callGetData(MapDataUtil20.OnRecvDataLitener listener, ArrayList<String> dataKeys);
}
