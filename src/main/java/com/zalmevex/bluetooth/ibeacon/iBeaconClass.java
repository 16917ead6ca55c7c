package com.zalmevex.bluetooth.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * Parses a Bluetooth LE advertisement into an iBeacon: the manufacturer data block (AD type 0xFF)
 * carrying the iBeacon prefix 0x02 0x15, then a 16-byte proximity UUID, major, minor (big endian)
 * and the measured power.
 */
public class iBeaconClass {

    public static class iBeacon {
        public String bluetoothAddress;
        public int major;
        public int minor;
        public int rssi;

        /**
         * @return {major, minor, rssi}, the layout LiBeaconData takes
         */
        public int[] getIntData() {
            return new int[]{major, minor, rssi};
        }
    }

    /**
     * @return the beacon, or null when the advertisement holds no iBeacon frame
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int i = 0;
        // Walks the AD structures: each is a length byte, then that many bytes starting with the
        // type.
        while (i + 1 < scanData.length) {
            int len = scanData[i] & 0xff;
            // A zero length ends the significant data; what follows is padding.
            if (len == 0) {
                break;
            }
            int type = scanData[i + 1] & 0xff;
            // type, 2 company bytes, 0x02 0x15, 16 uuid bytes, major, minor, power = 26 bytes
            if (type == 0xff && len >= 26 && i + len < scanData.length
                    && (scanData[i + 4] & 0xff) == 0x02 && (scanData[i + 5] & 0xff) == 0x15) {
                // Major follows the length byte, the type, 2 company bytes, 2 prefix bytes and 16
                // UUID bytes: offset i + 22.
                int p = i + 22;
                iBeacon beacon = new iBeacon();
                // Big endian: bytes 0x01 0x02 give 258.
                beacon.major = ((scanData[p] & 0xff) << 8) | (scanData[p + 1] & 0xff);
                beacon.minor = ((scanData[p + 2] & 0xff) << 8) | (scanData[p + 3] & 0xff);
                beacon.rssi = rssi;
                beacon.bluetoothAddress = device != null ? device.getAddress() : null;
                return beacon;
            }
            // Next structure: the length byte itself plus len bytes.
            i += len + 1;
        }
        return null;
    }
}
