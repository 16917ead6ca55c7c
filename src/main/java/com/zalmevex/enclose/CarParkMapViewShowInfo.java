/*
 * Describes what a car-park map screen should show and do, packed into one int, type. Action flags
 * sit in the low bits. Attribute flags from 0x10000 upward say which public fields are filled. The
 * static factories fill the fields and flags for a remembered berth, a whole park, a berth in a
 * park, or a root key string. The need… checks test one action flag, and the navigate, animate and
 * set-to checks also require createActionInfo to yield a target.
 */
package com.zalmevex.enclose;

import android.content.Context;

import com.zalmevex.mapview.data.CarParkDataList;
import com.zalmevex.mapview.data.SQLiteData;

public class CarParkMapViewShowInfo {
	/**
	 * Each constant is a single bit, so actions and attributes combine with | and are tested with
	 * &.
	 */
	public static final int ACTION_NAVIGATE = 0x0000_0001;
	public static final int ACTION_ANIMATE_TO = 0x0000_0002;
	public static final int ACTION_SET_TO = 0x0000_0004;
	public static final int ACTION_GUID_ROAD = 0x0000_0008;
	public static final int ACTION_SHOW_SEARCH = 0x0000_0010;
	public static final int ACTION_CARBERTH_LATBEL = 0x0000_0020;
	public static final int ACTION_REMEMBER_ONLY = 0x0000_0040;
	public static final int ACTION_FIND_REMEMBERED = 0x0000_0080;
	
	public static final int ATTR_POINT = 0x0001_0000;
	public static final int ATTR_FLOOR_ID = 0x0002_0000;
	public static final int ATTR_CARBERTH_ID = 0x0004_0000;
	public static final int ATTR_SINGLE_PARK = 0x0008_0000;
	public static final int ATTR_DATA_KEYS = 0x0010_0000;
	public static final int ATTR_ROOT_DATA_KEYS = 0x0020_0000;
	
	public int type;
	
	public double point[];
	public int floorid;
	public int carberthid;
	public CarParkDataList.SinglePark singlepark;
	public String dataKeys;
	public String rootDataKeys;
	
	/**
	 * Returns null when no berth has been remembered. Otherwise it returns an instance set to
	 * navigate to the remembered berth.
	 */
	public static CarParkMapViewShowInfo createShowInfoNavigateToRememberCarberth(Context context){
		SQLiteData.RememberCarBerthInfo rcbi = (new SQLiteData(context)).getRememberCarberth();
		CarParkMapViewShowInfo ret = rcbi == null ? null :new CarParkMapViewShowInfo();
		if(rcbi != null){
			ret.singlepark = rcbi.sp;
			// The root keys are "ALL," followed by the park id, so park 12 gives "ALL,12".
			ret.rootDataKeys = "ALL," + rcbi.sp.carparkid;
			ret.dataKeys = rcbi.dataKeys;
			ret.carberthid = rcbi.carberthID;
			ret.type = ATTR_SINGLE_PARK | ATTR_CARBERTH_ID | ATTR_DATA_KEYS | ATTR_ROOT_DATA_KEYS | ACTION_NAVIGATE;
		}
		return ret;
	}
	
	public static CarParkMapViewShowInfo createShowInfo(CarParkDataList.SinglePark sp){
		CarParkMapViewShowInfo ret = new CarParkMapViewShowInfo();
		ret.singlepark = sp;
		ret.rootDataKeys = "ALL," + sp.carparkid;
		ret.type = ATTR_SINGLE_PARK | ATTR_ROOT_DATA_KEYS;
		return ret;
	}
	
	public static CarParkMapViewShowInfo createShowInfo(CarParkDataList.SinglePark sp, int carberthID){
		CarParkMapViewShowInfo ret = new CarParkMapViewShowInfo();
		ret.singlepark = sp;
		ret.rootDataKeys = "ALL," + sp.carparkid;
		ret.carberthid = carberthID;
		ret.type = ATTR_SINGLE_PARK | ATTR_CARBERTH_ID | ATTR_ROOT_DATA_KEYS | ACTION_CARBERTH_LATBEL;
		return ret;
	}
	
	/**
	 * The reverse of the factories above: "ALL,12" gives carparkid 12 and an empty name. A string
	 * without a comma, or with a non-numeric second part, throws.
	 */
	public static CarParkMapViewShowInfo createShowInfo(String rootDataKeys){
		CarParkMapViewShowInfo ret = rootDataKeys == null ? null : new CarParkMapViewShowInfo();
		if(rootDataKeys != null){
			ret.singlepark = new CarParkDataList.SinglePark();
			ret.singlepark.carparkid = Integer.valueOf(rootDataKeys.split(",")[1]);
			ret.singlepark.name = "";
			ret.rootDataKeys = rootDataKeys;
			ret.type = ATTR_ROOT_DATA_KEYS;
		}
		return ret;
	}
	
	public boolean isRememberOnly(){
		return (type & ACTION_REMEMBER_ONLY) != 0;
	}

	public boolean isFindRemembered() {
		return (type & ACTION_FIND_REMEMBERED) != 0;
	}
	
	public boolean needShowSearch(){
		return (type & ACTION_SHOW_SEARCH) != 0;
	}

	/**
	 * True only when the navigate flag is set and createActionInfo finds a target.
	 */
	public boolean needNavigation(){
		return (type & ACTION_NAVIGATE) != 0 && createActionInfo() != null;
	}
	
	public boolean needAnimateTo(){
		return (type & ACTION_ANIMATE_TO) != 0 && createActionInfo() != null;
	}
	
	public boolean needSetTo(){
		return (type & ACTION_SET_TO) != 0 && createActionInfo() != null;
	}
	
	public ActionInfo getAcionInfo(){
		return createActionInfo();
	}
	
	/**
	 * A new ActionInfo is built on every call. A point takes priority over a berth id, and -1
	 * marks "no berth". The result is null when there are no data keys and no berth id. For
	 * example, ATTR_POINT alone gives null, while createShowInfo(sp, 5) gives an ActionInfo with
	 * carberthid 5.
	 */
	private ActionInfo createActionInfo(){
		ActionInfo ai = new ActionInfo();
		ai.carberthid = -1;
		if((type & ATTR_POINT) != 0){
			ai.point = point;
		}else if((type & ATTR_CARBERTH_ID) != 0){
			ai.carberthid = carberthid;
		}
		if((type & ATTR_DATA_KEYS) != 0){
			ai.dataKeys = dataKeys;
		}else{
			if(ai.carberthid < 0){
				ai = null;
			}
		}
		
		return ai;
	}
	
	/**
	 * A non-static inner class, so each instance is tied to an enclosing CarParkMapViewShowInfo.
	 */
	public class ActionInfo{
		public String dataKeys;
		public int carberthid;
		public double point[];
	}
}
