package com.zalmevex.bluetooth.cobject;

/**
 * Base of the Java wrappers around the native Bluetooth fingerprint objects (points, managers,
 * groups, beacon records, match results); each subclass keeps its own int handle.
 */
public class BluetoothObject {
}
