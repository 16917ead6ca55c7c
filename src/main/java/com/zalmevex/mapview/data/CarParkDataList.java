package com.zalmevex.mapview.data;

/** The parks (map zones) the map shows. */
public class CarParkDataList {
	/**
	 * One park (map zone): its id and its display name, as stored with a remembered berth.
	 */
	public static class SinglePark {
		public int carparkid;
		public String name;
	}
}
