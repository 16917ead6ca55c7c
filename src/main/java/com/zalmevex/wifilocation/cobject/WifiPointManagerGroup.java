/*
 * Java handle on a native group of point sets, used to add and look up sets, match a fingerprint
 * against them, and save or load the group by file name. Every public method forwards the stored
 * handle to a native call, and a handle of 0 marks the group as invalid. The native group is freed
 * from finalize when this object is collected.
 */
package com.zalmevex.wifilocation.cobject;

public class WifiPointManagerGroup extends WifiCObject {

	/**
	 * Result of a native match; WifiRealRefresh averages five of these with equal keys into one
	 * location.
	 */
	public static class MatchResult{
	    public double longitude;
        public double latitude;
        public int wifiPrintCount;
        public String key;
        public MatchResult(double longitude, double latitude, int wifiPrintCount, String key, float errorRange) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.wifiPrintCount = wifiPrintCount;
            this.key = key;
            this.errorRange = errorRange;
        }
        public float errorRange;
	}

	/**
	 * Creates the native group with a null key.
	 */
	public WifiPointManagerGroup() {
		wifiPointManagerGroupPtr = newWifiPointManagerGroup(null);
	}

	public WifiPointManagerGroup(String key) {
		wifiPointManagerGroupPtr = newWifiPointManagerGroup(key);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Frees the native group only when a handle was obtained.
		if (wifiPointManagerGroupPtr != 0) {
			deleteWifiPointManagerGroup(wifiPointManagerGroupPtr);
		}
	}

	private String[] childKeys = new String[0];
	private int wifiPointManagerGroupPtr;

	private static native int newWifiPointManagerGroup(String key);

	private static native void deleteWifiPointManagerGroup(int wifiPointManagerGroupPtr);

	private static native int addWifiPointManager(int wifiPointManagerGroupPtr, int wifiPointManagerPtr);

	private static native boolean removeWifiPointManager(int wifiPointManagerGroupPtr, int index);

	private static native int getWifiPointManagerPtr(int wifiPointManagerGroupPtr, int index);

	private static native MatchResult match(int wifiPointManagerGroupPtr, long[] wifiPrint);

	private static native long[] getALLWifis(int wifiPointManagerGroupPtr);

	private static native String[] getALLKeys(int wifiPointManagerGroupPtr);

	private static native boolean writeToFile(int wifiPointManagerGroupPtr, String fileName);

	private static native boolean readFromFile(int wifiPointManagerGroupPtr, String fileName);

	private static native String getKey(int wifiPointManagerGroupPtr);

	/**
	 * Creates a new native set and adds it to this group; the returned object wraps that set's
	 * handle.
	 */
	public WifiPointManager addNewWifiPointManager(String key) {
		WifiPointManager wpm = new WifiPointManager(key);
		addWifiPointManager(wifiPointManagerGroupPtr, wpm.wifiPointManagerPtr);
		return wpm;
	}

	public WifiPointManager getWifiPointManager(int index) {
		int ptr = getWifiPointManagerPtr(wifiPointManagerGroupPtr, index);
		// Handle 0 for the index gives null; otherwise each call returns a new wrapper around the
		// same existing set.
		return ptr == 0 ? null : new WifiPointManager(ptr);
	}

	public boolean removeWifiPointManager(int index) {
		return removeWifiPointManager(wifiPointManagerGroupPtr, index);
	}

	public MatchResult match(long[] wifiPrint) {
		return match(wifiPointManagerGroupPtr, wifiPrint);
	}

    public long[] getALLWifis() {
        return getALLWifis(wifiPointManagerGroupPtr);
    }

	public String[] getALLKeys() {
		return getALLKeys(wifiPointManagerGroupPtr);
	}

	public boolean writeToFile(String fileName) {
		return writeToFile(wifiPointManagerGroupPtr, fileName);
	}

	public boolean readFromFile(String fileName) {
		return readFromFile(wifiPointManagerGroupPtr, fileName);
	}

	public String getKey() {
		return getKey(wifiPointManagerGroupPtr);
	}

	/**
	 * False when native creation returned handle 0.
	 */
	public boolean isVailid() {
		return wifiPointManagerGroupPtr != 0;
	}

}
