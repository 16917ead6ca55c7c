package com.zalmevex.enclose.entity;

/** What a berth or building polygon of the map carries: its name and id, and its berth state. */
public class CarBerthData {
	public String name;
	public int id;
	public int berthStatus;
	public int shareID;
	public int status;

	/**
	 * Only name and id are set here; berthStatus, shareID and status stay 0 until assigned.
	 */
	public CarBerthData(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
